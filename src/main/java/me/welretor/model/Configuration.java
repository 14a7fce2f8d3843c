package me.welretor.model;

import java.io.Serializable;
import java.util.List;

/**
 * The configuration of an event: its micro-apps (the grid of the main screen), its settings,
 * the objects an update can be attached to and the levels of the venue map.
 */
public class Configuration implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Grid> grid;

    private List<Settings> settings;

    private List<UpdateObjects> updateObjects;

    private List<MapLevel> mapLevels;

    public List<Grid> getGrid() {
        return grid;
    }

    public List<Settings> getSettings() {
        return settings;
    }

    public List<UpdateObjects> getUpdateObjects() {
        return updateObjects;
    }

    public List<MapLevel> getMapLevels() {
        return mapLevels;
    }
}
