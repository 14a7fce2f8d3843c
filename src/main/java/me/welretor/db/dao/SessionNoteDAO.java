/*
 * Reads and writes session notes in the DataBaseHelper database with SquiDB. It offers loaders for
 * one session or for all notes, a direct lookup that returns a model, and a save that inserts the
 * note's values and notifies SessionNote.CONTENT_URI. That notification is what makes the
 * all-notes loader, registered on the same URI, reload.
 */
package me.welretor.db.dao;

import android.content.Context;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.support.SquidSupportCursorLoader;

import me.welretor.db.spec.SessionNote;

/**
 * The user's notes on sessions (one per session).
 */
public class SessionNoteDAO {

    /**
     * Shared prefix; each query appends its own WHERE or ORDER BY clause.
     */
    private static final String SELECT = "SELECT * FROM " + SessionNote.TABLE_NAME;

    public SquidSupportCursorLoader<SessionNote> getLoaderBySessionID(String sessionId, Context context) {
        // The session id is bound as a SQL argument, and unlike getAllNotesLoader this loader sets
        // no notification URI.
        return new SquidSupportCursorLoader<>(context, DataBaseHelper.getInstance(context),
                SELECT + " WHERE " + SessionNote.SESSION_ID + " = ?", sessionId);
    }

    /** Every note, the latest first; it loads again when a note is saved. */
    public SquidSupportCursorLoader<SessionNote> getAllNotesLoader(Context context) {
        SquidSupportCursorLoader<SessionNote> loader = new SquidSupportCursorLoader<>(context, DataBaseHelper.getInstance(context),
                SELECT + " ORDER BY " + SessionNote.UPDATED + " DESC");
        loader.setNotificationUri(SessionNote.CONTENT_URI);
        return loader;
    }

    /** The note of the session, or null. */
    public SessionNote getNoteBySessionID(Context context, String sessionId) {
        SquidCursor<SessionNote> cursor = new SquidCursor<>(DataBaseHelper.getInstance(context).getReadableDatabase()
                .rawQuery(SELECT + " WHERE " + SessionNote.SESSION_ID + " = ?", new String[]{sessionId}));
        try {
            // With no matching row the method returns null, and the finally block still closes the
            // cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            SessionNote note = new SessionNote();
            // Only the first row is read if several notes share the session id.
            note.readPropertiesFromCursor(cursor);
            return note;
        } finally {
            cursor.close();
        }
    }

    public void saveNote(Context context, SessionNote note) {
        DataBaseHelper.getInstance(context).getWritableDatabase().insert(SessionNote.TABLE_NAME, null, note.getContentValues());
        context.getContentResolver().notifyChange(SessionNote.CONTENT_URI, null);
    }
}
