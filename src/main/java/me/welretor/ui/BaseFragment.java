package me.welretor.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.SpinnerAdapter;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;

/**
 * Base of the app's fragments: the host's action bar, the fragment that follows this one, the back key and the
 * "view" metric sent each time the fragment is shown.
 */
public class BaseFragment extends Fragment {

    public static final String ARGS = "ARGS";
    public static final String TITLE = "TITLE";

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            trackFragmentView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean becameVisible = isVisibleToUser && !getUserVisibleHint() && isResumed();
        super.setUserVisibleHint(isVisibleToUser);
        if (becameVisible) {
            trackFragmentView();
        }
    }

    /**
     * @return the name of this screen in the metrics, or null for a screen that is not tracked
     */
    public String getViewTrackerConstant() {
        return null;
    }

    protected void trackFragmentView() {
        String view = getViewTrackerConstant();
        if (view != null) {
            MetricBuilder.create().setMetricType("view").setIdentifier(view).track();
        }
    }

    /**
     * Called by the host activity when the back key is pressed while this fragment is shown.
     * @return true if the fragment handled it
     */
    public boolean onBackButtonPressed(int keyCode) {
        return false;
    }

    /**
     * Replaces this fragment by the next one in the same container.
     */
    public void nextFragment(Fragment fragment, boolean addToBackStack) {
        int containerId = getId() != 0 ? getId() : R.id.root_container;
        android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                        android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(containerId, fragment, "Main");
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public ActionBar getSupportActionBar() {
        FragmentActivity activity = getActivity();
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    public Context getActionBarThemedContext() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar != null ? actionBar.getThemedContext() : getActivity();
    }

    public void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setActionBarTitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }

    public void setActionBarSubtitle(String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    public void setActionBarDisplayShowTitleEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(enabled);
        }
    }

    /**
     * Switches the action bar between its title (ActionBar.NAVIGATION_MODE_STANDARD) and a drop-down list
     * (ActionBar.NAVIGATION_MODE_LIST).
     */
    @SuppressWarnings("deprecation")
    public void informActionBarModeChange(int navigationMode) {
        ActionBar actionBar = getSupportActionBar();
        // no check of getNavigationMode(): a toolbar's action bar always answers NAVIGATION_MODE_STANDARD
        if (actionBar != null) {
            actionBar.setNavigationMode(navigationMode);
        }
    }

    @SuppressWarnings("deprecation")
    public void setActionBarListNavigationCallbacks(SpinnerAdapter adapter, ActionBar.OnNavigationListener listener) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && adapter != null) {
            actionBar.setListNavigationCallbacks(adapter, listener);
        }
    }
}
