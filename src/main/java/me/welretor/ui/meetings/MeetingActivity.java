package me.welretor.ui.meetings;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;

/**
 * The user's meetings ({@link MeetingListFragment}); a meeting and its decline or cancel screens open over the list.
 */
public class MeetingActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root_container, MeetingListFragment.createInstance())
                    .commit();
        }
    }

    /**
     * Back to the list from the screens opened over it (a meeting answered or canceled there).
     */
    public void onFragmentReturn() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setActionBarTitle(R.string.meetings_title);
    }
}
