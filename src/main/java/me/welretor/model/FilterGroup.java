package me.welretor.model;

/**
 * A group of the filters of an agenda (for example "Tracks").
 */
public class FilterGroup extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;

    private int sortOrder;

    public String getName() {
        return name;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
