package me.welretor.model;

import java.io.Serializable;

/**
 * What the app shows once an update was posted.
 */
public class Confirmation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
