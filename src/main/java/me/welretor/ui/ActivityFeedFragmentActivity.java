package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import me.welretor.db.tables.ActivityGroupTable;

/**
 * Shows an activity feed: everyone's, or the feed of the user, item or hashtag URI given as ARGS.
 */
public class ActivityFeedFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createIntent(Context context) {
        return createIntent(context, ActivityGroupTable.CONTENT_URI);
    }

    public static Intent createIntent(Context context, Uri feedUri) {
        Intent intent = new Intent(context, ActivityFeedFragmentActivity.class);
        intent.putExtra(BaseFragment.ARGS, feedUri.toString());
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        Fragment fragment = new ActivityFeedFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
