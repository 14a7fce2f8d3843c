/*
 * Shows one poll: createIntent stores the poll id under ARGS, and onCreatePane hands all extras to
 * a new PollFragment, which reads the id back under that key.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;

/**
 * Shows one poll.
 */
public class PollFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createIntent(Context context, String pollId) {
        return new Intent(context, PollFragmentActivity.class).putExtra(BaseFragment.ARGS, pollId);
    }

    @Override
    protected Fragment onCreatePane() {
        Fragment fragment = new PollFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
