package me.welretor.ui.agenda.details;

/**
 * A page of the session details pager that is told when the user leaves it.
 */
public interface FragmentLifecycleListener {
    /**
     * Called on the page being left when the pager moves to another page.
     */
    void onPauseFragment();
}
