package me.welretor.ui.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.welretor.WelreTorApplication;

/**
 * Tells its listener whether the device is online each time the connectivity changes (registered for
 * ConnectivityManager.CONNECTIVITY_ACTION, a sticky broadcast: the current state comes at once).
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkChangeEventListener {
        void onReceive(boolean isConnected);
    }

    private final NetworkChangeEventListener mListener;

    public NetworkStateReceiver(NetworkChangeEventListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.onReceive(WelreTorApplication.getInstance().getConnectivityManager().isOnline(context));
    }
}
