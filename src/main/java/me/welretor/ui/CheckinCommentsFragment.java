package me.welretor.ui;

import android.support.v4.app.Fragment;
import android.content.Context;
import android.content.Intent;

/* SKELETON: to be filled by its owner */
public class CheckinCommentsFragment extends Fragment {
    public static Intent createIntent(Context context, String checkinId, String commentId, boolean notify, int notificationId) {
        return new Intent();
    }
}
