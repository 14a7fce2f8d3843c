package me.welretor.mhljq.sparksummit;

import android.app.IntentService;
import android.content.Intent;

import me.welretor.ui.util.PushNotificationHelper;

/**
 * Handles a GCM message handed on by {@link GcmBroadcastReceiver}: its "payload" (JSON) becomes a notification or
 * an action through {@link PushNotificationHelper}; then the receiver's wake lock is released.
 */
public class GcmIntentService extends IntentService {

    public static final String PAYLOAD = "payload";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String payload = intent.getStringExtra(PAYLOAD);
            if (payload != null) {
                new PushNotificationHelper(this, payload).showNotification();
            }
        } finally {
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
