package me.welretor.ui.phone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;

import me.welretor.model.Item;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.BaseItemsListFragment;

/**
 * The items of a list (ARGS: the list id, TITLE: its name). Started with "isUpdate" it is the item picker of a
 * new post: a tap returns the item as the result's "item" extra.
 */
public class HyveItemsWithTimingsFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static final String IS_UPDATE_KEY = "isUpdate";
    public static final String ITEM_KEY = "item";

    @Override
    protected Fragment onCreatePane() {
        return getIntent().getBooleanExtra(IS_UPDATE_KEY, false) ? new ItemPickerFragment() : new BaseItemsListFragment();
    }

    public static class ItemPickerFragment extends BaseItemsListFragment {

        @Override
        protected void onItemSelection(AbsListView listView, View view, int position, long id) {
            Cursor cursor = (Cursor) getAbstractAdapter().getItem(position);
            if (cursor != null) {
                Intent data = new Intent();
                data.putExtra(ITEM_KEY, new Item(cursor, false));
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }
}
