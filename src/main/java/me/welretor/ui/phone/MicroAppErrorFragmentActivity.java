package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/* SKELETON: to be filled by its owner */
public class MicroAppErrorFragmentActivity extends FragmentActivity {
    public static Intent createIntent(Context context, String route) {
        return new Intent(context, MicroAppErrorFragmentActivity.class);
    }
}
