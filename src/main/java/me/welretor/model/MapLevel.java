package me.welretor.model;

import java.io.Serializable;

/**
 * A level (floor) of the venue map, with the base address of its tiles.
 */
public class MapLevel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String baseUrl;

    private int displayOrder;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }
}
