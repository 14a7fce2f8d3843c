/*
 * Lists users from the local user table, or from a search URI when the hosting intent carries one,
 * and opens a direct-message screen when a row is tapped. A NetworkStateReceiver registered in
 * onCreate and unregistered in onDestroy feeds onReceive, whose flag gates taps, so without a
 * network only a toast is shown. Searching goes through the activity's search dialog via goSearch,
 * and triggerServerSearch asks the server for users matching the query.
 */
package me.welretor.ui.channels;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.Toast;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.ui.itemlists.UtilCursor;

import org.apache.commons.lang3.StringUtils;

public class ChannelsAttendeeListFragment extends BaseUserListFragment implements
        NetworkStateReceiver.NetworkChangeEventListener {

    public static final String BUNDLE_KEY_CALLING_FRAGMENT = "callingFragment";
    /**
     * Set in onAttach, which runs before onCreate, so registering the receiver in onCreate can use
     * it.
     */
    private Context mContext;
    /**
     * Starts false and changes only in onReceive, so taps show the no-network toast until a
     * connectivity callback reports a connection.
     */
    private boolean isNetworkPresent;

    private ImageButton followButton;
    private BroadcastReceiver mNetworkStateReceiver;

    @Override
    public void onReceive(boolean isConnected) {
        isNetworkPresent = isConnected;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNetworkStateReceiver = new NetworkStateReceiver(this);
        mContext.registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mNetworkStateReceiver != null) {
            mContext.unregisterReceiver(mNetworkStateReceiver);
        }
    }

    @Override
    protected CursorLoader createCursorLoader(int loaderId, Bundle loaderArgBundle) {
        CursorLoader loader;
        // Both branches use the same projection and sort, by localized last name with user_id
        // breaking ties; only the URI differs, being either the intent's search URI or the whole
        // user table.
        if (isSearch()) {
            Uri uri = getIntent().getData();
            loader = new CursorLoader(mContext, uri, UtilCursor.IUserDetailsQuery.PROJECTION,
                    null, null, "last_name COLLATE LOCALIZED, user.user_id");
        } else {
            loader = new CursorLoader(mContext, UserTable.CONTENT_URI, UtilCursor.IUserDetailsQuery.PROJECTION,
                    null, null, "last_name COLLATE LOCALIZED, user.user_id");
        }
        return loader;
    }

    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        return getActivity().getLayoutInflater().inflate(R.layout.user_list_item, parent, false);
    }

    @Override
    protected void getViewImpl(View view, Context context,
                               Cursor cursor) {
        super.getViewImpl(view, context, cursor);

        // The follow button is hidden but keeps its space in the row layout.
        followButton = (ImageButton) view.findViewById(R.id.user_list_item_follow_button);
        followButton.setVisibility(View.INVISIBLE);

        // Dim the current user's own row
        if (cursor.getString(1).equals(StateManager.getUserId(context))) {
            view.setAlpha(0.5f);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.user_search_menu_items, menu);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        // Once loading ends, the empty view swaps its spinner for the text, so an empty result
        // shows the message instead of an endless spinner.
        if (getAbsListView() != null && getAbsListView().getEmptyView() != null) {
            View emptyView = getAbsListView().getEmptyView();
            emptyView.findViewById(R.id.empty_list_textview).setVisibility(View.VISIBLE);
            emptyView.findViewById(R.id.loading_spinner).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onItemSelection(AbsListView listView, View view, int position, long id) {

        if (isNetworkPresent) {
            Cursor cursor = (Cursor) listView.getAdapter().getItem(position);
            String chattingUser = cursor.getString(1);
            String currentUser = StateManager.getUserId(mContext);

            // Column 1 is compared with the signed-in user's id, so tapping one's own row opens
            // nothing.
            if (!chattingUser.equals(currentUser)) {
                Intent intent = MessagingActivity.createIntentDirectMessaging
                        (WelreTorApplication.getInstance(), "", 0, User.createUserFromCursor(cursor));
                startActivity(intent);
            }
        } else {
            Toast.makeText(mContext, R.string.network_not_available, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getCircularPersonViewType() {
        return 0;
    }

    @Override
    protected boolean isRefreshButtonVisible() {
        return false;
    }

    @Override
    public boolean isSectionEnabled() {
        return false;
    }

    @Override
    protected void goSearch() {
        // Passes this fragment's class name and a user search URI built from null as app data to
        // the activity's search dialog.
        Bundle bundle = new Bundle();
        Uri uri = UserTable.buildSearchUri(null);
        bundle.putString(BUNDLE_KEY_CALLING_FRAGMENT, ChannelsAttendeeListFragment.class.getSimpleName());
        bundle.putString("URI", uri.toString());
        getActivity().startSearch(null, false, bundle, false);
    }

    @Override
    protected boolean isSearch() {
        // An intent without data is never a search; otherwise UserTable decides from the URI.
        Uri uri = getIntent().getData();
        return uri == null ? false : UserTable.isUserSearch(uri);
    }


    @Override
    protected String getEmptyViewText() {
        return getResources().getString(R.string.search_users);
    }

    @Override
    public void triggerServerSearch(Uri searchUri) {
        // The query is the third path segment of the URI; a URI with fewer than three segments
        // throws IndexOutOfBoundsException, and an empty or whitespace-only query sends no
        // request.
        String searchQuery = searchUri.getPathSegments().get(2);
        if (StringUtils.isNotBlank(searchQuery)) {
            ServerApi.searchUsersByName(searchQuery, getReceiver());
        }
    }

}
