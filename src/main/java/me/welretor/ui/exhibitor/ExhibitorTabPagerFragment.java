/*
 * Shows one exhibitor list as the single tab of a tabbed pager. createInstance stores the list id
 * under "ARGS" and an optional title under "TITLE". getTabsForPager copies both into the tab's
 * arguments, so BaseItemsListFragment receives the same list id.
 */
package me.welretor.ui.exhibitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.ui.BaseTabsFragment;
import me.welretor.ui.itemlists.BaseItemsListFragment;

/**
 * An exhibitor list, in the tabs of a {@link BaseTabsFragment}.
 */
public class ExhibitorTabPagerFragment extends BaseTabsFragment {

    public static Fragment createInstance(String listId, String title) {
        ExhibitorTabPagerFragment fragment = new ExhibitorTabPagerFragment();
        Bundle arguments = new Bundle();
        arguments.putString("ARGS", listId);
        arguments.putString("TITLE", title);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public List<Pair<Class<?>, Bundle>> getTabsForPager() {
        // Copying the arguments leaves the fragment's own Bundle unchanged while the tab gets the
        // list id plus its title.
        Bundle exhibitors = new Bundle(getArguments());
        String title = getArguments().getString("TITLE");
        // A null title, as when createInstance was given none, falls back to the exhibitors
        // string.
        exhibitors.putString(TAB_TITLE, title != null ? title : getString(R.string.exhibitors));
        List<Pair<Class<?>, Bundle>> tabs = new ArrayList<>();
        tabs.add(new Pair<Class<?>, Bundle>(BaseItemsListFragment.class, exhibitors));
        return tabs;
    }
}
