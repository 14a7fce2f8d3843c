/*
 * Shows one session's speakers: createIntent stores the speaker ids, session id and title under
 * literal keys, and onCreatePane gives SpeakerListFragment a copy of all the extras as its
 * arguments.
 */
package me.welretor.ui.speaker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;

/**
 * Shows the speakers of one session.
 */
public class SpeakerListFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createIntent(Context context, ArrayList<String> speakerIds, String sessionId, String title) {
        Intent intent = new Intent(context, SpeakerListFragmentActivity.class);
        intent.putStringArrayListExtra("sessionSpeakerList", speakerIds);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("TITLE", title);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        Fragment fragment = new SpeakerListFragment();
        // Copying the extras gives the fragment its own bundle instead of the intent's.
        fragment.setArguments(new Bundle(getIntent().getExtras()));
        return fragment;
    }
}
