/*
 * Holds the user's note on one session. readPropertiesFromCursor fills it from a SquidB cursor
 * row, the setters change the session, text and time, and getContentValues gives the values to
 * write at CONTENT_URI.
 */
package me.welretor.db.spec;

import android.content.ContentValues;
import android.net.Uri;

import com.yahoo.squidb.data.SquidCursor;

import me.welretor.db.dao.DDProvider;

/**
 * The user's note on a session, kept in the local database (table {@link #TABLE_NAME}).
 */
public class SessionNote {

    public static final String TABLE_NAME = "session_note";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

    public static final String ID = "_id";
    public static final String SESSION_ID = "session_id";
    public static final String NOTE = "note";
    public static final String UPDATED = "updated";

    private long id;

    private String sessionId;

    private String note;

    private long updated;

    public void readPropertiesFromCursor(SquidCursor<SessionNote> cursor) {
        // _id is filled only here; a note built through the setters keeps id 0.
        id = cursor.getLong(cursor.getColumnIndex(ID));
        sessionId = cursor.getString(cursor.getColumnIndex(SESSION_ID));
        note = cursor.getString(cursor.getColumnIndex(NOTE));
        updated = cursor.getLong(cursor.getColumnIndex(UPDATED));
    }

    /**
     * _id is left out, so the database assigns it on insert, and updating with these values never
     * changes it.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(SESSION_ID, sessionId);
        cv.put(NOTE, note);
        // updated stays 0 unless it is set or read from a row.
        cv.put(UPDATED, updated);
        return cv;
    }

    public long getId() {
        return id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }
}
