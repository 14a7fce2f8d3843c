package me.welretor.model;

import java.io.Serializable;

import me.welretor.api.MicroApps;

/**
 * Which micro-app a grid item opens, and its argument (a list or item id).
 */
public class MicroAppsProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MicroApps microApps;

    private final String id;

    public MicroAppsProperty(MicroApps microApps, String id) {
        this.microApps = microApps;
        this.id = id;
    }

    public MicroApps getMicroApps() {
        return microApps;
    }

    public String getId() {
        return id;
    }
}
