/*
 * Starts a loader for the item id in the arguments once the activity exists. The first result that
 * holds an item sets the title, builds the pages and hands them to setPagerAdapter, then a page
 * listener tells the page being left. mTabsSet keeps this to one run even when the loader delivers
 * again.
 */
package me.welretor.ui.agenda.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.api.model.v2.dto.AgendaDTO;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.ItemsDetailsTabFragment;
import me.welretor.ui.channels.SessionMessagingFragment;

/**
 * The details of a session: loads it ({@link AgendaLoader}) and shows its About, Activity or Channel, and Polls
 * tabs ({@link SessionDetailsViewPagerAdapter}).
 */
public class SessionDetailsFragment extends ItemsDetailsTabFragment implements LoaderManager.LoaderCallbacks<AgendaDTO> {

    /**
     * Unique only within this fragment's own loader manager.
     */
    private static final int SESSION_LOADER_ID = 0;

    /**
     * The page shown before the latest change; it starts at 0, the first page.
     */
    private int mCurrentPage;
    private boolean mTabsSet;

    public static SessionDetailsFragment createInstance(Bundle args) {
        SessionDetailsFragment fragment = new SessionDetailsFragment();
        // The arguments are copied so later changes to the caller's bundle do not reach the
        // fragment; null gives an empty bundle, for which getItemId returns null.
        fragment.setArguments(args != null ? new Bundle(args) : new Bundle());
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader keeps an existing loader with this id, so after a configuration change the
        // last result is delivered again instead of querying anew.
        getLoaderManager().initLoader(SESSION_LOADER_ID, null, this);
    }

    @Override
    public Loader<AgendaDTO> onCreateLoader(int id, Bundle args) {
        return new AgendaLoader(getActivity(), ItemTable.buildItemUri(getItemId()));
    }

    @Override
    public void onLoadFinished(Loader<AgendaDTO> loader, AgendaDTO agendaDTO) {
        // Results after detaching, or after the tabs are built, are ignored.
        if (!isAdded() || mTabsSet) {
            return;
        }
        if (agendaDTO == null || agendaDTO.getItem() == null) {
            Toast.makeText(getActivity(), R.string.error_session_info, Toast.LENGTH_SHORT).show();
            // mTabsSet stays false here, so a later delivery that holds the item can still build
            // the tabs.
            return;
        }
        mTabsSet = true;
        setActionBarTitle(agendaDTO.getItem().getName());

        String itemId = getItemId();
        SessionAboutFragment aboutFragment = SessionAboutFragment.createInstance(agendaDTO);
        SessionPollListFragment pollsFragment = SessionPollListFragment.createInstance(itemId);
        final SessionDetailsViewPagerAdapter adapter;
        // With the channel enabled, the channel page is passed third and polls second; otherwise
        // the activity page is passed second and polls third, and the activity page also reports
        // its data to the About page.
        if (SessionDetailsViewPagerAdapter.sessionChannelEnabled()) {
            adapter = new SessionDetailsViewPagerAdapter(getChildFragmentManager(), aboutFragment, pollsFragment,
                    SessionMessagingFragment.newInstance(itemId), agendaDTO.hasPolls());
        } else {
            SessionActivityFragment activityFragment = SessionActivityFragment.createInstance(itemId);
            activityFragment.setOnActivityDataLoadedListener(aboutFragment);
            adapter = new SessionDetailsViewPagerAdapter(getChildFragmentManager(), aboutFragment, activityFragment,
                    pollsFragment, agendaDTO.hasPolls());
        }
        setPagerAdapter(adapter);
        getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page being left is fetched before mCurrentPage is updated; swapping these
                // two steps would notify the page just selected.
                Fragment left = adapter.getItem(mCurrentPage);
                if (left instanceof FragmentLifecycleListener) {
                    ((FragmentLifecycleListener) left).onPauseFragment();
                }
                mCurrentPage = position;
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<AgendaDTO> loader) {
    }
}
