/*
 * Turns an alarm broadcast into a session reminder. It reads the item id, name and start time from
 * the extras, formats that time in the event's time zone, and posts a notification that opens the
 * item's details. The item id's hash is both the notification id and the PendingIntent request
 * code, so a later alarm for the same item replaces the earlier notification and its intent.
 */
package me.welretor.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import me.welretor.R;
import me.welretor.model.Admin;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows the reminder of a bookmarked session when the alarm set by {@link AgendaAlarmService} goes off.
 */
public class AgendaAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String itemId = intent.getStringExtra("itemId");
        String itemName = intent.getStringExtra("itemName");
        // The start time is in epoch milliseconds, as Date and setWhen take it; if the extra is
        // missing it is 0.
        long time = intent.getLongExtra("time", 0);
        // Without an item id neither the details intent nor the notification id can be built, so
        // the broadcast is dropped.
        if (itemId == null) {
            return;
        }

        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        Admin event = CloudConfigFileManager.getEventConfig(context);
        // With no event config, or no zone in it, the device's zone is kept; an unknown zone id
        // makes TimeZone fall back to GMT.
        if (event != null && StringUtils.isNotEmpty(event.getTimeZone())) {
            timeFormat.setTimeZone(TimeZone.getTimeZone(event.getTimeZone()));
        }
        String text = context.getString(R.string.session_reminder_text, timeFormat.format(new Date(time)));

        Intent detailsIntent = ItemDetailsFragmentActivity.createItemDetailsIntent(itemId, context);
        // Auto-cancel removes the notification once it is tapped. FLAG_UPDATE_CURRENT puts this
        // intent's extras into an earlier pending intent that has the same request code.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(itemName)
                .setContentText(text)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.bookmark_white)
                .setColor(UIUtils.getPrimaryColor(context))
                .setWhen(time)
                .setContentIntent(PendingIntent.getActivity(context, itemId.hashCode(), detailsIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying again with the same id replaces the shown notification instead of adding a
        // second one.
        notificationManager.notify(itemId.hashCode(), builder.build());
    }
}
