/*
 * Opens an item's details and picks the pane by the item's list type: an item of an exhibitors
 * list gets ExhibitorDetailsFragment, and any other item gets SessionDetailsFragment, each given
 * all the intent extras. Every factory method stores the item id under "ARGS" and may add a feed
 * post id or a notification type. When a notification type is present, onCreate records one metric
 * on the first start.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.ListType;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.agenda.details.SessionDetailsFragment;
import me.welretor.ui.exhibitor.details.ExhibitorDetailsFragment;

/**
 * Shows one item (a session, an exhibitor, a speaker...) in the item details tabs (ARGS: the item id).
 */
public class ItemDetailsFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    /**
     * Extra keys that the overloads add on top of the "ARGS" item id.
     */
    public static final String ACTIVITY_ID = "activityId";
    public static final String NOTIFICATION_TYPE = "notificationType";

    public static Intent createItemDetailsIntent(String itemId, Context context) {
        Intent intent = new Intent(context, ItemDetailsFragmentActivity.class);
        intent.putExtra("ARGS", itemId);
        return intent;
    }

    /**
     * @param activityId the activity feed post that led to the item, if any
     */
    public static Intent createItemDetailsIntent(String itemId, Context context, String activityId) {
        return createItemDetailsIntent(itemId, context).putExtra(ACTIVITY_ID, activityId);
    }

    /**
     * For a notification about the item: opening it is tracked with the notification's type.
     */
    public static Intent createItemDetailsIntentWithNotificationTracking(String itemId, Context context, int notificationType) {
        return createItemDetailsIntent(itemId, context).putExtra(NOTIFICATION_TYPE, notificationType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking savedInstanceState stops a recreation, such as after rotation, from tracking
        // the same notification open twice; a missing type would read as 0.
        if (savedInstanceState == null && getIntent().hasExtra(NOTIFICATION_TYPE)) {
            MetricBuilder.create().setMetricType("action").setIdentifier("notification")
                    .addMetadata("ItemId", getIntent().getStringExtra("ARGS"))
                    .addMetadata("Type", getIntent().getIntExtra(NOTIFICATION_TYPE, 0))
                    .track();
        }
    }

    @Override
    protected Fragment onCreatePane() {
        if (isExhibitor(getIntent().getStringExtra("ARGS"))) {
            return ExhibitorDetailsFragment.createInstance(getIntent().getExtras());
        }
        return SessionDetailsFragment.createInstance(getIntent().getExtras());
    }

    /** Whether the item belongs to an exhibitors list. */
    private boolean isExhibitor(String itemId) {
        // Runs the list-type query synchronously; the first column of the first row is taken as
        // the list type's ordinal.
        Cursor cursor = getContentResolver().query(ItemTable.buildItemListTypeUri(itemId), null, null, null, null);
        try {
            // No cursor or no row counts as not an exhibitor, so the item falls through to the
            // session details; a row holding EXHIBITORS.ordinal() returns true.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) == ListType.EXHIBITORS.ordinal();
        } finally {
            // The cursor is closed in finally whichever way the check returns.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
