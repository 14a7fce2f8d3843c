/*
 * Each scan is inserted through the content resolver on its own, with no transaction. The showups
 * uri of the scan's session is notified right after each insert, so n scans give n inserts and n
 * notifications. Only lists are cached: a single model goes to BaseDao.cache, which throws.
 */
package me.welretor.db.dao;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

import me.welretor.db.tables.ShowupTable;
import me.welretor.model.AttendeeScan;
import me.welretor.model.BaseModel;

/**
 * Stores the attendees scanned at a session as its showups.
 */
public class AttendeeScanDAO extends BaseDao {

    @Override
    public String type() {
        return "AttendeeScan";
    }

    @Override
    public void cacheAll(Context context, List<? extends BaseModel> data, Object... params) throws Exception {
        for (BaseModel model : data) {
            AttendeeScan scan = (AttendeeScan) model;
            ContentValues values = new ContentValues();
            values.put(ShowupTable.SHOWUP_ID, scan.getId());
            values.put(ShowupTable.USER_ID, scan.getUserId());
            values.put(ShowupTable.SESSION_ID, scan.getSessionId());
            // A scan without a time is stored with a null created column.
            values.put(ShowupTable.CREATED, scan.getScannedAt() == null ? null : scan.getScannedAt().getTime());
            context.getContentResolver().insert(ShowupTable.CONTENT_URI, values);
            context.getContentResolver().notifyChange(ShowupTable.buildShowupsForItemUri(scan.getSessionId()), null);
        }
    }
}
