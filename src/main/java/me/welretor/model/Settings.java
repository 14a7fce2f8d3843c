package me.welretor.model;

import java.io.Serializable;

/**
 * A named setting of the event's cloud config.
 */
public class Settings implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
