/*
 * Shows a feed group's latest post in the author, notes and time views found by id in this layout,
 * and on a click starts the screen that post points to. setActivityGroup and onActivityItemClicked
 * both take the post from getLatestPost, which treats the first entry of the group's activities as
 * the latest. A null or empty list gives no post: the notes are cleared, the time is hidden and a
 * click does nothing. A click prefers a non-blank item id (item details) over a non-blank source
 * user id (that user's feed), and starts nothing when both are blank.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.db.tables.UserTable;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * The card of a feed group: the author, text and time of its latest post. A tap opens what the post names: the
 * item it is tagged with, or else the feed of its author.
 */
public class ActivityInfoClickListener extends LinearLayout {

    public ActivityInfoClickListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The author name comes from the caller, not from the post, so it is set even when the group
     * has no post.
     */
    public void setActivityGroup(ActivityFeedGroup group, String authorName) {
        ActivityFeedItem post = getLatestPost(group);
        ((TextView) findViewById(R.id.activity_info_author)).setText(authorName);
        ((TextView) findViewById(R.id.activity_info_notes)).setText(post == null ? null : post.getNotes());
        TextView time = (TextView) findViewById(R.id.activity_info_time);
        // Without a post or a creation date the time view is hidden, so no time from an earlier
        // call stays visible.
        if (post != null && post.getCreated() != null) {
            // The one-argument form measures against the current time, giving texts such as "5
            // minutes ago".
            time.setText(DateUtils.getRelativeTimeSpanString(post.getCreated().getTime()));
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
    }

    public void onActivityItemClicked(ActivityFeedGroup group) {
        ActivityFeedItem post = getLatestPost(group);
        if (post == null) {
            return;
        }
        Intent intent;
        // isNotBlank rejects null, "" and whitespace-only ids alike, so such an item id falls
        // through to the author check.
        if (StringUtils.isNotBlank(post.getItemId())) {
            intent = ItemDetailsFragmentActivity.createItemDetailsIntent(post.getItemId(), getContext());
        } else if (StringUtils.isNotBlank(post.getSourceUserId())) {
            intent = ActivityFeedFragmentActivity.createIntent(getContext(), UserTable.buildGetByUserId(post.getSourceUserId()));
        } else {
            return;
        }
        getContext().startActivity(intent);
    }

    private static ActivityFeedItem getLatestPost(ActivityFeedGroup group) {
        List<ActivityFeedItem> posts = group.getActivities();
        // Index 0 is taken as the latest; the order is the one the group's list already has.
        return posts == null || posts.isEmpty() ? null : posts.get(0);
    }
}
