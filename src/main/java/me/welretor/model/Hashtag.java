package me.welretor.model;

/**
 * A hashtag used in the activity feed.
 */
public class Hashtag extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;

    private int count;

    public String getName() {
        return name;
    }
}
