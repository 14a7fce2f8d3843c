/*
 * Runs off the main thread. doInBackground picks a writable calendar, then for each view model
 * that has an item with both dates, it looks for an event with the same calendar, title and start
 * and inserts a new event only when none is found. onPostExecute shows a toast with either the
 * number added or a no-calendar message. Only the first list passed to execute is read.
 */
package me.welretor.ui.agenda;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.widget.Toast;

import java.util.List;
import java.util.TimeZone;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.model.Admin;
import me.welretor.model.Item;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Copies the sessions of My Agenda into the device's calendar (the first one that can be written), once each.
 */
public class MyAgendaCalendarSync extends AsyncTask<List<AgendaViewModel>, Void, Integer> {

    private static final String TAG = LogUtils.getTag(MyAgendaCalendarSync.class);
    /**
     * Returned in place of a count when no calendar can be written; -1 can never be a real count.
     */
    private static final int NO_CALENDAR = -1;

    /**
     * The application context, so the task holds no activity while it runs and can still show its
     * toast afterwards.
     */
    private final Context mContext = WelreTorApplication.getInstance();

    @Override
    protected Integer doInBackground(List<AgendaViewModel>... lists) {
        ContentResolver contentResolver = mContext.getContentResolver();
        long calendarId = findCalendarId(contentResolver);
        if (calendarId < 0) {
            return NO_CALENDAR;
        }
        Admin event = CloudConfigFileManager.getEventConfig(mContext);
        // The event's zone from the config, else the device's zone id; DTSTART and DTEND are
        // absolute epoch milliseconds, and the zone is stored alongside them.
        String timeZone = event != null && StringUtils.isNotEmpty(event.getTimeZone())
                ? event.getTimeZone() : TimeZone.getDefault().getID();
        int added = 0;
        for (AgendaViewModel agendaViewModel : lists[0]) {
            Item item = agendaViewModel.getItem();
            // Skips header rows (no item), undated sessions and ones already present, so running
            // the sync again adds no duplicates.
            if (item == null || item.getStartDate() == null || item.getEndDate() == null
                    || isInCalendar(contentResolver, calendarId, item)) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.TITLE, item.getName());
            values.put(CalendarContract.Events.EVENT_LOCATION, item.getLocation());
            values.put(CalendarContract.Events.DTSTART, item.getStartDate().getTime());
            values.put(CalendarContract.Events.DTEND, item.getEndDate().getTime());
            values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);
            // A failing insert is logged and does not stop the rest; only inserts that return a
            // uri are counted.
            try {
                if (contentResolver.insert(CalendarContract.Events.CONTENT_URI, values) != null) {
                    added++;
                }
            } catch (Exception e) {
                DDLog.e(TAG, e.getMessage(), e);
            }
        }
        return added;
    }

    @Override
    protected void onPostExecute(Integer added) {
        // added is unboxed here and compared with the -1 sentinel.
        if (added == NO_CALENDAR) {
            Toast.makeText(mContext, R.string.no_calendar_found, Toast.LENGTH_SHORT).show();
        } else {
            // added is passed both as the quantity that picks the plural form and as its format
            // argument.
            Toast.makeText(mContext, mContext.getResources().getQuantityString(R.plurals.sessions_synced, added, added),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private long findCalendarId(ContentResolver contentResolver) {
        Cursor cursor = null;
        try {
            // Calendars at contributor access or above can take new events; the rows are ordered
            // by _ID, so the lowest such id is chosen.
            cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID},
                    CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                    new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)},
                    CalendarContract.Calendars._ID);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            // Any query failure is logged and treated as having no calendar.
            DDLog.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return NO_CALENDAR;
    }

    private boolean isInCalendar(ContentResolver contentResolver, long calendarId, Item item) {
        Cursor cursor = null;
        try {
            // An event matches only on the same calendar, exact title and exact start in
            // milliseconds, so a session that was renamed or moved gets a new event.
            cursor = contentResolver.query(CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events._ID},
                    CalendarContract.Events.CALENDAR_ID + " = ? AND " + CalendarContract.Events.TITLE + " = ? AND "
                            + CalendarContract.Events.DTSTART + " = ?",
                    new String[]{String.valueOf(calendarId), item.getName(), String.valueOf(item.getStartDate().getTime())},
                    null);
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
            // On failure the session counts as absent, so it will be inserted.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
