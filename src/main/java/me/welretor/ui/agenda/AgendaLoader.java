/*
 * Builds agenda rows on the loader's background thread: either one day of a list through loadDay,
 * or the sessions of a given id list. A second query then counts micro-sessions for every loaded
 * id, and each item becomes an AgendaViewModel with its count, with day headers added for the My
 * Agenda loader id. mHasMicrosessions is set as a side effect of each load, so callers read
 * isHasMicrosessions only after a load has finished.
 */
package me.welretor.ui.agenda;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import me.welretor.db.tables.ItemTable;
import me.welretor.model.Item;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.ContentObservingLoader;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads the rows of an agenda list: the sessions of one day of a list (with their micro-session counts),
 * or the sessions of a list of ids (My Agenda and recommended sessions).
 */
public class AgendaLoader extends ContentObservingLoader<List<AgendaViewModel>> {

    private static final String TAG = LogUtils.getTag(AgendaLoader.class);

    /** Loader id of My Agenda: its rows are grouped under a header per day. */
    public static final int MY_AGENDA_LOADER_ID = 131;

    /**
     * Undated rows sort last (the case yields 1 for them, 0 otherwise), then by start, end and
     * name in the localized collation; the day headers rely on this, since a header is added only
     * when the day differs from the previous row's.
     */
    public static final String SORT_ORDER = "case when start_date is  null then 1 else 0 end , start_date , end_date , items.name COLLATE LOCALIZED";

    /**
     * A fixed 24 hours in milliseconds, used to derive the inclusive end of a day.
     */
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    /**
     * Set only by the id constructor and copied there, so later changes to the caller's list do
     * not change the query; null when the date constructor is used.
     */
    private List<String> mItemIds;
    private Date mDate;
    private String mListId;
    private String mParentId;
    private String mTimeZone;
    private final int mLoaderId;
    /**
     * Written by every loadInBackground run; false until a load finds at least one micro-session.
     */
    private boolean mHasMicrosessions;

    public AgendaLoader(Context context, List<String> itemIds, int loaderId) {
        super(context, ItemTable.CONTENT_URI);
        // A null id list becomes an empty one, which loads no rows.
        mItemIds = itemIds != null ? new ArrayList<>(itemIds) : new ArrayList<String>();
        mLoaderId = loaderId;
    }

    public AgendaLoader(Context context, Date date, String listId, String parentId, String timeZone, int loaderId) {
        super(context, ItemTable.CONTENT_URI);
        mDate = date;
        mListId = listId;
        mParentId = parentId;
        mTimeZone = timeZone;
        mLoaderId = loaderId;
    }

    public boolean isHasMicrosessions() {
        return mHasMicrosessions;
    }

    @Override
    public List<AgendaViewModel> loadInBackground() {
        ContentResolver contentResolver = getContext().getContentResolver();
        List<Item> items;
        // The date constructor leaves mItemIds null, so it always takes the loadDay path; an empty
        // id list returns no rows without querying.
        if (mDate != null || mItemIds == null) {
            items = loadDay(contentResolver);
        } else if (mItemIds.isEmpty()) {
            items = new ArrayList<>();
        } else {
            items = queryItems(contentResolver, ItemTable.buildAgendaItemListUri(mItemIds));
        }

        Map<String, Integer> microSessionCounts = loadMicroSessionCounts(contentResolver, items);
        // True when at least one loaded item has a positive micro-session count, because only
        // positive counts reach the map.
        mHasMicrosessions = !microSessionCounts.isEmpty();

        List<AgendaViewModel> agendaViewModels = new ArrayList<>();
        String lastDay = null;
        // Formats headers in the device locale but in the event's time zone, so a session at 23:30
        // event time stays under its own day even when the device is in another zone.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());
        dayFormat.setTimeZone(getTimeZone());
        for (Item item : items) {
            // Only the My Agenda loader gets headers; undated items get none and, sorting last,
            // fall under the last dated header.
            if (mLoaderId == MY_AGENDA_LOADER_ID && item.getStartDate() != null) {
                String day = dayFormat.format(item.getStartDate());
                if (!day.equals(lastDay)) {
                    agendaViewModels.add(new AgendaViewModel(day));
                    lastDay = day;
                }
            }
            AgendaViewModel agendaViewModel = new AgendaViewModel(item);
            // Items missing from the counts map get 0.
            Integer count = microSessionCounts.get(item.getId());
            agendaViewModel.microSessionsCount = count != null ? count : 0;
            agendaViewModels.add(agendaViewModel);
        }
        return agendaViewModels;
    }

    /**
     * The sessions of the list that start on mDate in the event's time zone; the micro-sessions of mParentId
     * when it is set, else only the sessions that are not micro-sessions.
     */
    private List<Item> loadDay(ContentResolver contentResolver) {
        // With a null date, start and end are passed to buildAgendaUri as 0.
        long start = 0;
        long end = 0;
        if (mDate != null) {
            start = getDayStart(mDate, getTimeZone());
            // Inclusive end of the day: a start of 00:00:00.000 gives an end of 23:59:59.999,
            // 86,399,999 ms later.
            end = start + ONE_DAY - 1;
        }
        Uri uri = ItemTable.buildAgendaUri(mListId, start, end);
        if (StringUtils.isNotEmpty(mParentId)) {
            uri = uri.buildUpon().appendQueryParameter("parent_id", mParentId).build();
        }
        List<Item> items = queryItems(contentResolver, uri);
        // Without a parent filter, rows that have a parent id are micro-sessions and are dropped,
        // so the day list keeps only top-level sessions.
        if (StringUtils.isEmpty(mParentId)) {
            List<Item> microSessions = new ArrayList<>();
            for (Item item : items) {
                if (StringUtils.isNotEmpty(item.getParentItemId())) {
                    microSessions.add(item);
                }
            }
            items.removeAll(microSessions);
        }
        return items;
    }

    private List<Item> queryItems(ContentResolver contentResolver, Uri uri) {
        List<Item> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Any failure is logged and the items read so far are returned (possibly none), so a
            // bad query never throws out of the loader.
            cursor = contentResolver.query(uri, UtilCursor.IAgendaQuery.PROJECTION, null, null, SORT_ORDER);
            while (cursor != null && cursor.moveToNext()) {
                items.add(new Item(cursor, true));
            }
        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * One query covers all loaded ids; its two columns are read by index, 0 as the parent id and 1
     * as the count.
     */
    private Map<String, Integer> loadMicroSessionCounts(ContentResolver contentResolver, List<Item> items) {
        Map<String, Integer> counts = new HashMap<>();
        if (items.isEmpty()) {
            return counts;
        }
        List<String> ids = new ArrayList<>();
        for (Item item : items) {
            ids.add(item.getId());
        }
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ItemTable.buildMicroSessionCountByItemIdsUri(ids),
                    new String[]{"parent_id", "count(*)"}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // Zero counts are skipped so that an empty map means no loaded item has
                // micro-sessions.
                if (cursor.getInt(1) > 0) {
                    counts.put(cursor.getString(0), cursor.getInt(1));
                }
            }
        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return counts;
    }

    private TimeZone getTimeZone() {
        // A null or empty zone id falls back to the device zone; TimeZone.getTimeZone returns GMT
        // for an id it does not know.
        return StringUtils.isEmpty(mTimeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(mTimeZone);
    }

    /**
     * Midnight, in the given time zone, of the calendar day that date names (date is a day parsed in the
     * device's time zone).
     */
    static long getDayStart(Date date, TimeZone timeZone) {
        // Reads year, month and day in the device zone, then rebuilds that date at midnight in the
        // event zone; for example, 5 March 00:00 on the device with an event zone of UTC+2 gives 5
        // March 00:00 UTC+2, which is 4 March 22:00 UTC.
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar start = Calendar.getInstance(timeZone);
        // clear() zeroes the hour, minute, second and millisecond, which set(year, month, day)
        // would otherwise keep from the current time.
        start.clear();
        start.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        return start.getTimeInMillis();
    }
}
