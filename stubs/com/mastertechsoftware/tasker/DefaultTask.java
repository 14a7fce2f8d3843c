// Stand-in for the mastertechsoftware Tasker library's DefaultTask (not served by any registry): one unit of work.
package com.mastertechsoftware.tasker;

public abstract class DefaultTask {

    /** Does the work on Tasker's background thread; the result is handed to nobody. */
    public abstract Object run();
}
