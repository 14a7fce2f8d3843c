/*
 * Reads item rows from the local SQLite database for content-provider queries and writes single
 * items back through the ContentResolver. Each query method takes its key from the request Uri:
 * usually the last path segment (a list, item or filter id, or a comma-separated id list), path
 * segments 2 and 4 for searches, and query parameters for agenda options. It returns an open
 * Cursor over items, sometimes joined with list, filter_reference, filter or
 * exhibitor_portal_mapping. Helper cursors opened along the way are closed here, while the
 * returned cursor belongs to the caller. The agenda queries combine applied filters, a time
 * window, a parent item and, behind a cloud setting, the user's favourite ids from the user
 * context cache.
 */
package me.welretor.db.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.BaseModel;
import me.welretor.model.Item;
import me.welretor.model.ListSortOrder;
import me.welretor.model.ListType;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ItemDAO extends BaseDao {

    @Override
    public String type() {
        return "Item";
    }

    @Override
    public void cache(Context context, BaseModel data, Object... params) throws Exception {
        // Inserts the item's content values under the URI built from its id. Both the item URI and
        // its complete URI are then notified, so observers of either one are told of the change.
        // data must be an Item or the cast throws.
        ContentResolver cr = context.getContentResolver();
        cr.insert(ItemTable.buildItemUri(data.getId()), ((Item) data).getContentValues(true));
        cr.notifyChange(ItemTable.buildItemUri(data.getId()), null);
        cr.notifyChange(ItemTable.buildItemCompleteUri(data.getId()), null);
    }

    /**
     * Returns the distinct projected columns of the list's items whose complete flag is non-zero.
     * The list id is the last path segment, and null is returned when the Uri has none.
     */
    protected Cursor getItemByListId(Uri uri, String[] projection,
                                     String sortOrder, SQLiteDatabase database) {
        final String listId = uri.getLastPathSegment();
        if (listId == null) {
            return null;
        }
        Cursor cursor = null;
        // The list's stored sort code is read even when the caller supplies an order; this cursor
        // is closed below in both cases.
        cursor = database.query("list", new String[]{"sort"}, "list_id = ?", new String[]{listId}, null, null, null);
        /* no sort order given, so use the one stored for the list */
        if (StringUtils.isBlank(sortOrder)) {
            int sortType;
            if (cursor != null && cursor.moveToFirst()) {
                sortType = cursor.getInt(0);
            } else {
                // A list with no row falls back to the ALPHABETICAL ordinal. For example, an
                // unknown list id gives ItemTable.getSortOrder(ALPHABETICAL.ordinal()).
                sortType = ListSortOrder.ALPHABETICAL.ordinal();
            }
            sortOrder = ItemTable.getSortOrder(sortType);
        }
        if (cursor != null) {
            cursor.close();
        }
        String selection = " list_id = ? AND complete != 0";
        String orderby = " order by " + sortOrder;
        // DAOUtils turns the projection into the column text placed after SELECT Distinct; the
        // list id is the only bound argument.
        String colums = DAOUtils.getColumsfromProj(projection);
        String sql = "SELECT Distinct " + colums + " FROM items where " + selection + orderby;
        cursor = database.rawQuery(sql, new String[]{listId});
        return cursor;
    }


    /**
     * Search inside one list: path segment 2 is the list id and segment 4 the search text, so the
     * Uri needs at least five segments. For example, text "cof" becomes "%cof%" and is matched
     * against both description and name of complete items.
     */
    protected Cursor searchBusiness(Uri uri, String[] projection, String sortOrder, SQLiteDatabase database) {
        List<String> segments = uri.getPathSegments();
        String listId = segments.get(2);
        String rawFilter = segments.get(4);
        if (listId == null) {
            return null;
        }
        Cursor cursor = null;

        // A blank search text becomes "", giving the pattern "%%", which matches any non-null
        // description or name.
        if (StringUtils.isBlank(rawFilter)) {
            rawFilter = "";
        }
        List<String> args = new ArrayList<>();
        String selection = " list_id = ? AND complete != 0 AND ( description LIKE ? OR name LIKE ? ) ";
        args.add(listId);
        String filterWild = "%" + rawFilter + "%";
        args.add(filterWild);
        args.add(filterWild);

        SQLiteQueryBuilder sQB = new SQLiteQueryBuilder();
        sQB.setTables("items");
        // The arguments follow placeholder order (list id, then the pattern twice); a null
        // sortOrder leaves the result unordered.
        cursor = sQB.query(database,
                projection,
                selection,
                args.toArray(new String[args.size()]),
                null,
                null,
                sortOrder);
        return cursor;

    }

    /**
     * Groups items by parent_id, so each row stands for one parent group and the projection
     * decides what is computed per group. Without a last path segment, the grouping covers items
     * of every list.
     */
    protected Cursor getMicroSessionCount(Uri uri, String[] projection, SQLiteDatabase database) {
        Cursor cursor = null;
        String listId = uri.getLastPathSegment();
        if (listId == null) {
            cursor = database.query("items", projection, null, null, "parent_id", null, null, null);
        } else {
            String selection = "list_id = ?";
            cursor = database.query("items", projection, selection, new String[]{uri.getLastPathSegment()}, "parent_id", null, null, null);
        }
        return cursor;
    }

    protected Cursor getMicroSessionCountByItemIds(Uri uri, String[] projection, SQLiteDatabase database) {
        // The last segment is a comma-separated id list, e.g. "3,7,9", which becomes three bound
        // parent ids; rows are grouped per parent_id.
        String[] ids = uri.getLastPathSegment().split(",");
        String select = "parent_id IN (" + DAOUtils.makePlaceholders(ids.length) + ")";
        Cursor cursor = database.query("items", projection, select, ids, "parent_id", null, null, null);
        return cursor;
    }

    /**
     * Produces a single count(*) row of items that have a parent within the list, or a null cursor
     * when the Uri carries no list id.
     */
    protected Cursor hasMicroSessions(Uri uri, SQLiteDatabase database) {
        String listId = uri.getLastPathSegment();
        Cursor cursor = null;
        if (listId != null) {
            String[] columns = new String[]{"count(*)"};
            String where = "parent_id IS NOT NULL AND list_id = ?";
            String whereArgs[] = new String[] {listId};
            cursor = database.query(true, "items", columns, where, whereArgs, null, null, null, null);
        }
        return cursor;
    }

    /**
     * Same count as hasMicroSessions, taken over all lists without any argument.
     */
    protected Cursor hasMicroSessionsInAllLists(SQLiteDatabase database) {
        String[] columns = new String[]{"count(*)"};
        String where = "parent_id IS NOT NULL ";
        Cursor cursor = database.query(true, "items", columns, where, null, null, null, null, null);
        return cursor;
    }

    protected Cursor getAgendaChildSessions(Uri uri, String[] projection, String sortOrder, SQLiteDatabase database) {
        String itemId = uri.getLastPathSegment();
        // The AGENDA ordinal is compared with the type column reached through the join to list.
        // Grouping by items.id folds the extra rows that several filter references would produce
        // for one child item.
        String where = "parent_id = ? AND type = " + ListType.AGENDA.ordinal();
        String joins = "items LEFT OUTER JOIN list ON items.list_id = list.list_id"
                + " LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id"
                + " LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id";
        Cursor cursor = database.query(true, joins, projection, where, new String[]{itemId}, "items.id", null, sortOrder, null);
        return cursor;
    }

    protected Cursor getItemById(Uri uri, String[] projection, SQLiteDatabase database) {
        final String itemId = uri.getLastPathSegment();
        // Accepts any non-zero complete value, whereas getCompleteItem requires exactly 1.
        String selection = " id = ? and complete != 0";
        String colums = DAOUtils.getColumsfromProj(projection);
        String sql = "SELECT distinct " + colums + " FROM items where " + selection;
        Cursor cursor = database.rawQuery(sql, new String[]{itemId});
        return cursor;
    }

    protected Cursor getExhibitorItemById(Uri uri, String[] projection, SQLiteDatabase database) {
        final String itemId = uri.getLastPathSegment();
        String selection = " id = ? and complete != 0";
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        // The exhibitor mapping is an outer join, so an item without a mapping row is still
        // returned, with null mapping columns.
        sqLiteQueryBuilder.setTables("items LEFT OUTER JOIN exhibitor_portal_mapping ON "
                + " items.id = exhibitor_portal_mapping.item_id");
        sqLiteQueryBuilder.setDistinct(true);
        return sqLiteQueryBuilder.query(database, projection, selection, new String[]{itemId}, null, null, null);
    }

    protected Cursor getMultipleItemByIds(Uri uri, String[] projection,
                                          String sortOrder, SQLiteDatabase database) {
        String[] split = uri.getLastPathSegment().split(",");
        // One placeholder is made per comma-separated id. Only items whose complete is exactly 1
        // and whose list type is not AGENDA are kept.
        String selection = "id IN (" + DAOUtils.makePlaceholders(split.length) + ") AND complete = 1 AND type != " + ListType.AGENDA.ordinal();
        String colums = DAOUtils.getColumsfromProj(projection);
        // sortOrder is pasted into the SQL text after "order by", so it must be a valid ordering
        // expression for the joined tables.
        String sql = "SELECT distinct " + colums + " FROM items LEFT OUTER JOIN list ON "
                + "items.list_id = list.list_id"
                + " where " + selection + " order by " + sortOrder;
        Cursor cursor = database.rawQuery(sql, split);
        return cursor;
    }

    protected Cursor getMultipleAgendaByIds(Uri uri, String[] projection,
                                            String sortOrder, SQLiteDatabase database) {
        String[] split = uri.getLastPathSegment().split(",");
        String selection = "id IN (" + DAOUtils.makePlaceholders(split.length) + ") AND complete = 1 AND type = " + ListType.AGENDA.ordinal();
        String colums = DAOUtils.getColumsfromProj(projection);
        // Agenda counterpart of getMultipleItemByIds. It also joins filters so the projection can
        // read filter columns, and it groups by items.id to keep one row per item.
        String sql = "SELECT distinct " + colums + " FROM items LEFT OUTER JOIN list ON "
                + "items.list_id = list.list_id"
                + " LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id"
                + " LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id"
                + " where " + selection + " GROUP BY items.id order by " + sortOrder;
        Cursor cursor = database.rawQuery(sql, split);
        return cursor;
    }

    /**
     * Builds the agenda for one list. Items are narrowed by applied filters, an optional
     * start-date window, an optional parent item and, when the cloud setting is on, the user's
     * favourites, and are then sorted with undated items last.
     */
    protected Cursor getAgendaByTopicId(Uri uri, String[] projection, SQLiteDatabase database) {
        final String listId = uri.getLastPathSegment();
        Cursor cursor;
        List<String> filterTrackIDs = new ArrayList<>();
        if (listId == null) {
            return null;
        }
        // Sorting by null Date values and then by start & end Date
        String sort = "case when start_date is  null then 1 else 0 end , "
                + "start_date , "
                + "end_date , "
                + "items.name"
                + " COLLATE LOCALIZED";

        // Collecting the ids of the applied track filters.
        Cursor appliedFilterTrack = database.query("filter",
                new String[]{"filter_id"},
                "filer_is_applied= ? AND list_id =  ? ",
                new String[]{"1", listId},
                null,
                null,
                null);

        // Each row holds the id of a filter of this list whose filer_is_applied column is "1".
        while (appliedFilterTrack.moveToNext()) {
            filterTrackIDs.add(appliedFilterTrack.getString(0));
        }

        if (appliedFilterTrack != null) {
            appliedFilterTrack.close();
        }

        // Checking and updating SQL queries to check applied filters.
        String filter = null;

        if (!filterTrackIDs.isEmpty()) {
            // With applied filters, only items referenced by at least one of them are kept. For
            // example, two applied filters produce a subquery with two placeholders.
            filter = "items.id"
                    + " in (" + "select filter_reference.item_id" +
                    " from filter_reference" +
                    " where filter_reference.filter_id" +
                    " IN (" + DAOUtils.makePlaceholders(filterTrackIDs.size()) + "))";
        }

        // Wraps the subquery as an extra AND term; no applied filters means no filter restriction
        // at all.
        if (!StringUtils.isEmpty(filter)) { filter = " AND  ( " + filter + " ) "; }
        else { filter = ""; }

        // clause to use only if the start and end times are set
        long from = Long.valueOf(uri.getQueryParameter("StartTime"));
        // Both StartTime and EndTime must be present and numeric, because Long.valueOf throws
        // NumberFormatException on null or non-numeric text.
        long to = Long.valueOf(uri.getQueryParameter("EndTime"));
        String timeClause = "";
        // The window applies only when both bounds are non-zero and is inclusive. For example,
        // 1000 and 2000 give "start_date BETWEEN 1000 AND 2000", with the numbers written straight
        // into the SQL text.
        if (from != 0 && to != 0) {
            timeClause = " AND ( start_date BETWEEN " + from + " AND " + to + " ) ";
        }
        String parentId = uri.getQueryParameter("parent_id");
        String sessionParent = "";
        if (!StringUtils.isEmpty(parentId)) {
            sessionParent = " AND parent_id= ?";
        }
        String completeClause = " AND complete != 0 ";

        // The clauses appear in the same order as the arguments added below: list id, filter ids,
        // parent id, then favourite ids.
        String selection = "items.list_id = ?"
                    + timeClause
                    + filter
                    + sessionParent
                    + completeClause;

        // arguments in the order of their placeholders: list id, filters, parent id, favorites.
        List<String> args = new ArrayList<>();
        args.add(listId);
        if (!filterTrackIDs.isEmpty()) {
            args.addAll(filterTrackIDs);
        }
        if (!StringUtils.isEmpty(parentId)) {
            args.add(parentId);
        }

        // Restricts the agenda to favourite item ids. An empty or null favourites list binds the
        // single value "0", so the IN clause stays valid and only an item with id 0 could match.
        if (CloudConfigFileManager.isSettingEnabled(WelreTorApplication.getInstance(), CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA)) {
            List<String> favoriteIds = UserContextCacheImpl.getInstance().getFavoriteItemIds();
            if (favoriteIds != null && !favoriteIds.isEmpty()) {
                args.addAll(favoriteIds);
                selection += " and id IN (" + DAOUtils.makePlaceholders(favoriteIds.size()) + ") ";
            } else {
                args.add("0");
                selection += " and id IN (?) ";
            }
        }

        // Grouping by items.id keeps one row per item even when the filter joins repeat it.
        String groupBy = "items.id";
        String colums = DAOUtils.getColumsfromProj(projection);
        String sql = "SELECT distinct " + colums +
                " FROM items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id"
                + " LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id"
                + " where " +
                selection +
                " group by " + groupBy +
                " order by " + sort;
        cursor = database.rawQuery(sql, args.toArray(new String[args.size()]));
        return cursor;
    }

    /**
     * Lists the distinct non-zero start dates of a list's agenda items in ascending order, so
     * callers can build day headers.
     */
    protected Cursor getAgendaDays(Uri uri, SQLiteDatabase database) {
        final String listId = uri.getLastPathSegment();
        String parentId = uri.getQueryParameter("parent_id");
        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(listId);
        String selection = "items.list_id = ? and start_date != 0 ";
        // A missing parent_id or the literal text "null" selects top-level items; any other value
        // is bound and compared with IS.
        if (StringUtils.isEmpty(parentId) || "null".equalsIgnoreCase(parentId)) {
            selection += " and parent_id IS NULL";
        } else {
            selection += " and parent_id IS ?";
            selectionArgs.add(parentId);
        }
        // With the setting on (default false when unset), the dates come only from favourite
        // items. An empty favourites list is padded with "0" so the IN clause keeps one
        // placeholder.
        if (CloudConfigFileManager.isSettingEnabled(WelreTorApplication.getInstance(), CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA, false)) {
            List<String> favoriteIds =UserContextCacheImpl.getInstance().getFavoriteItemIds();
            if (favoriteIds.isEmpty())
                favoriteIds.add("0");
            selection += " and id IN (" + DAOUtils.makePlaceholders(favoriteIds.size()) + ") ";
            selectionArgs.addAll(favoriteIds);
        }

        // When the list has an applied filter, only dates of items joined to an applied filter are
        // kept, matching what getAgendaByTopicId shows.
        if (areFiltersAppliedForTopic(database, listId)) {
            selection += " AND filter.filer_is_applied = 1";
        }

        String sql = "SELECT distinct start_date" +
                " FROM items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id"
                + " LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id"
                + " where " +
                selection +
                " order by start_date";
        Cursor cursor = database.rawQuery(sql, selectionArgs.toArray(new String[selectionArgs.size()]));
        return cursor;
    }

    protected Cursor getAgendaDaysByItemId(Uri uri, SQLiteDatabase database) {
        // The Uri is not read; the result is the distinct start dates of the user's favourite
        // items across all lists, with "0" standing in for an empty favourites list.
        List<String> favoriteIds = UserContextCacheImpl.getInstance().getFavoriteItemIds();
        if (favoriteIds.isEmpty())
            favoriteIds.add("0");
        String selection = "id IN (" + DAOUtils.makePlaceholders(favoriteIds.size()) +") ";
        String[] selectionArgs = favoriteIds.toArray(new String[favoriteIds.size()]);
        String sql = "SELECT distinct start_date" +
                " FROM items" +
                " where " +
                selection +
                " order by start_date";
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        return cursor;
    }

    /**
     * Reports two flags for a list: whether it has any filter and whether one is applied. An
     * applied filter implies that the list has filters, so the second lookup runs only when none
     * is applied.
     */
    protected Cursor getAgendaFilterStatus(Uri uri, String[] projection, SQLiteDatabase database) {
        String listId = uri.getLastPathSegment();
        boolean appliedFilters = areFiltersAppliedForTopic(database, listId);
        boolean hasFilters = appliedFilters ? true : false;
        if (!appliedFilters && !hasFilters) {
            // Checking if filter is avaliable.
            Cursor cursor = database.query("filter",
                    new String[]{"filter_id"},
                    "list_id =  ? ",
                    new String[]{listId},
                    null,
                    null,
                    null);
            if (cursor.moveToFirst()) {
                hasFilters = true;
            }
            cursor.close();
        }

        String colums = DAOUtils.getColumsfromProj(projection);
        // String.format fills format specifiers in the projection text with hasFilters, then
        // appliedFilters, each as 1 or 0. For example, an unapplied filter gives (1, 0). The query
        // selects from items with limit 1, so the flags come back as one row only when items is
        // not empty.
        colums = String.format(colums, (hasFilters ? 1 : 0), (appliedFilters ? 1 : 0));
        String sql = "select " + colums + " from items limit 1 ";
        Cursor cursor = database.rawQuery(sql, null);
        return cursor;
    }

    // All favorite items that have a start date, regardless of selected filter.
    protected Cursor getAllAgendaFavorites( String[] projection, String sortOrder, SQLiteDatabase database) {
        // Unlike the other queries, this one does not check complete and reads user_fav straight
        // from items; sortOrder is pasted into the SQL text.
        String colums = DAOUtils.getColumsfromProj(projection);
        String selection = "items.user_fav = 1 AND items.start_date != 0";
        String sql = "SELECT distinct " + colums + " FROM items" +
                " where " +
                selection +
                " order by " + sortOrder;
        Cursor cursor = database.rawQuery(sql, null);
        return cursor;
    }


    protected Cursor getItemsByFilterId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase database) {
        // Returns items linked to the filter in the last path segment through filter_reference,
        // without checking complete.
        final String filterId = uri.getLastPathSegment();
        String colums = DAOUtils.getColumsfromProj(projection);
        String sql = "select distinct " + colums + " from items" +
                " LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id" +
                " where " +
                " filter_id =  ? " +
                "order by " + sortOrder;
        Cursor cursor = database.rawQuery(sql, new String[]{filterId});
        return cursor;
    }

    protected Cursor searchItemByFilterId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase database) {
        // Search within a filter's items: path segment 2 is the filter id and segment 4 the text,
        // which is padded with % on both sides as in searchBusiness.
        List<String> segments = uri.getPathSegments();
        String filterId = segments.get(2);
        String rawFilter = segments.get(4);
        Cursor cursor = null;

        if (StringUtils.isBlank(rawFilter)) {
            rawFilter = "";
        }
        List<String> args = new ArrayList<>();
        String select = "filter_id =  ? " +
                "AND ( description LIKE  ? " +
                "OR name LIKE ? )";
        args.add(filterId);
        String filterWild = "%" + rawFilter + "%";
        args.add(filterWild);
        args.add(filterWild);

        SQLiteQueryBuilder sQB = new SQLiteQueryBuilder();
        sQB.setTables("items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id");
        cursor = sQB.query(database,
                projection,
                select,
                args.toArray(new String[args.size()]),
                null,
                null,
                sortOrder);
        return cursor;
    }

    protected Cursor getItemListType(Uri uri, SQLiteDatabase database) {
        // Returns the distinct type of the list or lists that contain the item given as the last
        // path segment.
        String itemId = uri.getLastPathSegment();
        String sql = "select distinct type" +
                " from list" +
                " where  list_id in " +
                "(select list_id" +
                " from items" +
                " where id =  ? ) ";
        Cursor cursor = database.rawQuery(sql, new String[]{itemId});
        return cursor;
    }

    protected Cursor getCompleteItem(Uri uri, String[] projection, SQLiteDatabase database) {
        final String itemId = uri.getLastPathSegment();
        // Requires complete to be exactly 1, stricter than getItemById.
        String selection = " id = ? and complete = 1";
        String colums = DAOUtils.getColumsfromProj(projection);
        String sql = "SELECT distinct " + colums + " FROM items where " + selection;
        Cursor cursor = database.rawQuery(sql, new String[]{itemId});
        return cursor;
    }

    /**
     * Path segment 2 holds comma-separated item ids and segment 4 the search text.
     */
    protected Cursor searchFromItemIdList(Uri uri, String[] projection, String sortOrder, SQLiteDatabase database) {
        List<String> segments = uri.getPathSegments();
        String[] split = segments.get(2).split(",");
        String rawFilter = segments.get(4);
        if (StringUtils.isBlank(rawFilter)) {
            rawFilter = "";
        }

        String filterWild = "%" + rawFilter + "%";
        String[] selectionArgs = new String[]{filterWild, filterWild};
        String selection = "id IN (" + DAOUtils.makePlaceholders(split.length) +
                ") AND complete != 0 AND ( description LIKE ? OR name LIKE ? )";
        // The ids go before the two patterns to match placeholder order. For example, ids "5,8"
        // with text "ab" give arguments [5, 8, %ab%, %ab%].
        selectionArgs = ArrayUtils.addAll(split, selectionArgs);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("items");
        Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }

    /**
     * Returns true when at least one filter of the list has filer_is_applied = 1; the probing
     * cursor is closed before returning.
     */
    private boolean areFiltersAppliedForTopic(@NonNull SQLiteDatabase database, @NonNull String topicId) {
        Cursor appliedFilterTrack = database.query("filter",
                new String[]{"filter_id"},
                "filer_is_applied= ? AND list_id =  ? ",
                new String[]{"1", topicId},
                null,
                null,
                null);

        boolean hasFilters = false;
        if (appliedFilterTrack != null) {
            hasFilters = appliedFilterTrack.moveToFirst();
            appliedFilterTrack.close();
        }
        return hasFilters;
    }
}
