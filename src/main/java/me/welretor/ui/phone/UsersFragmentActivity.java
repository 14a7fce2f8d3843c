package me.welretor.ui.phone;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.StateManager;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.PeopleMatchingFragment;
import me.welretor.ui.itemlists.CUsersListFragment;

/**
 * The attendee list. It is also the app's searchable activity for users: a search (ACTION_SEARCH, with the
 * search base URI under "URI" in its app data) shows the users found for the query.
 */
public class UsersFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createUserListIntent(Context context) {
        return new Intent(context, UsersFragmentActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSearchUri(getIntent());
        super.onCreate(savedInstanceState);
    }

    /** A user search (ACTION_SEARCH) gets its URI: the search base URI of its app data, and the query. */
    public static void setSearchUri(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
            Uri searchUri = appData != null && appData.getString("URI") != null
                    ? Uri.parse(appData.getString("URI")) : UserTable.buildSearchUri(null);
            intent.setData(searchUri.buildUpon().appendPath(intent.getStringExtra(SearchManager.QUERY).trim()).build());
        }
    }

    @Override
    protected Fragment onCreatePane() {
        if (getIntent().getData() == null && CUsersListFragment.isEnableUserMatches(this) && !StateManager.hasUserSelectedGroup(this)) {
            PeopleMatchingFragment fragment = PeopleMatchingFragment.createFragment(false);
            fragment.setContinueToFragment(CUsersListFragment.createFragment());
            return fragment;
        }
        return CUsersListFragment.createFragment();
    }
}
