package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Hosts {@link UpdateFragment}: a new post, tagged with the item of "itemid" when given. Also receives the
 * text and photos shared from other apps (ACTION_SEND).
 */
public class UpdateFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createIntent(Context context, String itemId) {
        Intent intent = new Intent(context, UpdateFragmentActivity.class);
        intent.putExtra(UpdateFragment.ITEM_ID_KEY, itemId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new UpdateFragment();
    }
}
