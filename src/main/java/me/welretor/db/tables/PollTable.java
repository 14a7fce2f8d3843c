/*
 * Declares the poll columns and content URIs and builds raw SQL for the three poll lookups: by
 * poll id, by session item id, and global. Each query builder takes the caller's column list and
 * pastes it into the SELECT. Only the by-id and by-item queries carry a ? placeholder, so callers
 * must pass exactly one argument to them and none to the global query.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "poll" table: the polls of the event, global (no item id) or of a session. */
public class PollTable {

    public static final String POLL_ID = "poll_id";
    public static final String ITEM_ID = "poll_item_id";
    public static final String QUESTION = "poll_question";
    public static final String CHOICES = "poll_choices";
    public static final String ANSWER = "poll_answer";
    public static final String SORT_ORDER = "poll_sort_order";
    public static final String UPDATED = "poll_updated";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("poll").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.poll";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.poll";

    /**
     * Addresses the polls that belong to no session: base/poll/global.
     */
    public static final Uri GLOBAL_POLL_URI = CONTENT_URI.buildUpon().appendPath("global").build();

    public static Uri buildPollForId(String pollId) {
        return CONTENT_URI.buildUpon().appendPath(pollId).build();
    }

    /**
     * Adds the fixed segment "item" before the id, e.g. base/poll/item/5.
     */
    public static Uri buildPollForItemIdUri(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
    }

    /**
     * The columns string goes into the SQL text unchanged, so it must be a comma-separated list of
     * column names; the poll id is bound to the one ? placeholder.
     */
    public static String createPollByIdQuery(String columns) {
        return "SELECT distinct " + columns + " FROM poll WHERE poll_id = ?";
    }

    /**
     * The item id is bound to the ? placeholder; rows come back ordered by poll_sort_order.
     */
    public static String createPollByItemIdQuery(String columns) {
        return "SELECT distinct " + columns + " FROM poll WHERE poll_item_id = ? ORDER BY poll_sort_order";
    }

    /**
     * A poll counts as global when its item id is either NULL or the empty string, so both forms
     * of "no session" match.
     */
    public static String createGlobalPollQuery(String columns) {
        return "SELECT distinct " + columns + " FROM poll WHERE poll_item_id IS NULL OR poll_item_id = '' ORDER BY poll_sort_order";
    }
}
