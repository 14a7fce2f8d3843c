/*
 * Writes a meeting into the meeting table of the DataBaseHelper database: its id, the getTime()
 * values of its start and end, and the whole model serialized by Gson into meeting_data.
 */
package me.welretor.db.dao;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;

import me.welretor.model.MeetingModel;

/**
 * Keeps the user's meetings in the "meeting" table (the meeting as JSON, by id).
 */
public class MeetingDAO {

    public void insertOrUpdateMeeting(Context context, MeetingModel meeting) {
        ContentValues values = new ContentValues();
        values.put("meeting_id", meeting.getMeetingID());
        // With no time object, the start and end columns are left out of the values entirely.
        if (meeting.getTime() != null) {
            // A missing start or end is stored as an explicit null.
            values.put("meeting_start", meeting.getTime().getStartTime() == null ? null : meeting.getTime().getStartTime().getTime());
            values.put("meeting_end", meeting.getTime().getEndTime() == null ? null : meeting.getTime().getEndTime().getTime());
        }
        values.put("meeting_data", new Gson().toJson(meeting));
        DataBaseHelper.getInstance(context).getWritableDatabase().insert("meeting", null, values);
    }
}
