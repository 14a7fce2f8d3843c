package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/* SKELETON: to be filled by its owner */
public class LeaderboardActivity extends FragmentActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, LeaderboardActivity.class);
    }
}
