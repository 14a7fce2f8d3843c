/*
 * Opens the agenda screen for one topic: createIntent stores the topic id in the extras, and
 * onCreatePane passes it to a MainAgendaFragment as that fragment's "ARGS" argument.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.ui.agenda.MainAgendaFragment;

public class AgendaListFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public final static String TOPIC_ID = "topicId";

    public static Intent createIntent(Context context, String topicId) {
        Intent intent = new Intent(context, AgendaListFragmentActivity.class);
        intent.putExtra(TOPIC_ID, topicId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {

        Fragment mainAgendaFragment = new MainAgendaFragment();
        Bundle args = new Bundle();
        // Expects the launch intent to carry extras, as createIntent provides.
        String topicId = getIntent().getExtras().getString(TOPIC_ID);
        args.putString("ARGS", topicId);
        mainAgendaFragment.setArguments(args);

        return mainAgendaFragment;
    }

}
