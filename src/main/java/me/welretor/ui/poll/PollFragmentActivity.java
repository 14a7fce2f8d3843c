package me.welretor.ui.poll;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/* SKELETON: to be filled by its owner */
public class PollFragmentActivity extends FragmentActivity {
    public static Intent createIntent(Context context, String pollId) {
        return new Intent(context, PollFragmentActivity.class);
    }
}
