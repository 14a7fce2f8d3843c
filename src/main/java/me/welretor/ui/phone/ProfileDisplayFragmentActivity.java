/*
 * Shows a user profile: createProfileActivityIntent turns the user id into a user-table URI string
 * stored under ARGS, and onCreatePane hands only that string to a new ProfileV2Fragment.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.db.tables.UserTable;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;

/**
 * Shows a user's profile (ProfileV2Fragment), for a profile link (RouteHelper's PROFILE route).
 */
public class ProfileDisplayFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createProfileActivityIntent(String userId, Context context) {
        Intent intent = new Intent(context, ProfileDisplayFragmentActivity.class);
        // The extra holds the URI built from the id, in string form, not the raw id.
        intent.putExtra(BaseFragment.ARGS, UserTable.buildGetByUserId(userId).toString());
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        Fragment fragment = new ProfileV2Fragment();
        // A fresh bundle carries ARGS alone, so no other extra of the intent reaches the fragment.
        Bundle args = new Bundle();
        args.putString(BaseFragment.ARGS, getIntent().getStringExtra(BaseFragment.ARGS));
        fragment.setArguments(args);
        return fragment;
    }
}
