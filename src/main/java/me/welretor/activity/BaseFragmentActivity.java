package me.welretor.activity;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import me.welretor.R;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;

/**
 * Base of the app's activities: one fragment pane ({@code R.id.root_container}) under the action bar, with a
 * network error banner and a sync progress bar above it. The back key goes to the pane's fragment first.
 */
public class BaseFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onBackPressed looks up root_container in this layout. The banner and progress views may
        // be absent, since setViewShown skips missing ones.
        setContentView(R.layout.base_fragment_activity);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(UIUtils.getPrimaryColor(this)));
        }
    }

    /**
     * The context's own resources. AppCompat 23.2 wraps them in a TintResources, built with the system class loader,
     * which cannot load the framework's drawable classes (the indeterminate progress) under the Robolectric host.
     */
    @Override
    public Resources getResources() {
        // Before a base context is attached there is none to ask, so super's resources are used
        // then.
        return getBaseContext() != null ? getBaseContext().getResources() : super.getResources();
    }

    public void setActionBarTitle(int titleId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleId);
        }
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void showNetworkErrorFrame() {
        setViewShown(R.id.network_error_text, true);
    }

    public void hideNetworkErrorFrame() {
        setViewShown(R.id.network_error_text, false);
    }

    /**
     * Shows or hides the progress of a running sync.
     */
    public void updateRefreshStatus(boolean isRefreshing) {
        setViewShown(R.id.refresh_progress, isRefreshing);
    }

    private void setViewShown(int viewId, boolean visible) {
        // If the layout has no such view, showing or hiding it does nothing.
        View view = findViewById(viewId);
        if (view != null) {
            // GONE rather than INVISIBLE, so a hidden banner or bar takes no room.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.root_container);
        // The pane's fragment gets the key first, and true means it handled it. Otherwise the
        // default back runs.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackButtonPressed(KeyEvent.KEYCODE_BACK)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed, so it also gives the fragment the first chance.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
