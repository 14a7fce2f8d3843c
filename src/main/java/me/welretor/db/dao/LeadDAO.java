package me.welretor.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

import me.welretor.StateManager;
import me.welretor.db.tables.LeadsTable;
import me.welretor.model.BaseModel;
import me.welretor.model.Lead;

/**
 * The leads that exhibitors scan. A lead scanned offline keeps its local row until the server has it.
 */
public class LeadDAO extends BaseDao {

    private static final String DEFAULT_SORT = "lead_scanned_at DESC";

    @Override
    public String type() {
        return "Lead";
    }

    /** Stores the leads from the server, which are synced; the provider keeps a local lead that is not synced yet. */
    @Override
    public void cacheAll(Context context, List<? extends BaseModel> data, Object... params) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        for (BaseModel model : data) {
            Lead lead = (Lead) model;
            if (lead.isDisabled()) {
                resolver.delete(LeadsTable.CONTENT_URI, LeadsTable.LEAD_ID + " = ?", new String[]{lead.getId()});
            } else {
                ContentValues values = lead.getContentValues();
                values.put(LeadsTable.IS_SYNCED, 1);
                resolver.insert(LeadsTable.CONTENT_URI, values);
            }
        }
        resolver.notifyChange(LeadsTable.CONTENT_URI, null);
    }

    public Cursor getLeads(String[] projection, String sortOrder, String selection, SQLiteDatabase db) {
        return UserDAO.query(db, "lead", projection, selection, null, sortOrder == null ? DEFAULT_SORT : sortOrder);
    }

    public Cursor getLeadForId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        return UserDAO.query(db, "lead", projection, "lead_id = ?", new String[]{uri.getLastPathSegment()},
                sortOrder == null ? DEFAULT_SORT : sortOrder);
    }

    public Cursor getLeadForTempId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        return UserDAO.query(db, "lead", projection, "lead_temp_id = ?", new String[]{uri.getLastPathSegment()},
                sortOrder == null ? DEFAULT_SORT : sortOrder);
    }

    /** The leads, without the unsynced ones that another user (an ex-user of the device) scanned. */
    public Cursor getLeadsExceptExUserUnsynced(Context context, String[] projection, String sortOrder, SQLiteDatabase db) {
        String userId = String.valueOf(StateManager.getUserId(context));
        return UserDAO.query(db, "lead", projection, "lead_is_synced = 1 OR lead_scanner_user_id = ?", new String[]{userId},
                sortOrder == null ? DEFAULT_SORT : sortOrder);
    }
}
