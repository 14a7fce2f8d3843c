/*
 * Shows a user's profile from the URI in the arguments. A CursorLoader reads the user row and
 * fills the picture, the name, the title and company line, and the action bar title. A child
 * ProfileV2ActivityFeedFragment, given the same URI, shows the posts below. The profile counts as
 * the user's own when the URI's last segment equals the signed-in user's id; only then is the
 * options menu with the edit entry turned on.
 */
package me.welretor.ui.user.profilev2;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.linkedinprofileimporter.CreateProfileFragmentActivity;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * A user's profile (ARGS: the user's URI, user/&lt;id&gt;): picture, name, title and company, then the user's posts.
 * The user's own profile offers "Edit profile".
 */
public class ProfileV2Fragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Identifies the user loader within this fragment's LoaderManager.
     */
    private static final int USER_LOADER_ID = 301;

    private Uri mUserUri;
    private CircularPersonView mImageView;
    private TextView mNameView;
    private TextView mDetailsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsed before setHasOptionsMenu because isOwnProfile reads it; every later step depends
        // on this URI.
        mUserUri = Uri.parse(getArguments().getString(ARGS));
        setHasOptionsMenu(isOwnProfile());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_v2, container, false);
        mImageView = (CircularPersonView) view.findViewById(R.id.profile_v2_image);
        mNameView = (TextView) view.findViewById(R.id.profile_v2_name);
        mDetailsView = (TextView) view.findViewById(R.id.profile_v2_details);
        // Added only on first creation. After a re-creation the child fragment manager restores
        // the feed itself, and adding it again would show two feeds.
        if (savedInstanceState == null) {
            ProfileV2ActivityFeedFragment feed = new ProfileV2ActivityFeedFragment();
            Bundle args = new Bundle();
            args.putString(ARGS, mUserUri.toString());
            feed.setArguments(args);
            getChildFragmentManager().beginTransaction().add(R.id.profile_v2_feed, feed).commit();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reconnects to an existing loader with this id after a configuration change
        // instead of querying again.
        getLoaderManager().initLoader(USER_LOADER_ID, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reached only when setHasOptionsMenu(true) was set in onCreate, that is, on the user's
        // own profile.
        menu.add(Menu.NONE, R.id.profile_v2_edit, Menu.NONE, R.string.edit_profile);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.profile_v2_edit) {
            startActivity(CreateProfileFragmentActivity.createIntent(getActivity(), false));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getViewTrackerConstant() {
        return "profile";
    }

    private boolean isOwnProfile() {
        // Compares strings. Example: a URI ending in user/42 and a signed-in id of "42" gives
        // true.
        return mUserUri.getLastPathSegment().equals(StateManager.getUserId(getActivity()));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), mUserUri, UtilCursor.IUserDetailsQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // An empty or null cursor leaves the views as inflated.
        if (cursor != null && cursor.moveToFirst()) {
            User user = User.createUserFromCursor(cursor);
            mImageView.setUserData(user, 1, getViewTrackerConstant());
            mNameView.setText(user.createFullUserNameString());
            setActionBarTitle(user.createFullUserNameString());
            // Example: title "CTO" and company "Acme" give "CTO, Acme". Only a company gives
            // "Acme". Neither gives an empty line.
            String details = StringUtils.isNotBlank(user.getTitle()) ? user.getTitle() : "";
            if (StringUtils.isNotBlank(user.getCompany())) {
                details = details.isEmpty() ? user.getCompany() : details + ", " + user.getCompany();
            }
            mDetailsView.setText(details);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
