/*
 * Shows one list's agenda as a swipeable pager with one page per calendar day. onResume runs a
 * loader chain: it first loads a micro-session count, or goes straight to the days when a parent
 * id is set. Once the count arrives it loads the day timestamps, which are formatted into unique
 * "yyyy-MM-dd" strings in the event's time zone. The pager adapter is rebuilt only when that day
 * list changes, then scrolls to the day closest to today. A content observer, registered from
 * onResume to onPause, reruns the chain when the agenda data changes. A second loader reports
 * filter state for the filter menu and subtitle, and a result receiver drives the refresh spinner
 * and the no-network frame.
 */
package me.welretor.ui.agenda;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.cache.service.CResultReceiver;
import me.welretor.cache.service.ReceiverImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.Admin;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.DDToolbar;
import me.welretor.ui.NoNetworkConnectionFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;
import me.welretor.util.LogUtils;
import me.welretor.views.TitlePageIndicator;

import org.apache.commons.lang3.StringUtils;

public class AgendaViewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = LogUtils.getTag(AgendaViewFragment.class);
	
    /**
     * Request code set on the filter dialog when this fragment is made its target;
     * onActivityResult only passes results on to super.
     */
    public static final int REQUEST_CODE = 100;
    
    /**
     * These views are bound by ButterKnife.inject in onCreateView and are null before that call.
     */
    @InjectView(R.id.loading_agenda_empty) TextView mEmptyView;
    @InjectView(R.id.agenda_container) View mAgendaContainer;
    @InjectView(R.id.loading_agenda_progressBar) ProgressBar mLoadingIndicator;
    @InjectView(R.id.pager) ViewPager mViewPager;
    @InjectView(R.id.pager_indicator) TitlePageIndicator mPageIndicator;
    @InjectView(R.id.agenda_now_button) AgendaNowButton mNowButton;
    
    /**
     * Decides whether onCreateOptionsMenu inflates the filter menu; the filter status loader
     * updates it and invalidates the menu when it changes.
     */
    protected boolean mFiltersExist = false;
    /**
     * Set from the filter status row and used by setFilterSubtitle to choose between the
     * "filtering on" subtitle and none.
     */
    private boolean mIsCurrentlyFiltering = false;
    protected String mListId;
    /**
     * Loader ids that onCreateLoader and onLoadFinished switch on, so the three ids must stay
     * distinct.
     */
    private static final int DAYS_LOADER_ID = 123;
    private static final int AGENDA_FILTER_STATUS_LOADER_ID = 124;
    /**
     * The two filter status projection columns; rows are read back by position through
     * IFilterStatusQuery's indexes.
     */
    private static final String HAS_FILTERS = "%d as hasFilters";
    private static final String IS_FILTERED = "%d as isFilters";
    private CResultReceiver mReceiver;
    /**
     * Written by the receiver's updateRefreshIconStatus and read in onPrepareOptionsMenu to swap
     * the refresh item for a progress view.
     */
    private boolean mSyncing = false;
    private NoNetworkConnectionFragment mNetworkErrorFragment;
    /**
     * The day list last given to the pager adapter; null means no adapter has been set on the
     * current pager yet.
     */
    private List<String> mDays;
    /**
     * Taken from the toolbar in onCreateView and replaced by the theme's action bar size when a
     * parent id is present.
     */
    private int mToolBarHeight;
    private static final int HAS_MICROSESSIONS_LOADER_ID = 144;
	/**
	 * Passed to every day page when it is created; it stays false when a parent id is set, because
	 * the micro-session loader is then skipped.
	 */
	private boolean hasMicroSessions;
	private ContentObserver mContentObserver;
	private static final String AGENDA_SHOWCASE_VIEW = "agenda_showcase";
	/**
	 * Read once, when the fragment object is constructed; onActivityCreated records the showcase
	 * as shown only if this was false.
	 */
	private boolean isShowCaseAlreadyShown = StateManager.getIsShowCaseShown(WelreTorApplication.getInstance(), AGENDA_SHOWCASE_VIEW);
	private boolean mShowcaseVisible = false;
	private boolean isMyAgendaInflated;
	/**
	 * A non-null value skips the micro-session count loader; a non-empty value makes onCreateView
	 * use the action bar height.
	 */
	private String mParentId;
	public final static String PARENT_ID="parent_id";
    BaseNavigationDrawerFragmentActivity navigationDrawerFragmentActivity;
    /**
     * Time zone id from the event config; when it is null or empty, days are formatted in the
     * device's default zone.
     */
    private String mEventTimeZone;
    
    /**
     * Builds the arguments read in onCreate and onCreateView: the list id under "ARGS" and the
     * title under "TITLE".
     */
    public static AgendaViewFragment createInstance(String listId, String title) {
        AgendaViewFragment fragment = new AgendaViewFragment();

        Bundle arguments = new Bundle();
        arguments.putString("ARGS", listId);
        arguments.putString("TITLE", title);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Same as above, but also stores the parent id, which changes both the loader chain and the
     * day query.
     */
    public static AgendaViewFragment createInstance(String listId, String title, String parent_id) {
        AgendaViewFragment fragment = new AgendaViewFragment();

        Bundle arguments = new Bundle();
        arguments.putString("ARGS", listId);
        arguments.putString("TITLE", title);
        arguments.putString(PARENT_ID, parent_id);
        fragment.setArguments(arguments);

        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and onPrepareOptionsMenu for this
        // fragment.
        setHasOptionsMenu(true);
        // The Handler is bound to the thread running onCreate, so receiver callbacks arrive on the
        // main thread where views may be touched.
        mReceiver = new CResultReceiver(new Handler());
        mReceiver.setReceiver(new ReceiverImpl(getActivity()) {
            @Override
            public void updateCustomEmptyView(Fragment frag, boolean isSyncing) {

            }

            @Override
            protected void updateRefreshIconStatus(boolean isSyncing) {
                // Stores the state and then invalidates the menu, so onPrepareOptionsMenu shows or
                // clears the progress view; isAdded guards against a detached fragment with no
                // activity.
                mSyncing = isSyncing;
                if(isAdded()) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            @Override
            protected void showNetworkErrorFrame() {
                // The network error fragment is created in onCreateView, so it is null until the
                // view exists.
                if(mNetworkErrorFragment != null) {
                    mNetworkErrorFragment.showNoNetworkErrorFrame();
                }
            }

            @Override
            protected void hideNetworkErrorFrame() {
                if(mNetworkErrorFragment != null) {
                    mNetworkErrorFragment.hideNoNetworkErrorFrame();
                }
            }
        });

        Bundle arguments = getArguments();
        mListId = arguments.getString("ARGS");
        // Posts to the main looper; both onChange overloads end in restartMicroSessionCountLoader,
        // so any change reloads the count and then the days.
        mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        	
			@Override
			public void onChange(boolean selfChange) {
				onChange(selfChange, null);
			}

			@Override
			public void onChange(boolean selfChange, Uri uri) {
				restartMicroSessionCountLoader();
			}
		}; 
        mParentId = arguments.getString(PARENT_ID);
       
        // A missing list id shows an error and finishes the activity, but the rest of onCreate
        // still runs.
        if(mListId == null) {
            Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        
        // The event config may be absent, in which case mEventTimeZone stays null.
        Admin event = CloudConfigFileManager.getEventConfig(getActivity());
        if(event != null){
        	mEventTimeZone = event.getTimeZone();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The refresh item exists only if some menu in the activity defines it, hence the null
        // check.
        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        if(refreshItem!=null) {
            if (mSyncing) {
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
                refreshItem.setActionView(null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.agenda_fragment_pager, container, false);
        ButterKnife.inject(this, v);
        // Clearing the old list makes the first day load after a view re-creation build an adapter
        // for the new pager, because any list differs from null.
        mDays = null; // a new pager, still without days
        mPageIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.TRIANGLE);
        mPageIndicator.setFooterColor(UIUtils.getPrimaryColor(getActivity()));
        mPageIndicator.setTextColor(UIUtils.getPrimaryColor(getActivity()));
        mPageIndicator.setSelectedColor(UIUtils.getPrimaryColor(getActivity()));
        
        mLoadingIndicator.setVisibility(View.VISIBLE);
        mNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the day list currently set on the pager, which is null until the first day
				// load has finished.
				autoScrollToCurrentDay(mDays);
			}
		});
        
        String title = getArguments().getString("TITLE");
        String emptyViewMsg = getString(R.string.nothing_here_);
        
        if (title != null) {
        	setActionBarTitle(title);
            // Builds the empty message from the "no" string resource, a space and the title,
            // replacing the generic "nothing here" text.
            emptyViewMsg = getString(R.string.no) + " " + title;
        }
        
        mEmptyView.setText(emptyViewMsg);
        mEmptyView.setVisibility(View.GONE);
        
        // A fresh error fragment replaces whatever is in the frame each time the view is created,
        // so the receiver always drives the current one.
        mNetworkErrorFragment = new NoNetworkConnectionFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.no_network_error_frame, mNetworkErrorFragment).commit();
        // The host activity must contain a DDToolbar with id toolbar, or this cast and the call
        // after it fail.
        DDToolbar toolbar = (DDToolbar)getActivity().findViewById(R.id.toolbar);
        mToolBarHeight = toolbar.getToolbarHeight();
        if (StringUtils.isNotEmpty(mParentId)) {
			getActionBarHeight();
		}
         
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restarting the loaders on every resume refreshes the data after returning to the screen,
        // even if no change notification came in while paused.
        restartMicroSessionCountLoader();
        getLoaderManager().restartLoader(AGENDA_FILTER_STATUS_LOADER_ID, null, this);
        if(StringUtils.isNotEmpty(mListId)){
	    	// notifyForDescendants is false, so only changes notified on exactly this agenda URI
	    	// trigger the observer.
	    	getActivity().getContentResolver().registerContentObserver(ItemTable.buildAgendaUri(mListId, null, null), false, mContentObserver);
        }
    }

	@Override
    public void onPause() {
    	super.onPause();
    	// Balances the registration in onResume so no reloads are triggered while paused.
    	getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
    }
    
    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        if(i == DAYS_LOADER_ID) {
            // The "Days" column is read at index 0 as a millisecond timestamp in onLoadFinished.
            return new CursorLoader(getActivity(), ItemTable.buildDaysInAgendaUri(mListId,mParentId),new String[]{"Days"},null,null,null);
        }else if(i == AGENDA_FILTER_STATUS_LOADER_ID) {
            return new CursorLoader(getActivity(), ItemTable.buildAgendaFilterStatusUri(mListId), IFilterStatusQuery.PROJECTION,null,null,null);
        }else if(i == HAS_MICROSESSIONS_LOADER_ID) {
            // No projection is given; onLoadFinished reads column 0 of the first row as a count.
            return new CursorLoader(getActivity(), ItemTable.buildHasMicroSessionUri(mListId), null,null,null,null);
        }
        
        // Any other id yields no loader.
        return null;
    }

    @SuppressLint("NewApi")
	@Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> cursorLoader, Cursor cursor) {
        if(cursor != null) {
            if (cursorLoader.getId() == DAYS_LOADER_ID) {
                List<Long> dateList = new ArrayList<Long>();
                // Collects every row's timestamp; an empty cursor gives an empty list, so the
                // empty view is shown below.
                while(cursor.moveToNext()) {
                    dateList.add(cursor.getLong(0));
                }
                final List<String> days = getDaysListFromDates(dateList);
                mLoadingIndicator.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                // List.equals compares the days in order, so an identical reload leaves the
                // existing pager, its pages and its position untouched.
                if (!days.equals(mDays)) {
                	mViewPager.setVisibility(View.VISIBLE);
                    mPageIndicator.setVisibility(View.VISIBLE);
                    mViewPager.setAdapter(new AgendaViewPagerAdapter(getChildFragmentManager(), days));

                    // Clears earlier listeners so rebuilding the adapter does not stack a second
                    // callback on each page change.
                    mViewPager.clearOnPageChangeListeners();
                    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int i, float v, int i1) {
                        }

                        @Override
                        public void onPageSelected(int i) {
                            mNowButton.setDifferentDayData(days, i);
                            int itemPosition = mViewPager.getCurrentItem();
                            AgendaViewPagerAdapter adapter = (AgendaViewPagerAdapter) mViewPager.getAdapter();
                            // getItem returns the cached fragment for that day from the adapter's
                            // map, creating and caching one if absent.
                            NestedAgendaListFragment frag = (NestedAgendaListFragment) adapter.getItem(itemPosition);
                            frag.onHorizontalScroll();
                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {
                        }
                    });

                    mPageIndicator.setViewPager(mViewPager);
                    mPageIndicator.notifyDataSetChanged();

                    // Runs before mDays is updated, with the new list, so the adapter and the
                    // scroll position agree.
                    autoScrollToCurrentDay(days);

                    mDays = days;
                }
                
                // getDaysListFromDates never returns null; an empty list gives a zero-page adapter
                // and the "no ..." message.
                if(days == null || days.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            } else if (cursorLoader.getId() == AGENDA_FILTER_STATUS_LOADER_ID) {
                // Only the first row is read; an empty cursor leaves the flags and subtitle as
                // they were.
                if(cursor.moveToFirst()) {
	                boolean filtersExist = cursor.getInt(IFilterStatusQuery.HAS_FILTERS_INDEX) > 0;
	                if (filtersExist != mFiltersExist) {
	                    mFiltersExist = filtersExist;
	                    // Invalidating the menu calls onCreateOptionsMenu again, which now
	                    // inflates or omits the filter menu.
	                    getActivity().supportInvalidateOptionsMenu();
	                }
	                
	                mIsCurrentlyFiltering = cursor.getInt(IFilterStatusQuery.IS_FILTERED_INDEX) > 0;
	                setFilterSubtitle();
                }
            }else if(cursorLoader.getId() == HAS_MICROSESSIONS_LOADER_ID){
            	// A count above zero sets the flag; the day loader is restarted only after this,
            	// so new day pages receive the updated flag. An empty cursor starts no day load.
            	if (cursor != null && cursor.moveToFirst()) {
            		hasMicroSessions = cursor.getInt(0) > 0;
            		restartDayLoader();
            	}
            }
        }
    }



    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> cursorLoader) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
        if (CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.ENABLE_MY_AGENDA, false)) {
		}
        // The filter item appears only when the filter status loader has reported filters.
        if(mFiltersExist) {
            inflater.inflate(R.menu.filter_menu, menu);
            menu.findItem(R.id.menu_filter).setVisible(true);
        }
        setFilterSubtitle();
        
     }

	
    public void setFilterSubtitle() { 
		if(mIsCurrentlyFiltering) {
		    // Requires the host to have a support action bar, as getSupportActionBar is
		    // dereferenced without a check.
		    getSupportActionBar().setSubtitle(R.string.filtering_on);
		}
		else {
		    getSupportActionBar().setSubtitle(null);
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_filter) {
            // Making this fragment the dialog's target lets the dialog reach back to it with
            // REQUEST_CODE.
            AgendaFilterDialogFragment dialogFrag = AgendaFilterDialogFragment.createInstance(mListId);
            dialogFrag.setTargetFragment(this, REQUEST_CODE);
            dialogFrag.show(getFragmentManager(),"filter");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Pager adapter with one page per "yyyy-MM-dd" day string. fragmentMap caches one
     * NestedAgendaListFragment per day, so getItem returns the same instance for a day each time.
     */
    private class AgendaViewPagerAdapter extends FragmentStatePagerAdapter {

        @SuppressLint("SimpleDateFormat")
        private final DateFormat titleFormat = new SimpleDateFormat("EEE, MMM dd");
        private List<String> days;
        private Map<String, NestedAgendaListFragment> fragmentMap = new HashMap<String, NestedAgendaListFragment>();

        public AgendaViewPagerAdapter(FragmentManager fm, List<String> dateList) {
            super(fm);
            days = dateList;
        }

        @Override
        public Fragment getItem(int position) {
            // Keyed by the day string, so a page is created once per day for this adapter's
            // lifetime, with hasMicroSessions as it was at that moment.
            if(!fragmentMap.containsKey(days.get(position))) {
                    fragmentMap.put(days.get(position),
                            NestedAgendaListFragment.createInstance(mListId,
                            days.get(position),hasMicroSessions,getArguments()));
            }

            return fragmentMap.get(days.get(position));
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = days.get(position);
            try {
                // Parses the day key with DateUtils.mAgendaDateFormat and re-formats it as a short
                // weekday, month and day; on failure the raw day string is kept as the title.
                title = titleFormat.format(DateUtils.mAgendaDateFormat.parse(days.get(position)));
            } catch (ParseException e) {
                DDLog.e(TAG, e.getLocalizedMessage(), e);
            } catch (NullPointerException e) {
                DDLog.e(TAG, e.getLocalizedMessage(), e);
            }
            return title;
        }
    }
    
    /**
     * The index constants must match the order of PROJECTION: hasFilters is column 0 and isFilters
     * is column 1.
     */
    public interface IFilterStatusQuery {
        public static final String[] PROJECTION = {HAS_FILTERS, IS_FILTERED};
        
        public static final int HAS_FILTERS_INDEX = 0;
	    public static final int IS_FILTERED_INDEX = 1;
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Marks the agenda showcase as shown the first time this screen is created, so the flag
    	// read at construction is true on later instances.
    	if(!isShowCaseAlreadyShown) StateManager.keepShowCaseSingleShotShown(getActivity(), AGENDA_SHOWCASE_VIEW);
    }
    
    @Override
	public void onDestroy() {
		// Restores the host's bars: it clears the filtering subtitle, shows the action bar,
		// detaches the receiver so no more sync callbacks arrive, and shows the toolbar.
		setActionBarSubtitle(null);
		showActionBar();
		mReceiver.clearReceiver();
		showToolbar();
		super.onDestroy();
	}
    
	@Override
	public void onStart() {
		super.onStart();
		// The cast reference is kept only when the host is a navigation drawer activity; otherwise
		// the field stays null.
		if(getActivity() instanceof  BaseNavigationDrawerFragmentActivity) {
			navigationDrawerFragmentActivity = (BaseNavigationDrawerFragmentActivity) getActivity();
	    }
	}

	/**
     * Obtain the actual height of the ActionBar
     *
     */
    private void getActionBarHeight() {
        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize and converts that dimension to pixels; if the
        // attribute does not resolve, the toolbar height is kept.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            mToolBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        }
    }


    private void showToolbar() {
		DDToolbar toolbar = (DDToolbar)getActivity().findViewById(R.id.toolbar);
        // The navigation drawer is unlocked only once the toolbar show animation has ended, and
        // only if the host is a drawer activity.
        toolbar.show(new DDToolbar.DDToolBarAnimationListener() {

            public void onAnimationEnd() {
                if(getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
					((BaseNavigationDrawerFragmentActivity) getActivity()).unlockNavDrawer();
				}
            }
        });
	}

	private void restartDayLoader(){
		// The isAdded guard avoids using the loader manager when the fragment is detached, for
		// example from a late observer or loader callback.
		if(isAdded()){
			getLoaderManager().restartLoader(DAYS_LOADER_ID, null, this);			
		};
	}
	
	private void restartMicroSessionCountLoader(){
		// With no parent id, the count loads first and onLoadFinished then restarts the days. With
		// a parent id, or when detached, it goes straight to restartDayLoader, which does nothing
		// if detached.
		if (isAdded() && mParentId == null){
    		getLoaderManager().restartLoader(HAS_MICROSESSIONS_LOADER_ID, null, this);
    	}else{
    		restartDayLoader();
    	}
	};
    

    
    private void autoScrollToCurrentDay(List<String> days) {
        // An empty list leaves the pager alone. Otherwise the position comes from
        // DateUtils.getClosestToTodayPos, and both the pager and the indicator move there.
        if(!days.isEmpty()) {
            final int pos = DateUtils.getClosestToTodayPos(days);
            mViewPager.setCurrentItem(pos, true);
            mPageIndicator.setCurrentItem(pos);

            // Tell the current fragment to scroll to the correct position
            AgendaViewPagerAdapter adapter = (AgendaViewPagerAdapter) mViewPager.getAdapter();
            // instantiateItem returns the page fragment already held for that position, or creates
            // it through getItem, so goToNow reaches the page being shown.
            NestedAgendaListFragment currentFrag = (NestedAgendaListFragment) adapter.instantiateItem(mViewPager,
                    pos);
            if(currentFrag!= null) {
                currentFrag.goToNow();
            }
        }
    }
    
    private List<String> getDaysListFromDates(List<Long> dateList) {
    	// US locale and "yyyy-MM-dd" give day keys that do not depend on the device language, in
    	// the event zone when one is set.
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    	if (!StringUtils.isEmpty(mEventTimeZone)) {
			formatter.setTimeZone(TimeZone.getTimeZone(mEventTimeZone));
		}
    	// The LinkedHashSet drops repeats and keeps first-seen order: two timestamps on the same
    	// event-zone day give one entry, and the days follow the cursor's row order.
    	Set<String> dateSet = new LinkedHashSet<String>();
        for(Long date : dateList) {
        	Date eventDate = new Date(date);
        	dateSet.add(formatter.format(eventDate));
        }
        
        List<String> sortedDateList = new ArrayList<String>();
        for(String dateObj : dateSet) {
        	sortedDateList.add(dateObj);
        }
        
        return sortedDateList;
    }
}
