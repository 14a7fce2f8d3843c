package me.welretor.ibeacon;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/* SKELETON: to be filled by its owner */
public class ShowupAndShowItemActionActivity extends FragmentActivity {
    public static Intent createIntent(Context context, String showupId) {
        return new Intent(context, ShowupAndShowItemActionActivity.class);
    }
}
