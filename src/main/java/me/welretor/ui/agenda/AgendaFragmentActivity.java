/*
 * Supplies the agenda screen's pane to the navigation-drawer base activity: a MainAgendaFragment
 * whose arguments are the launching intent's extras. createIntent builds that intent, storing the
 * list id, title and parent id under the keys the agenda fragments read back.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;

public class AgendaFragmentActivity extends BaseNavigationDrawerFragmentActivity{

	/*
	 * Overriding this method so when activity is created Agenda Main Fragment is added . 
	 */
	@Override
	protected Fragment onCreatePane( ) {
		MainAgendaFragment mainAgendaFragment = new MainAgendaFragment();
        Bundle arguments = getIntent().getExtras();
        mainAgendaFragment.setArguments(arguments);
		return mainAgendaFragment;
	}



	public static Intent createIntent(Context context, String listId, String parent_id, String title) {
        Intent intent = new Intent(context, AgendaFragmentActivity.class);
        // "ARGS" holds the list id, "TITLE" the screen title and "parent_id" the value
        // AgendaViewFragment reads as PARENT_ID.
        intent.putExtra("ARGS", listId);
        intent.putExtra("TITLE", title);
        intent.putExtra("parent_id", parent_id);
        return intent;
    }
	

}
