package me.welretor.model;

import java.util.Date;

/**
 * An event (an "application" of the event platform) with its configuration.
 */
public class Admin extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;

    private String description;

    private String bundleId;

    private Date startDate;

    private Date endDate;

    private String timeZone;

    private Configuration configuration;

    private String assetsUrl;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBundleId() {
        return bundleId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /** The address of the event's assets zip (the icons of its configuration). */
    public String getAssetsUrl() {
        return assetsUrl;
    }
}
