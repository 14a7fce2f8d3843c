/*
 * Starts the meeting request flow for an exhibitor. The intent factory packs the staff list,
 * exhibitor item id, booth, exhibitor name and calling screen into extras. onCreate shows
 * RequestMeetingTimeFragment with all those extras, and trackViewMetrics reports views tagged with
 * the exhibitor item id and calling screen from the same intent.
 */
package me.welretor.ui.requestmeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.User;

/**
 * Requests a meeting with one of the given people (an exhibitor's booth staff): a free time
 * ({@link RequestMeetingTimeFragment}), then the invite ({@link RequestMeetingConfirmationFragment}).
 */
public class RequestMeetingActivity extends BaseFragmentActivity {

    public enum CALLING_ACTIVITY {
        EXHIBITOR_PROFILE
    }

    /**
     * Package-private extra keys, visible to the other classes of this package.
     */
    static final String STAFF = "staff";
    static final String EXHIBITOR_ITEM_ID = "exhibitorItemId";
    static final String BOOTH = "booth";
    static final String EXHIBITOR_NAME = "exhibitorName";
    static final String CALLING = "callingActivity";

    /**
     * @param user the person to meet, or null to pick one of the booth staff
     */
    public static Intent createRequestMeetingActivityIntent(Context context, User user, String exhibitorItemId,
                                                            String boothIdentifier, List<User> boothStaff,
                                                            String exhibitorName, CALLING_ACTIVITY callingActivity) {
        // A given user wins over boothStaff: with a user the list holds only that user, otherwise
        // all the booth staff, and with both null it is empty rather than null.
        ArrayList<User> staff = new ArrayList<>();
        if (user != null) {
            staff.add(user);
        } else if (boothStaff != null) {
            staff.addAll(boothStaff);
        }
        Intent intent = new Intent(context, RequestMeetingActivity.class);
        intent.putExtra(STAFF, staff);
        intent.putExtra(EXHIBITOR_ITEM_ID, exhibitorItemId);
        intent.putExtra(BOOTH, boothIdentifier);
        intent.putExtra(EXHIBITOR_NAME, exhibitorName);
        intent.putExtra(CALLING, callingActivity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Adding the first fragment only on a fresh start keeps a recreated activity from stacking
        // a second copy over the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root_container, RequestMeetingTimeFragment.createInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    public void trackViewMetrics(String view) {
        // The calling screen is stored as an enum, so From is its name, such as EXHIBITOR_PROFILE,
        // or "null" when the extra is absent.
        MetricBuilder.create("view", view)
                .addMetadata("ItemId", getIntent().getStringExtra(EXHIBITOR_ITEM_ID))
                .addMetadata("From", String.valueOf(getIntent().getSerializableExtra(CALLING)))
                .track();
    }
}
