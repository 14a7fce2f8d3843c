/*
 * Receives ranging callbacks for beacons in range. For each beacon it queries the beacon messages
 * stored for that beacon's UUID, major and minor ids, and hands every returned row to showMessage.
 * showMessage writes has_seen 1 for that message id, then posts a notification whose tap opens the
 * message's route when one is set. The context passed to the constructor serves both the content
 * resolver and the notification service.
 */
package me.welretor.ibeacon;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.apache.commons.lang3.StringUtils;

import java.util.Collection;
import java.util.Locale;

import me.welretor.R;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.db.tables.BeaconMessagesTable;

/**
 * Shows the messages of the beacons in range that the user has not seen yet; each one once, as it is then marked seen.
 */
public class BeaconRangeNotifier implements RangeNotifier {

    /**
     * The column order here fixes the cursor indexes 0 to 3 read in didRangeBeaconsInRegion:
     * message id, title, message, route.
     */
    private static final String[] PROJECTION = {BeaconMessagesTable.BEACON_MESSAGE_ID, BeaconMessagesTable.TITLE,
            BeaconMessagesTable.MESSAGE, BeaconMessagesTable.ROUTE};

    /**
     * Used for the content resolver, the system notification service and building route intents.
     */
    private Context mContext;

    public BeaconRangeNotifier(Context context) {
        mContext = context;
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        // One query per beacon, so two beacons with messages both produce notifications in a
        // single callback.
        for (Beacon beacon : beacons) {
            // The UUID is upper-cased with Locale.US, so the lookup value does not depend on the
            // device locale or on the case the library prints; major and minor go in as decimal
            // strings.
            Uri uri = BeaconMessagesTable.CONTENT_URI.buildUpon()
                    .appendQueryParameter("beaconMessageUUId", beacon.getId1().toString().toUpperCase(Locale.US))
                    .appendQueryParameter("beaconMessageMajorId", beacon.getId2().toString())
                    .appendQueryParameter("beaconMessageMinorId", beacon.getId3().toString()).build();
            Cursor cursor = mContext.getContentResolver().query(uri, PROJECTION, null, null, null);
            // A null cursor means nothing could be queried for this beacon, so it is skipped and
            // the rest of the beacons are still handled.
            if (cursor == null) {
                continue;
            }
            // The finally block closes the cursor even if showMessage throws.
            try {
                while (cursor.moveToNext()) {
                    showMessage(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * The row is marked seen before the notification is built, so the seen update happens even if
     * building or posting the notification fails.
     */
    private void showMessage(String messageId, String title, String message, String route) {
        ContentValues seen = new ContentValues();
        seen.put("has_seen", 1);
        mContext.getContentResolver().update(BeaconMessagesTable.CONTENT_URI.buildUpon().appendPath("update_beacons").build(),
                seen, BeaconMessagesTable.BEACON_MESSAGE_ID + " = ?", new String[]{messageId});

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.notifications_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        // With a blank route the notification has no content intent, so tapping it only dismisses
        // it through setAutoCancel.
        if (StringUtils.isNotBlank(route)) {
            Intent intent = RouteHelper.getIntentFromRoute(route, mContext, null);
            // The request code and the notification id are both messageId.hashCode(). A second
            // notification for the same message therefore replaces the first, and
            // FLAG_CANCEL_CURRENT replaces its pending intent.
            builder.setContentIntent(PendingIntent.getActivity(mContext, messageId.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT));
        }
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(messageId.hashCode(), builder.build());
    }
}
