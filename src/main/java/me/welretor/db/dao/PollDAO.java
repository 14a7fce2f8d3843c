/*
 * Caches one poll through the content resolver. A disabled poll is deleted and any other poll is
 * inserted, and then the URI that observers of that poll watch is notified.
 */
package me.welretor.db.dao;

import android.content.ContentResolver;
import android.content.Context;

import me.welretor.db.tables.PollTable;
import me.welretor.model.BaseModel;
import me.welretor.model.Poll;

import org.apache.commons.lang3.StringUtils;

/**
 * Stores polls, global or of a session.
 */
public class PollDAO extends BaseDao {

    @Override
    public String type() {
        return "Poll";
    }

    @Override
    public void cache(Context context, BaseModel data, Object... params) throws Exception {
        Poll poll = (Poll) data;
        ContentResolver resolver = context.getContentResolver();
        if (poll.isDisabled()) {
            resolver.delete(PollTable.buildPollForId(poll.getId()), null, null);
        } else {
            resolver.insert(PollTable.buildPollForId(poll.getId()), poll.getContentValues());
        }
        // A poll with a non-empty item id belongs to that session and notifies its item URI. A
        // null or empty item id means a global poll.
        resolver.notifyChange(StringUtils.isNotEmpty(poll.getItemId()) ? PollTable.buildPollForItemIdUri(poll.getItemId())
                : PollTable.GLOBAL_POLL_URI, null);
    }
}
