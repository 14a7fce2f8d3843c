/*
 * Declares the column names, content URI and MIME type for photo feed rows, and builds the URI of
 * one photo from its activity id.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "photo_feed" table: the photos posted to the activity feed. */
public class PhotoFeedTable {

    public static final String ACTIVITY_ID = "activity_id";
    public static final String USER_ID = "photo_user_id";
    public static final String IMAGE_URL = "photo_image_url";
    public static final String CAPTION = "photo_caption";
    public static final String CREATED = "photo_created";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("photo_feed").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.photo_feed";

    /**
     * Adds the activity id as one path segment, e.g. base/photo_feed/9.
     */
    public static Uri buildPhotoUri(String activityId) {
        return CONTENT_URI.buildUpon().appendPath(activityId).build();
    }
}
