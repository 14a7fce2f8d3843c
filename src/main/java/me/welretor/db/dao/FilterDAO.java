package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Filters (tracks, categories) of the lists and the number of items each filter holds.
 */
public class FilterDAO {

    private static final String DEFAULT_SORT = "filter.filter_group_sort_order, filter.filter_sort_order, filter.filter_name";

    private static final String FILTER_JOIN_ITEMS = DDProvider.Joins.FILTER_JOIN_FILTER_REFERENCES
            + " LEFT OUTER JOIN items ON filter_reference.item_id = items.id";

    /** The filters of the list of filter/list/&lt;id&gt;. */
    public Cursor getFilterByListId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        return UserDAO.query(db, "filter", projection, "filter.list_id = ?", new String[]{uri.getLastPathSegment()},
                sortOrder == null ? DEFAULT_SORT : sortOrder);
    }

    /** The filters (exhibitor categories) of the item of filter/item/&lt;id&gt;. */
    public Cursor getExhibitorCategoryByItemId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        return UserDAO.query(db, DDProvider.Joins.FILTER_JOIN_FILTER_REFERENCES, projection, "filter_reference.item_id = ?",
                new String[]{uri.getLastPathSegment()}, sortOrder == null ? DEFAULT_SORT : sortOrder);
    }

    /** The filters of the filter group of filter/filter_group/&lt;id&gt;. */
    public Cursor getFilterGroupByGroupId(Uri uri, String[] projection, SQLiteDatabase db) {
        return UserDAO.query(db, "filter", projection, "filter.filter_group_id = ?", new String[]{uri.getLastPathSegment()}, DEFAULT_SORT);
    }

    /** The filters of a group with the count of their items (a projection column such as count(items.id)), one row per filter. */
    public Cursor getItemCountByFilterGroupId(Uri uri, String[] projection, SQLiteDatabase db, String sortOrder) {
        return db.rawQuery("SELECT " + DAOUtils.getColumsfromProj(projection) + " FROM " + FILTER_JOIN_ITEMS
                        + " WHERE filter.filter_group_id = ? GROUP BY filter.filter_id ORDER BY " + (sortOrder == null ? DEFAULT_SORT : sortOrder),
                new String[]{uri.getLastPathSegment()});
    }

    /** As {@link #getItemCountByFilterGroupId}, counting only the items whose name holds the term of .../search/&lt;term&gt;. */
    public Cursor getItemCountByGroupIdSearch(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        String groupId = uri.getPathSegments().get(2);
        String term = "%" + uri.getPathSegments().get(4).trim() + "%";
        return db.rawQuery("SELECT " + DAOUtils.getColumsfromProj(projection) + " FROM " + DDProvider.Joins.FILTER_JOIN_FILTER_REFERENCES
                        + " LEFT OUTER JOIN items ON filter_reference.item_id = items.id AND items.name LIKE ?"
                        + " WHERE filter.filter_group_id = ? GROUP BY filter.filter_id ORDER BY " + (sortOrder == null ? DEFAULT_SORT : sortOrder),
                new String[]{term, groupId});
    }
}
