/*
 * Builds two tabs, followers then following, each showing a user list whose source is a content
 * URI made from the user id. That URI, passed under ARGS, both drives the local query and picks
 * which server call refreshes it. The tab index given to createInstance selects the page once the
 * view exists.
 */
package me.welretor.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.util.Pair;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * The followers and the followings of a user, one tab each, opened on the given tab.
 */
public class ConnectionsTabFragment extends BaseTabsFragment {

    private static final String USER_ID = "userId";
    private static final String TAB = "tab";
    private static final String FOLLOWED_BY = "followed_by";

    public static Fragment createInstance(String userId, int tab) {
        Fragment fragment = new ConnectionsTabFragment();
        Bundle arguments = new Bundle();
        arguments.putString(USER_ID, userId);
        arguments.putInt(TAB, tab);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public List<Pair<Class<?>, Bundle>> getTabsForPager() {
        // The order here fixes the tab indexes: 0 is the followers and 1 the following, as
        // createInstance's tab expects.
        return Arrays.asList(tab(R.string.followers, FOLLOWED_BY), tab(R.string.following, "following"));
    }

    private Pair<Class<?>, Bundle> tab(int title, String path) {
        Bundle arguments = new Bundle();
        arguments.putString(TAB_TITLE, getString(title));
        // Appends the path and the user id to UserTable.CONTENT_URI, so user id 42 gives a URI
        // ending in followed_by/42 or following/42.
        arguments.putString(ARGS, UserTable.CONTENT_URI.buildUpon().appendPath(path)
                .appendPath(getArguments().getString(USER_ID)).build().toString());
        return new Pair<Class<?>, Bundle>(ConnectionsListFragment.class, arguments);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getInt yields 0 when no TAB was stored, so the followers tab is the default.
        switchToPage(getArguments().getInt(TAB));
    }

    /** The users of a user/followed_by/&lt;id&gt; or user/following/&lt;id&gt; URI (ARGS), fetched from the event API. */
    public static class ConnectionsListFragment extends BaseUserListFragment {

        private Uri getUri() {
            return Uri.parse(getArguments().getString(ARGS));
        }

        @Override
        protected CursorLoader createCursorLoader(int id, Bundle args) {
            // Ties in last name are ordered by user id, so the order of the list stays fixed
            // between loads.
            return new CursorLoader(getActivity(), getUri(), UtilCursor.IUserDetailsQuery.PROJECTION, null, null,
                    "last_name COLLATE LOCALIZED, user.user_id");
        }

        @Override
        protected void triggerDataSync() {
            // Path segment 1 holds the followed_by or following part that tab() appended, and the
            // last segment holds the user id; any value other than followed_by leads to the
            // following request.
            if (FOLLOWED_BY.equals(getUri().getPathSegments().get(1))) {
                ServerApi.getUserFollowedBy(getUri().getLastPathSegment(), getReceiver());
            } else {
                ServerApi.getUserFollowing(getUri().getLastPathSegment(), getReceiver());
            }
        }

        @Override
        public int getCircularPersonViewType() {
            return 0;
        }

        @Override
        public void triggerServerSearch(Uri searchUri) {
        }

        @Override
        public boolean isSectionEnabled() {
            return false;
        }

        @Override
        protected boolean isSearch() {
            return false;
        }

        @Override
        protected void goSearch() {
        }
    }
}
