/*
 * Stands in for the device calendar provider. A query under the calendars URI returns one row
 * holding CALENDAR_ID; any other query returns, for each inserted event whose calendar id, title
 * and start equal the three selection arguments, its 1-based index. Inserts append to the static
 * EVENTS list, which the tests read directly, while delete and update change nothing and return 0.
 */
package me.welretor.agenda;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The device calendar for the tests: one writable calendar, and the events inserted into it.
 */
public class FakeCalendarProvider extends ContentProvider {

    static final long CALENDAR_ID = 7;
    /**
     * Static so a test can read the inserts without the provider instance; onCreate clears it, so
     * each provider set-up starts empty.
     */
    static final List<ContentValues> EVENTS = new ArrayList<>();

    @Override
    public boolean onCreate() {
        EVENTS.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        // Matched by path prefix, so the calendars URI with any appended segment counts as a
        // calendars query.
        if (uri.getPath().startsWith(CalendarContract.Calendars.CONTENT_URI.getPath())) {
            cursor.addRow(new Object[]{CALENDAR_ID});
            return cursor;
        }
        // the events of a calendar with a title and start: selectionArgs = calendar id, title, start
        for (int i = 0; i < EVENTS.size(); i++) {
            ContentValues event = EVENTS.get(i);
            if (selectionArgs[0].equals(event.getAsString(CalendarContract.Events.CALENDAR_ID))
                    && selectionArgs[1].equals(event.getAsString(CalendarContract.Events.TITLE))
                    && selectionArgs[2].equals(event.getAsString(CalendarContract.Events.DTSTART))) {
                // The id is the list index plus one, matching the id that insert appends: the
                // first event is id 1.
                cursor.addRow(new Object[]{i + 1});
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        EVENTS.add(values);
        // The new list size is the id, so the first insert returns the URI with 1 appended.
        return ContentUris.withAppendedId(uri, EVENTS.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
