package me.welretor.model;

import java.io.Serializable;

/**
 * Something an update (check-in) can be attached to, shown as a button on the update screen:
 * a list of topics or subjects, named by its controller.
 */
public class UpdateObjects implements Serializable {

    private static final long serialVersionUID = 1L;

    private String controller;

    private String description;

    private String icon;

    private String topicId;

    public String getController() {
        return controller;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getTopicId() {
        return topicId;
    }
}
