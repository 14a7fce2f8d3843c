/*
 * Holds a beacon message read from the event API and copies each field into a ContentValues row of
 * the beacon messages table, using the inherited id as the message id. The beacon's uuid, major
 * and minor ids and the start and end times are strings here and go into the row unchanged.
 */
package me.welretor.model;

import android.content.ContentValues;

import me.welretor.db.tables.BeaconMessagesTable;

/**
 * A message shown when the user comes near a beacon (its uuid, major and minor id), within a
 * time window.
 */
public class BeaconMessage extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String beaconId;

    private String majorId;

    private String minorId;

    private String startTime;

    private String endTime;

    private String title;

    private String message;

    private String route;

    public ContentValues getContentValues() {
        // The update date is not among the columns written, unlike Booth and File.
        ContentValues cv = new ContentValues();
        cv.put(BeaconMessagesTable.BEACON_MESSAGE_ID, id);
        cv.put(BeaconMessagesTable.BEACON_ID, beaconId);
        cv.put(BeaconMessagesTable.MAJOR_ID, majorId);
        cv.put(BeaconMessagesTable.MINOR_ID, minorId);
        cv.put(BeaconMessagesTable.START_TIME, startTime);
        cv.put(BeaconMessagesTable.END_TIME, endTime);
        cv.put(BeaconMessagesTable.TITLE, title);
        cv.put(BeaconMessagesTable.MESSAGE, message);
        cv.put(BeaconMessagesTable.ROUTE, route);
        return cv;
    }
}
