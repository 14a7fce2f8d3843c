/*
 * Builds the screen that the app's drawer-based activities share: a toolbar used as the support
 * action bar, a drawer toggle wired to it, a drawer list filled from the event config's grid, and
 * a single pane. onCreate sets all of this up. Only on a fresh start does it add the subclass's
 * pane fragment or, for the plain class itself, click the first drawer row. Drawer clicks go
 * through MicroappNavigationClickHandler to onItemSelected, which opens the micro-app as a
 * fragment in the pane or as an activity. onPostCreate, onConfigurationChanged and
 * onOptionsItemSelected keep the toggle in step with the drawer.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.ibeacon.BeaconService;
import me.welretor.model.Admin;
import me.welretor.model.Grid;
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.views.microappnavigation.MicroappNavigationClickHandler;

/**
 * The main screen and the screens built like it: the app's toolbar ({@code R.id.toolbar}), one pane
 * ({@code R.id.root_container}) holding the fragment of {@link #onCreatePane()}, and the navigation drawer
 * ({@code R.id.navigation_drawer_list}) that lists the event's micro-apps.
 */
public class BaseNavigationDrawerFragmentActivity extends BaseFragmentActivity
        implements MicroappNavigationClickHandler.MicroAppSelectedCallback {

    /**
     * Both the first add in onCreate and every micro-app replacement in onItemSelected give the
     * pane fragment this tag.
     */
    private static final String MAIN_FRAGMENT_TAG = "Main";

    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    protected DDToolbar mToolbar;
    /**
     * Links the toolbar's navigation button to the drawer. It is created in onCreate, so the
     * lifecycle methods below that use it need onCreate to have run first.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the window brings no action
        // bar of its own. AppCompat refuses setSupportActionBar when the window decor already
        // supplies one.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_drawer_activity);

        mToolbar = (DDToolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(UIUtils.getPrimaryColor(this));
        // The support action bar is set before the toggle is created, so
        // BaseFragment.getSupportActionBar in the pane's fragments returns this toolbar's bar.
        setSupportActionBar(mToolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.navigation_drawer_list);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // As a drawer listener, the toggle animates its icon while the drawer slides and updates
        // it on open and close.
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // An adapter is set only when the config, its configuration and its grid all exist.
        // Otherwise the list has no rows, getCount is 0, and the first-row click below is skipped.
        Admin config = CloudConfigFileManager.getEventConfig(this);
        if (config != null && config.getConfiguration() != null && config.getConfiguration().getGrid() != null) {
            mDrawerList.setAdapter(new GridAdapter(this, config.getConfiguration().getGrid()));
        }
        // The handler is given this activity, which implements its MicroAppSelectedCallback, so
        // row clicks end in onItemSelected.
        mDrawerList.setOnItemClickListener(new MicroappNavigationClickHandler(this, this));
        // This is an exact class comparison, not instanceof. Subclasses such as
        // ActivityFeedFragmentActivity neither start the beacon service nor auto-open the first
        // micro-app.
        if (getClass() == BaseNavigationDrawerFragmentActivity.class) {
            // the main screen starts the beacons (the service stops when logged out or beacons are off)
            startService(BeaconService.createIntent(this, null, null));
        }

        // After a recreation the fragment manager restores the pane fragment itself. Adding it
        // again would put a second fragment into root_container.
        if (savedInstanceState == null) {
            Fragment pane = onCreatePane();
            if (pane != null) {
                // The pane fragment is added under the tag that onItemSelected later replaces.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.root_container, pane, MAIN_FRAGMENT_TAG).commit();
            } else if (getClass() == BaseNavigationDrawerFragmentActivity.class && mDrawerList.getCount() > 0) {
                // the main screen shows the first micro-app
                mDrawerList.performItemClick(null, 0, 0);
            }
        }
    }

    /**
     * Opens the selected micro-app: its fragment in the pane, or its activity. A micro-app that needs log-in
     * opens the log-in form while nobody is logged in.
     */
    @Override
    public void onItemSelected(Map<String, Object> microAppConfig, View selectedView) {
        // The drawer closes first on every branch, the log-in redirect included.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        String args = (String) microAppConfig.get(BaseFragment.ARGS);
        // parseBoolean is true only for "true" in any case, so a missing loginRequired (null)
        // means no log-in is needed.
        if (Boolean.parseBoolean((String) microAppConfig.get("loginRequired")) && !StateManager.isLoggedIn(this)) {
            startActivity(new Intent(this, OnboardingFlowActivity.class));
        } else if (microAppConfig.get("fragment") != null) {
            Fragment fragment = (Fragment) microAppConfig.get("fragment");
            // If the fragment already has an argument bundle, ARGS is written into it beside its
            // other arguments. setArguments below runs only for a newly made bundle.
            Bundle arguments = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
            if (args != null) {
                arguments.putString(BaseFragment.ARGS, args);
            }
            if (fragment.getArguments() == null) {
                fragment.setArguments(arguments);
            }
            // replace removes whatever fragment was in the pane. With no back stack entry, the
            // back key leaves the activity rather than returning to the previous micro-app.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root_container, fragment, MAIN_FRAGMENT_TAG).commit();
            setActionBarTitle((String) microAppConfig.get("TITLE"));
        } else if (microAppConfig.get("activityName") != null) {
            // Activity micro-apps get the same ARGS string as an intent extra. The activityName
            // entry holds a Class object, not a name string.
            startActivity(new Intent(this, (Class<?>) microAppConfig.get("activityName")).putExtra(BaseFragment.ARGS, args));
        }
    }

    /** The drawer's rows: each micro-app's icon (from the event's assets) and title. */
    private static class GridAdapter extends ArrayAdapter<Grid> {

        GridAdapter(Context context, List<Grid> gridItems) {
            super(context, R.layout.navigation_drawer_row, gridItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the list passes one and inflates a new row otherwise.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.navigation_drawer_row, parent, false);
            Grid grid = getItem(position);
            ((TextView) row.findViewById(R.id.navigation_drawer_title)).setText(grid.getTitle());
            ImageView icon = (ImageView) row.findViewById(R.id.navigation_drawer_icon);
            // Clears the icon before loading, so a recycled row does not keep the previous row's
            // icon when the load below fails.
            icon.setImageBitmap(null);
            // Any failure reading the icon from the event's assets zip is logged, and the row is
            // shown with no icon.
            try {
                icon.setImageBitmap(CloudConfigFileManager.readImageFromAssetsZip(grid.getIcon(), getContext(),
                        CloudConfigFileManager.ImageType.GRID));
            } catch (Exception e) {
                DDLog.e(DDLog.DEFAULT_TAG, "No icon for " + grid.getTitle(), e);
            }
            return row;
        }
    }

    /**
     * @return the fragment shown in the pane when the activity starts, or null to show none yet
     */
    protected Fragment onCreatePane() {
        // With null, the plain class opens the first micro-app instead, and a subclass starts with
        // an empty pane.
        return null;
    }

    public Fragment getMainFragment() {
        // The lookup is by container id, so it returns whatever occupies the pane now: the first
        // fragment or a micro-app's.
        return getSupportFragmentManager().findFragmentById(R.id.root_container);
    }

    public void unlockNavDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after the state is restored, so the toggle icon matches whether the drawer is
        // open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can reload its resources for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes a tap on the navigation button by opening or closing the drawer.
        // Every other item goes to the superclass.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Only a back press with the drawer closed reaches the
        // superclass.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
