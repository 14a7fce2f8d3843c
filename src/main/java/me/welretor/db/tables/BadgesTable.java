/*
 * Column names, content URI and list MIME type of the badge table. The URI path is "badge" while
 * the MIME type names "badges".
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "badges" table: the badges (stickers) that users can earn. */
public class BadgesTable {

    public static final String BADGE_ID = "badge_id";
    public static final String NAME = "badge_name";
    public static final String DESCRIPTION = "badge_description";
    public static final String IMAGE_URL = "badge_image_url";
    public static final String SORT_ORDER = "badge_sort_order";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("badge").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.badges";
}
