package me.welretor.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.widget.ListView;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.ui.util.UIUtils;

/**
 * The main screen and the screens built like it: the app's toolbar ({@code R.id.toolbar}), one pane
 * ({@code R.id.root_container}) holding the fragment of {@link #onCreatePane()}, and the navigation drawer
 * ({@code R.id.navigation_drawer_list}) that lists the event's micro-apps.
 */
public class BaseNavigationDrawerFragmentActivity extends BaseFragmentActivity {

    private static final String MAIN_FRAGMENT_TAG = "Main";

    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    protected DDToolbar mToolbar;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_drawer_activity);

        mToolbar = (DDToolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(UIUtils.getPrimaryColor(this));
        setSupportActionBar(mToolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.navigation_drawer_list);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        if (savedInstanceState == null) {
            Fragment pane = onCreatePane();
            if (pane != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.root_container, pane, MAIN_FRAGMENT_TAG).commit();
            }
        }
    }

    /**
     * @return the fragment shown in the pane when the activity starts, or null to show none yet
     */
    protected Fragment onCreatePane() {
        return null;
    }

    public Fragment getMainFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.root_container);
    }

    public void unlockNavDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
