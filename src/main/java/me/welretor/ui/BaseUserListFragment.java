/*
 * Lists users from a cursor. Each row has a name, a title and company line, a picture and a follow
 * button, with rows grouped under section headers by one cursor column. Once the activity is
 * created, it fills the empty view and, for a search, has the subclass run the search on the
 * server. Tapping a row opens that user's profile. Tapping the follow button runs toggleFollow,
 * which sends the change through ServerApi and, on success, writes it into the provider's
 * following table and redraws the button. Subclasses supply the picture style and the search.
 */
package me.welretor.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;
import me.welretor.ui.channels.FollowRecommendationFragment;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * A list of users (rows of UtilCursor.IUserDetailsQuery), with the search on the server when the intent's data is a
 * user search URI.
 */
public abstract class BaseUserListFragment extends AbstractListView {

    /**
     * Returned by getLoaderIdentifier as the id under which the list's loader is registered.
     */
    private static final int USER_LIST_LOADER_ID = 200;
    /**
     * Cursor column index that getGroupColumn reports, the column the section headers are built
     * from.
     */
    private static final int LAST_NAME_COLUMN = 13;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mEmptyView is the empty_list_textview. The cast is guarded, so a layout whose view with
        // that id is not a TextView keeps its own content.
        if (mEmptyView instanceof TextView) {
            ((TextView) mEmptyView).setText(getEmptyViewText());
            ((TextView) mEmptyView).setCompoundDrawablesWithIntrinsicBounds(null, getErrorIcon(), null, null);
        }
        // This runs on every onActivityCreated, so the search is sent again after the activity is
        // recreated.
        if (isSearch()) {
            triggerServerSearch(getIntent().getData());
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem refresh = menu.findItem(R.id.menu_refresh);
        // A menu without a refresh item is left as it is. When present, its visibility follows
        // isRefreshButtonVisible.
        if (refresh != null) {
            refresh.setVisible(isRefreshButtonVisible());
        }
    }

    public Cursor getCursor() {
        // Null until the adapter exists, and null while it holds no cursor.
        return getAbstractAdapter() != null ? getAbstractAdapter().getCursor() : null;
    }

    /**
     * @return the look of the users' pictures (CircularPersonView type)
     */
    public abstract int getCircularPersonViewType();

    /**
     * Searches the users on the server; the results reach the list through the provider.
     * @param searchUri a user search URI whose last segment is the query
     */
    public abstract void triggerServerSearch(android.net.Uri searchUri);

    protected boolean isRefreshButtonVisible() {
        return true;
    }

    protected String getEmptyViewText() {
        return getString(R.string.no_users_found);
    }

    public Drawable getErrorIcon() {
        return null;
    }

    @Override
    protected int getLoaderIdentifier() {
        return USER_LIST_LOADER_ID;
    }

    @Override
    protected int getHeaderLayout() {
        return R.layout.list_section_separator;
    }

    @Override
    protected int getGroupColumn() {
        return LAST_NAME_COLUMN;
    }

    /**
     * Empty on purpose: this list reads no intent arguments here.
     */
    @Override
    protected void getIntentArgs() {
    }

    /**
     * Empty: no sync is started here. Rows come from the loader and, for a search, from
     * triggerServerSearch.
     */
    @Override
    protected void triggerDataSync() {
    }

    @Override
    protected void onItemSelection(AbsListView listView, View view, int position, long id) {
        // The adapter returns its cursor moved to the tapped row. Column 1 of that row is passed
        // to the profile intent as the user id.
        Cursor cursor = (Cursor) getAbstractAdapter().getItem(position);
        if (cursor != null) {
            startActivity(ProfileDisplayFragmentActivity.createProfileActivityIntent(cursor.getString(1), getActivity()));
        }
    }

    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.user_list_item, parent, false);
    }

    @Override
    protected void getViewImpl(View view, Context context, Cursor cursor) {
        User user = User.createUserFromCursor(cursor);
        ((TextView) view.findViewById(R.id.user_list_item_name)).setText(user.createFullUserNameString());
        TextView details = (TextView) view.findViewById(R.id.user_list_item_details);
        // Builds the details line: title "Chef" with company "Hotel" gives "Chef, Hotel". Only a
        // company gives "Hotel". Blank in both gives "" and hides the line.
        String title = StringUtils.isNotBlank(user.getTitle()) ? user.getTitle() : "";
        if (StringUtils.isNotBlank(user.getCompany())) {
            title = title.isEmpty() ? user.getCompany() : title + ", " + user.getCompany();
        }
        details.setText(title);
        details.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
        ((CircularPersonView) view.findViewById(R.id.user_list_item_image))
                .setUserData(user, getCircularPersonViewType(), getViewTrackerConstant());
        final String userId = user.getUserId();
        final ImageButton followButton = (ImageButton) view.findViewById(R.id.user_list_item_follow_button);
        // The follow button is hidden on the row of the logged-in user.
        followButton.setVisibility(userId.equals(StateManager.getUserId(context)) ? View.GONE : View.VISIBLE);
        // The button's first look comes from the follow state held in UserContextCacheImpl.
        showFollowState(followButton, UserContextCacheImpl.getInstance().isFollowing(userId));
        // The listener is set again on every bind because rows are recycled and would keep the
        // previous user's listener.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(userId, followButton);
            }
        });
    }

    private static void showFollowState(ImageButton followButton, boolean isFollowing) {
        // A checked box means the user is followed, and the add icon means not followed.
        followButton.setImageResource(isFollowing ? android.R.drawable.checkbox_on_background : android.R.drawable.ic_menu_add);
    }

    /**
     * Follows the user, or stops following him; after a follow, the people to follow next are recommended.
     */
    private void toggleFollow(final String userId, final ImageButton followButton) {
        // The direction comes from the cache when the button is tapped, not from the icon shown.
        final boolean follow = !UserContextCacheImpl.getInstance().isFollowing(userId);
        // Disabled until the server answers, so a second tap cannot send another request. Both the
        // success and the error path enable it again.
        followButton.setEnabled(false);
        NetworkRequestCallBack<User> callBack = new NetworkRequestCallBack<User>() {
            @Override
            protected void handleResponse(ApiResponse<User> response) {
                // The application context is used because the fragment may be detached when the
                // response arrives.
                Context context = WelreTorApplication.getInstance();
                String currentUserId = StateManager.getUserId(context);
                if (follow) {
                    // Mirrors the new follow into the provider, so lists reading the following
                    // table pick it up.
                    context.getContentResolver().insert(UserTable.buildFollowingUri(currentUserId),
                            User.getContentValuesForConnection(userId, currentUserId));
                } else {
                    // The delete's selection arguments are the current user first, then the
                    // unfollowed user.
                    context.getContentResolver().delete(UserTable.buildFollowingUri(currentUserId), null,
                            new String[]{currentUserId, userId});
                }
                followButton.setEnabled(true);
                showFollowState(followButton, follow);
                // isAdded guards getActivity, which returns null once the fragment is detached.
                if (follow && isAdded()) {
                    FollowRecommendationFragment.setupFollowRecommendationFragment(userId, getActivity());
                }
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                super.handleServerError(exception);
                followButton.setEnabled(true);
            }

            @Override
            protected void handleNoNetwork(ResponseException exception) {
                // A missing network is handled like a server error: the button is enabled again
                // and its icon stays unchanged.
                handleServerError(exception);
            }
        };
        if (follow) {
            ServerApi.followUser(userId, callBack);
        } else {
            ServerApi.unFollowUser(userId, callBack);
        }
    }
}
