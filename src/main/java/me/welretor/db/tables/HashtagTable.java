/*
 * Constants and helpers for the hashtag table: URIs for one hashtag's feed, a test for such a URI,
 * and two raw SELECT strings. The prefix search is ranked by use count, and the exact lookup takes
 * the name as a bound argument.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "hashtag" table: the hashtags used in the activity feed. */
public class HashtagTable {

    public static final String PATH = "hashtag";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("hashtag").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.hashtag";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.hashtag";

    /** An activity feed of a hashtag: hashtag/&lt;name&gt;. */
    public static Uri buildHashtagUri(String name) {
        return CONTENT_URI.buildUpon().appendPath(name).build();
    }

    public static boolean isHashtagUri(Uri uri) {
        // True only when the path has exactly two segments and the first is "hashtag"; a bare
        // collection URI or a longer path gives false.
        return uri != null && uri.getPathSegments().size() == 2 && PATH.equals(uri.getPathSegments().get(0));
    }

    /** The hashtags that start with the search text. */
    public static String createHashtagFilterQuery(String columns, String searchText) {
        // The % is appended before escaping, so the whole pattern becomes one quoted literal and
        // quotes in the text cannot end it. The most used hashtags come first, then ties go by
        // name.
        return "SELECT distinct " + columns + " FROM hashtag WHERE name LIKE "
                + android.database.DatabaseUtils.sqlEscapeString(searchText + "%") + " ORDER BY hashtag_count DESC, name";
    }

    public static String createHashtagQuery(String columns) {
        // The name is bound to the single ?, so the caller passes it as the only selection
        // argument.
        return "SELECT distinct " + columns + " FROM hashtag WHERE name = ?";
    }
}
