/*
 * Column names, URI constants and URI builders of the booth table. Each builder puts a fixed path
 * word (item, level, ids, search) before its value, so the booth's own id URI is the only one with
 * a single segment after booth. The search builder can add a level and an excluded booth as query
 * parameters.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "booth" table: the booths of the venue map, by level, joined to their exhibitor items through booth_name = items.booth_identifier. Coordinates are map pixels. */
public class BoothTable {

    public static final String ID = "id";
    public static final String NAME = "booth_name";
    public static final String LEVEL_ID = "level_id";
    public static final String LEFT = "booth_left";
    public static final String TOP = "booth_top";
    public static final String RIGHT = "booth_right";
    public static final String BOTTOM = "booth_bottom";
    public static final String UPDATED = "booth_updated";

    /**
     * These two are query-parameter keys read from a search URI, not column names.
     */
    public static final String LEVEL_PARAM = "BoothLevel";
    public static final String EXCLUDED_ID_PARAM = "BoothExcludedId";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("booth").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.booth";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.booth";

    public static Uri buildBoothById(String boothId) {
        return CONTENT_URI.buildUpon().appendPath(boothId).build();
    }

    public static Uri buildBoothByItemId(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
    }

    public static Uri buildBoothByLevelId(String levelId) {
        return CONTENT_URI.buildUpon().appendPath("level").appendPath(levelId).build();
    }

    public static Uri buildBoothsByItemIds(java.util.List<String> itemIds) {
        // The item ids are joined by commas into one segment: ["12","15"] gives booth/ids/12,15;
        // an empty list gives an empty segment.
        return CONTENT_URI.buildUpon().appendPath("ids").appendPath(android.text.TextUtils.join(",", itemIds)).build();
    }

    /** Booths whose exhibitor name holds the term, on the given level when it is not null, except one booth. */
    public static Uri buildBoothSearchUri(String searchTerm, String levelId, String excludedBoothId) {
        // The term is one path segment, so Uri.Builder encodes spaces and slashes in it rather
        // than splitting the path.
        Uri.Builder builder = CONTENT_URI.buildUpon().appendPath("search").appendPath(searchTerm);
        // A null level or excluded id leaves that parameter out entirely, so the search covers
        // every level or excludes no booth.
        if (levelId != null) {
            builder.appendQueryParameter(LEVEL_PARAM, levelId);
        }
        if (excludedBoothId != null) {
            builder.appendQueryParameter(EXCLUDED_ID_PARAM, excludedBoothId);
        }
        return builder.build();
    }
}
