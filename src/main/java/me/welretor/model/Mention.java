package me.welretor.model;

/**
 * A user or item that a post can mention.
 */
public class Mention extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;

    private String type;

    private String imageUrl;

    public String getName() {
        return name;
    }
}
