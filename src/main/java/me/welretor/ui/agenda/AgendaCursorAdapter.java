/*
 * Turns agenda items into list rows. As a CursorAdapter it builds an Item from each cursor row and
 * fills the shared row layout, and its static newView and bindView let other lists reuse the same
 * row for an Item they already hold. Each row shows the title, the period in the event's time
 * zone, the location, a waitlist flag and a bookmark button. tearDown detaches and closes the
 * cursor when the screen stops.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.Admin;
import me.welretor.model.Item;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Simple agenda rows (title, time, location, bookmark) for a cursor of agenda items, or for single items.
 */
public class AgendaCursorAdapter extends CursorAdapter {

    /**
     * Fixed for the adapter's life; decides whether every cursor-bound row shows its bookmark
     * button.
     */
    private final boolean mShowAddToMyAgenda;
    /**
     * Handed to each row's bookmark button; the public static bindView passes null in its place.
     */
    private final Drawable mBookmarkDrawable;

    public AgendaCursorAdapter(Context context, Cursor cursor, int flags, boolean showAddToMyAgenda, Drawable bookmarkDrawable) {
        super(context, cursor, flags);
        mShowAddToMyAgenda = showAddToMyAgenda;
        mBookmarkDrawable = bookmarkDrawable;
    }

    public static View newView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.agenda_list_item, parent, false);
    }

    public static void bindView(Context context, View view, Item item, boolean showBookmark) {
        bindView(context, view, item, showBookmark, null);
    }

    /**
     * The row layout must contain every looked-up id except meeting_header, or the first setText
     * or setVisibility on a missing view throws; meeting_header is optional and hidden whenever it
     * is present.
     */
    private static void bindView(Context context, View view, Item item, boolean showBookmark, Drawable bookmarkDrawable) {
        TextView title = (TextView) view.findViewById(R.id.agenda_list_item_title_text);
        TextView time = (TextView) view.findViewById(R.id.agenda_list_item_time_text);
        TextView location = (TextView) view.findViewById(R.id.agenda_list_item_location_text);
        TextView waitlist = (TextView) view.findViewById(R.id.agenda_list_item_waitlist_text);
        BookmarkButton bookmarkButton = (BookmarkButton) view.findViewById(R.id.agenda_list_bookmark_button);
        View meetingHeader = view.findViewById(R.id.meeting_header);
        if (meetingHeader != null) {
            meetingHeader.setVisibility(View.GONE);
        }

        title.setText(item.getName());
        // The period is shown only when both dates exist; with no event config, DateUtils receives
        // a null time zone.
        if (item.getStartDate() != null && item.getEndDate() != null) {
            Admin event = CloudConfigFileManager.getEventConfig(context);
            time.setText(DateUtils.getPeriod(item.getStartDate(), item.getEndDate(), event != null ? event.getTimeZone() : null));
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        location.setText(item.getLocation());
        location.setVisibility(StringUtils.isBlank(item.getLocation()) ? View.GONE : View.VISIBLE);
        // The waitlist state comes from the user context cache, not from the cursor, so it matches
        // the user's current state.
        waitlist.setVisibility(UserContextCacheImpl.getInstance().isWaitlisted(item.getId()) ? View.VISIBLE : View.GONE);
        bookmarkButton.setData(item, bookmarkDrawable);
        bookmarkButton.setVisibility(showBookmark ? View.VISIBLE : View.GONE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return newView(context, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A fresh Item is built for every bind, with the same true flag that AgendaLoader uses
        // when it reads agenda cursors.
        bindView(context, view, new Item(cursor, true), mShowAddToMyAgenda, mBookmarkDrawable);
    }

    /**
     * Releases the cursor when the screen stops.
     */
    public void tearDown() {
        // swapCursor(null) hands back the previous cursor without closing it, so it is closed
        // here; the isClosed check avoids closing it twice.
        Cursor old = swapCursor(null);
        if (old != null && !old.isClosed()) {
            old.close();
        }
    }
}
