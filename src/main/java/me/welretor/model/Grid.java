package me.welretor.model;

import java.io.Serializable;
import java.util.Locale;

import me.welretor.api.MicroApps;

/**
 * A micro-app of the event's main navigation: its title, icon and route. The route
 * (url.android) names the micro-app, as in {@code dd://agenda/<listId>}, or is a web address.
 */
public class Grid implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private String icon;

    private Url url;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public Url getUrl() {
        return url;
    }

    /**
     * The micro-app and its argument (a list or item id), read from the route.
     */
    public MicroAppsProperty getMicroAppsProperty() {
        String route = url == null ? null : url.getAndroid();
        if (route == null) {
            return new MicroAppsProperty(MicroApps.UNKNOWN, null);
        }
        if (route.toLowerCase(Locale.US).startsWith("http")) {
            return new MicroAppsProperty(MicroApps.WEB, route);
        }
        String[] parts = route.split("/+");
        MicroApps microApps = MicroApps.UNKNOWN;
        if (parts.length >= 2) {
            try {
                microApps = MicroApps.valueOf(parts[1].toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                microApps = MicroApps.UNKNOWN;
            }
        }
        return new MicroAppsProperty(microApps, parts.length >= 3 ? parts[2] : null);
    }

    /** The route of a micro-app for each platform. */
    public static class Url implements Serializable {

        private static final long serialVersionUID = 1L;

        private String android;

        public String getAndroid() {
            return android;
        }
    }
}
