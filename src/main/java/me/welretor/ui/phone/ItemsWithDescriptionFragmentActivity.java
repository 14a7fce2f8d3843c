/*
 * Shows a list's items with their descriptions: createIntent stores the list config's id under
 * ARGS and the screen title under TITLE, and the pane is a plain BaseItemsListFragment.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.model.ListConfig;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.BaseItemsListFragment;

/**
 * Shows the items of a list with their descriptions (the topic route).
 */
public class ItemsWithDescriptionFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createIntent(Context context, ListConfig listConfig, String title) {
        Intent intent = new Intent(context, ItemsWithDescriptionFragmentActivity.class);
        // listConfig must be non-null, since its id is read here.
        intent.putExtra(BaseFragment.ARGS, listConfig.getId());
        intent.putExtra(BaseFragment.TITLE, title);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new BaseItemsListFragment();
    }
}
