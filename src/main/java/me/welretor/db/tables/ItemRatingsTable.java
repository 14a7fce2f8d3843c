/*
 * Column names, content URI and MIME type of the item ratings table, with a builder for all
 * ratings of one item.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "item_ratings" table: the ratings and reviews of items. */
public class ItemRatingsTable {

    public static final String RATING_ID = "rating_id";
    public static final String ITEM_ID = "item_id";
    public static final String USER_ID = "user_id";
    public static final String RATING = "rating";
    public static final String COMMENT = "rating_comment";
    public static final String CREATED = "rating_created";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("item_ratings").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.item_ratings";

    public static Uri buildRatingsForItemUri(String itemId) {
        // Gives item_ratings/item/<id>, which the provider tells apart from other paths by the
        // "item" word.
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
    }
}
