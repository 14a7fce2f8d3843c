/*
 * Moves one scanned lead between SQLite and the app. The Cursor constructor reads every LeadsTable
 * column by name and getContentValues writes the same columns back, so the temporary id, the
 * server id and the sync flag all survive a round trip. isSynced reports the stored flag, and the
 * scan time is stored as milliseconds.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import me.welretor.db.tables.LeadsTable;

/**
 * A lead: an attendee whose badge the staff of an exhibitor scanned, with notes and a rating.
 * A lead made on the device has a temporary id until the event API synced it.
 */
public class Lead extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Stored in its own column beside the inherited id, so one row can hold both.
     */
    private String tempId;

    private String itemId;

    private String scannerUserId;

    private String userId;

    private String firstName;

    private String lastName;

    private String company;

    private String title;

    private String email;

    private String phone;

    private String notes;

    private int rating;

    private Date scannedAt;

    /**
     * Starts true, but the only constructor always overwrites it with the stored value.
     */
    private boolean synced = true;

    public Lead(Cursor cursor) {
        id = getString(cursor, LeadsTable.LEAD_ID);
        tempId = getString(cursor, LeadsTable.TEMP_ID);
        itemId = getString(cursor, LeadsTable.ITEM_ID);
        scannerUserId = getString(cursor, LeadsTable.SCANNER_USER_ID);
        userId = getString(cursor, LeadsTable.USER_ID);
        firstName = getString(cursor, LeadsTable.FIRST_NAME);
        lastName = getString(cursor, LeadsTable.LAST_NAME);
        company = getString(cursor, LeadsTable.COMPANY);
        title = getString(cursor, LeadsTable.TITLE);
        email = getString(cursor, LeadsTable.EMAIL);
        phone = getString(cursor, LeadsTable.PHONE);
        notes = getString(cursor, LeadsTable.NOTES);
        rating = getInt(cursor, LeadsTable.RATING);
        scannedAt = getDate(cursor, LeadsTable.SCANNED_AT);
        // Read back through getBoolean from the 1 or 0 that getContentValues writes.
        synced = getBoolean(cursor, LeadsTable.IS_SYNCED);
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(LeadsTable.LEAD_ID, id);
        cv.put(LeadsTable.TEMP_ID, tempId);
        cv.put(LeadsTable.ITEM_ID, itemId);
        cv.put(LeadsTable.SCANNER_USER_ID, scannerUserId);
        cv.put(LeadsTable.USER_ID, userId);
        cv.put(LeadsTable.FIRST_NAME, firstName);
        cv.put(LeadsTable.LAST_NAME, lastName);
        cv.put(LeadsTable.COMPANY, company);
        cv.put(LeadsTable.TITLE, title);
        cv.put(LeadsTable.EMAIL, email);
        cv.put(LeadsTable.PHONE, phone);
        cv.put(LeadsTable.NOTES, notes);
        cv.put(LeadsTable.RATING, rating);
        cv.put(LeadsTable.SCANNED_AT, toMillis(scannedAt));
        // SQLite has no boolean type, so the flag is stored as 1 for synced and 0 for not yet
        // synced.
        cv.put(LeadsTable.IS_SYNCED, synced ? 1 : 0);
        return cv;
    }

    public boolean isSynced() {
        return synced;
    }
}
