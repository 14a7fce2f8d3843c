package me.welretor.model;

/**
 * A product shown by an exhibitor, as the event API serves it.
 */
public class ProductExhib extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String itemId;

    private String name;

    private String description;

    private String imageUrl;

    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
