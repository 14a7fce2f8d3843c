package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import me.welretor.model.ListConfig;

/* SKELETON: to be filled by its owner */
public class ItemsWithDescriptionFragmentActivity extends FragmentActivity {
    public static Intent createIntent(Context context, ListConfig listConfig, String title) {
        return new Intent(context, ItemsWithDescriptionFragmentActivity.class);
    }
}
