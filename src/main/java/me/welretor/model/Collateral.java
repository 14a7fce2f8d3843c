package me.welretor.model;

/**
 * A document an exhibitor offers for an item, that the user can have e-mailed.
 */
public class Collateral extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String itemId;

    private String name;

    private String url;

    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
