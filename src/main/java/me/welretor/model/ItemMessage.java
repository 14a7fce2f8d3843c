package me.welretor.model;

/**
 * A message sent to an item (for example an exhibitor) through the event API.
 */
public class ItemMessage extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String itemId;

    private String message;
}
