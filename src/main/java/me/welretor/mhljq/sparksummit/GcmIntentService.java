package me.welretor.mhljq.sparksummit;

import android.app.IntentService;
import android.content.Intent;

/* SKELETON: to be filled by its owner */
public class GcmIntentService extends IntentService {
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
