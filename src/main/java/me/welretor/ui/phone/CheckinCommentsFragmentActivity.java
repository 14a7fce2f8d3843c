/*
 * Builds the intent for a check-in's comments screen and, on creation, hands all of that intent's
 * extras to a new CheckinCommentsFragment as its arguments, so the keys set in createIntent are
 * the ones the fragment reads back.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.CheckinCommentsFragment;

/**
 * Hosts {@link CheckinCommentsFragment}: the comments of the check-in (activity) of "checkinId".
 */
public class CheckinCommentsFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    /**
     * Stores checkinId and notify under the fragment's own key constants.
     */
    public static Intent createIntent(Context context, String checkin, String checkinId, String commentId, boolean notify) {
        Intent intent = new Intent(context, CheckinCommentsFragmentActivity.class);
        intent.putExtra(CheckinCommentsFragment.CHECKIN_ID, checkinId);
        intent.putExtra(CheckinCommentsFragment.NOTIFY, notify);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        Fragment fragment = new CheckinCommentsFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
