/*
 * Turns a scanned code into a lead. The row is written to the local leads table under a random
 * temporary id, read back as a Lead and posted to the server. When the server answers, the
 * temporary row is deleted and the leads it returns are cached in its place. The lead list is
 * opened at once, without waiting for that answer.
 */
package me.welretor.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;
import java.util.UUID;

import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.db.dao.LeadDAO;
import me.welretor.db.tables.LeadsTable;
import me.welretor.model.Lead;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.util.DDLog;

/**
 * Scans an attendee's badge (his user id, or a route ending with it) and keeps him as a lead of the exhibitor that the
 * user staffs: stored at once, not synced, then posted to the event API. The lead list follows.
 */
public class LeadScannerActivity extends QRCodeActivity {

    @Override
    protected void onScanResult(String code) {
        final Context context = getApplicationContext();
        // The same random id serves as both lead id and temp id until the server's answer replaces
        // the row.
        final String tempId = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put(LeadsTable.LEAD_ID, tempId);
        values.put(LeadsTable.TEMP_ID, tempId);
        values.put(LeadsTable.SCANNER_USER_ID, StateManager.getUserId(context));
        // The last path segment of the code is taken as the user id; a bare id parses as a
        // one-segment path and is kept whole.
        values.put(LeadsTable.USER_ID, Uri.parse(code).getLastPathSegment());
        values.put(LeadsTable.SCANNED_AT, System.currentTimeMillis());
        values.put(LeadsTable.IS_SYNCED, 0);
        ContentResolver resolver = getContentResolver();
        resolver.insert(LeadsTable.CONTENT_URI, values);
        // The temp path looks the row up by its temporary id, so the Lead is built from the values
        // just stored.
        Cursor cursor = resolver.query(LeadsTable.CONTENT_URI.buildUpon().appendPath("temp").appendPath(tempId).build(),
                UtilCursor.ILeadsQuery.PROJECTION, null, null, null);
        cursor.moveToFirst();
        Lead lead = new Lead(cursor);
        cursor.close();
        ServerApi.createLead(lead, new NetworkRequestCallBack<List<Lead>>() {
            @Override
            protected void handleResponse(ApiResponse<List<Lead>> response) {
                // Runs on the application context captured above rather than on this activity,
                // which is closed by the time the answer may come; a failure to store the returned
                // leads is only logged.
                context.getContentResolver().delete(LeadsTable.CONTENT_URI, LeadsTable.TEMP_ID + " = ?", new String[]{tempId});
                try {
                    new LeadDAO().cacheAll(context, response.getValue());
                } catch (Exception e) {
                    DDLog.e(DDLog.DEFAULT_TAG, "Could not store the leads", e);
                }
            }
        });
        // CLEAR_TOP closes any activities above an existing lead list in the task, this scanner
        // among them.
        startActivity(new Intent(this, LeadListFragmentActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
