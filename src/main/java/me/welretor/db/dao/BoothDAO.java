/*
 * Stores booth data through the content provider and builds read queries that join the booth and
 * items tables on items.booth_identifier = booth.booth_name. Caching turns booths into a batch of
 * provider operations, notifies observers of the booth URI, and records the newest date under the
 * booths/ key. The query helpers take their arguments from the request URI's path segments and
 * query parameters and return raw cursors over the joined rows.
 */
package me.welretor.db.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.List;

import me.welretor.R;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.tables.BoothTable;
import me.welretor.model.BaseModel;
import me.welretor.model.Booth;

import org.apache.commons.lang3.StringUtils;

public class BoothDAO extends BaseDao {

    @Override
    public void cacheAll(Context context, List<? extends BaseModel> data, Object... params)
            throws Exception {
        ContentResolver resolver = context.getContentResolver();

        RemoteContentHandler remoteContentHandler = new RemoteContentHandler();
        String authority = context.getResources().getString(R.string.provider_authority);

        // The list is cast to List<Booth> without a check, so callers must pass booth models.
        resolver.applyBatch(authority,
                remoteContentHandler.parseBooths((List<Booth>) data));
        // If the batch throws, cacheAll exits before this notify and before the max-date step.
        resolver.notifyChange(BoothTable.CONTENT_URI, null);

        // Records the latest date among the cached models under the booths/ key, and only after
        // the data has been written.
        BaseModel.getAndStoreMaxDate(data, "booths/");
    }

    @Override
    public String type() {
        return "Booth";
    }

    protected Cursor getBoothsByLevelId(Uri uri, String[] projection, String orderBy, SQLiteDatabase db) {
        // The level id comes from the last path segment and is bound as a parameter; the column
        // list and orderBy are pasted into the SQL as given.
        String queryArg = uri.getLastPathSegment();
        String cols = DAOUtils.getColumsfromProj(projection);
        // Booth is the left side of this join, so booths with no matching item still appear, with
        // null item columns.
        String query = "select distinct " + cols + " from booth LEFT OUTER JOIN items" +
                " ON  items.booth_identifier = booth.booth_name" +
                " where  level_id =  ? order by " + orderBy;
        return db.rawQuery(query, new String[]{queryArg});
    }

    protected Cursor getAllBooths(String[] projection, String sortOrder, SQLiteDatabase db) {
        String cols = DAOUtils.getColumsfromProj(projection);
        // Items is the left side, but requiring both ids to be non-null drops items without a
        // booth, so this acts as an inner join.
        String query = "select distinct " + cols + " from items LEFT OUTER JOIN booth" +
                " ON  items.booth_identifier = booth.booth_name" +
                " where  items.id is not null AND booth.id is not null order by " + sortOrder;
        return db.rawQuery(query, null);
    }

    protected Cursor searchBooths(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        // The search text is the third path segment (index 2); get throws if the URI has fewer
        // segments.
        String queryArg = uri.getPathSegments().get(2);
        String sessionLevelId = uri.getQueryParameter("BoothLevel");
        String excludeBoothId = uri.getQueryParameter("BoothExcludedId");

        if(StringUtils.isBlank(queryArg)) {
            // Blank text becomes an empty string, so the pattern is %% and any non-null item name
            // matches.
            queryArg = "";
        }

        String sessionLevelIdQuery = "";
        if(StringUtils.isBlank(excludeBoothId)) {
            // With no excluded id, -1 is used, so the booth.id != ? clause drops only a booth
            // whose id is -1.
            excludeBoothId = "-1";
        }
        // The argument order must match the placeholder order in the selection: excluded id, then
        // level id when present, then the LIKE pattern. For example, text cof with BoothLevel 3
        // and no exclusion gives -1, 3, %cof%.
        String[] selectionArgs = new String[]{excludeBoothId,"%" + queryArg + "%"};
        if(StringUtils.isNotBlank(sessionLevelId)) {
            sessionLevelIdQuery = "booth.level_id = ?  AND ";
            selectionArgs = new String[]{excludeBoothId,sessionLevelId,"%" + queryArg + "%"};
        }

        String selection = "items.id is not null AND booth.id is not null AND booth.id != ? AND " + sessionLevelIdQuery + "items.name LIKE ? ";
        SQLiteQueryBuilder boothSearchQueryBuilder = new SQLiteQueryBuilder();
        boothSearchQueryBuilder.setTables("items LEFT OUTER JOIN booth ON  items.booth_identifier = booth.booth_name");
        return boothSearchQueryBuilder.query(db, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    protected Cursor getMultipleBoothByIds(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        if(StringUtils.isBlank(sortOrder)) {
            // The default sort is by item name with the LOCALIZED collation, which Android's
            // SQLite provides.
            sortOrder = "items.name COLLATE LOCALIZED";
        }
        // Ids arrive comma-separated in the last segment, with one placeholder made per id; for
        // example, 4,7,9 gives three ? bound to those three strings.
        String[] itemIds = uri.getLastPathSegment().split(",");
        String cols = DAOUtils.getColumsfromProj(projection);
        String query = "select distinct " + cols +
                " from items LEFT OUTER JOIN booth ON  items.booth_identifier = booth.booth_name " +
                "where  items.id is not null AND booth.id is not null " +
                "AND items.id IN (" + DAOUtils.makePlaceholders(itemIds.length) + ") " +
                "order by " + sortOrder;
        return db.rawQuery(query, itemIds);
    }

    protected Cursor getBoothByItemId(Uri uri, String[] projection, SQLiteDatabase db) {
        String queryArg = uri.getLastPathSegment();
        String cols = DAOUtils.getColumsfromProj(projection);
        String query = "select distinct " + cols + " from items LEFT OUTER JOIN booth " +
                "ON  items.booth_identifier = booth.booth_name " +
                "where  items.id =  ?  limit 1";
        return db.rawQuery(query, new String[]{queryArg});
    }

}
