/*
 * Stores a whole data dump through DBLoader.cacheDataDump and turns a false result into an
 * IllegalStateException, so the caller sees the failure rather than a silent no-op.
 */
package me.welretor.db.dao;

import android.content.Context;

import me.welretor.cache.DBLoader;
import me.welretor.model.BaseModel;
import me.welretor.model.DataDump;

/**
 * Stores the event's data dump.
 */
public class DataDumpDAO extends BaseDao {

    @Override
    public String type() {
        return "DataDump";
    }

    @Override
    public void cache(Context context, BaseModel data, Object... params) throws Exception {
        // The cast throws ClassCastException for any model that is not a DataDump.
        if (!new DBLoader(context).cacheDataDump((DataDump) data)) {
            throw new IllegalStateException("The data dump could not be stored");
        }
    }
}
