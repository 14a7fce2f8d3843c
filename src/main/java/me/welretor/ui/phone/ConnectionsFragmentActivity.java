package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/* SKELETON: to be filled by its owner */
public class ConnectionsFragmentActivity extends FragmentActivity {
    public static Intent createConnectionsActivityIntent(String userId, Context context) {
        return new Intent(context, ConnectionsFragmentActivity.class);
    }
}
