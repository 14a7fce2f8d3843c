package me.welretor.model;

import java.io.Serializable;

/**
 * An image uploaded to the event API.
 */
public class Image implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String url;

    public String getUrl() {
        return url;
    }
}
