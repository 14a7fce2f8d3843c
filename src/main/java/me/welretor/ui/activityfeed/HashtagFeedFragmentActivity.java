/*
 * Reuses the activity feed screen to show one hashtag's feed.
 */
package me.welretor.ui.activityfeed;

import android.content.Context;
import android.content.Intent;

import me.welretor.db.tables.HashtagTable;
import me.welretor.ui.ActivityFeedFragmentActivity;

/**
 * The activity feed of one hashtag.
 */
public class HashtagFeedFragmentActivity extends ActivityFeedFragmentActivity {

    public static Intent createIntent(Context context, String hashtag) {
        Intent intent = ActivityFeedFragmentActivity.createIntent(context, HashtagTable.buildHashtagUri(hashtag));
        // Keeps the extras set by the parent's createIntent, including the hashtag URI, but sends
        // the intent to this subclass.
        intent.setClass(context, HashtagFeedFragmentActivity.class);
        return intent;
    }
}
