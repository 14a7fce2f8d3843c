/*
 * Both methods query the badges table of the database they are given.
 */
package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Badges (stickers) that users can earn.
 */
public class BadgesDAO {

    private static final String DEFAULT_SORT = "badge_sort_order, badge_name";

    public Cursor getAllBadges(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
                               SQLiteDatabase db) {
        // Without a sort order, the badges come by their sort order, with ties broken by name.
        return db.query("badges", projection, selection, selectionArgs, null, null, sortOrder == null ? DEFAULT_SORT : sortOrder);
    }

    /** The badge of badge/&lt;id&gt;. */
    public Cursor getBadgeById(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
                               SQLiteDatabase db) {
        // The selection and its arguments passed in are not used. The row is picked only by the
        // uri's last segment, so badge/12 selects badge_id 12.
        return db.query("badges", projection, "badge_id = ?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
    }
}
