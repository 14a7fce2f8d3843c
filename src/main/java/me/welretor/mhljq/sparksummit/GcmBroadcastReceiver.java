package me.welretor.mhljq.sparksummit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a
 * partial wake lock for your app. It passes off the work of processing the GCM
 * message to {@code GcmIntentService}, while ensuring that the device does not go
 * back into the sleep mode during the process.
 *
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
  
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("GcmIntentService", "Onreceive");
    // Targets GcmIntentService in this app's own package explicitly, so the incoming GCM intent,
    // with its extras, is delivered to that service and no other.
    ComponentName comp = new ComponentName(context.getPackageName(),
        GcmIntentService.class.getName());
    
    Log.d("GcmIntentService", context.getPackageName());
    // Start the service, keeping the device awake while it is launching.
    startWakefulService(context, (intent.setComponent(comp)));
    // Reports success back to the sender of the ordered broadcast.
    setResultCode(Activity.RESULT_OK);
  }
}
