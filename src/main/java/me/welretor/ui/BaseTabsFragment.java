/*
 * Hosts a ViewPager of child fragments with a PagerSlidingTabStrip above it, one page per
 * (fragment class, argument Bundle) pair that a subclass returns from getTabsForPager.
 * onCreateView builds the inner PagerAdapter over the child FragmentManager; the adapter creates
 * each page lazily and also hears page changes through the tab strip. Selecting a page records its
 * index and, once onCreateOptionsMenu has stored the menu and inflater, calls onCreateOptionsMenu
 * again so a subclass can rebuild the menu for that tab. onDestroy hides the pager and removes its
 * child fragments.
 */
package me.welretor.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * 
 * This class allows multiple fragments to be created under one parent
 * fragment using the PagerSlidingTabStrip
 * 
 */
public abstract class BaseTabsFragment extends BaseFragment {

	/**
	 * Key of the string in each tab's argument Bundle that getPageTitle shows as the tab label, so
	 * every tab Bundle needs it.
	 */
	public static final String TAB_TITLE = "tabTitle";

	private PagerSlidingTabStrip mPageIndicator;
	private ViewPager mViewPager;

	private MenuInflater mMenuInflater;
	private Menu mMenu;

	private List<Pair<Class<?>, Bundle>> mTabs;
	private PagerAdapter mTabsAdapter;
	
	private int mSelectedFragmentPosition;

	/**
	 * Builds a tag of the form FragmentPagerAdapter gives the fragments it adds, using the pager
	 * id, so a page's fragment can be found in the child FragmentManager; index 1 gives
	 * "android:switcher:" plus the R.id.pager value plus ":1".
	 */
	public static String makeFragmentName(int index) {
		return "android:switcher:" + R.id.pager + ":" + index;
	}

	public void hideViewPager() {
		if (mViewPager != null) {
			mViewPager.setVisibility(View.GONE);
			mViewPager.removeAllViews();
			
			// Looks up the child fragments tagged for positions 0 and 1; commitAllowingStateLoss
			// lets the removal go through after the state has been saved, as it has been by the
			// time onDestroy calls this.
			for (int i = 0; i < 2; i++) {
		        Fragment f = getChildFragmentManager().findFragmentByTag(BaseTabsFragment.makeFragmentName(i));
		        if (f != null) {
		        	getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
		        }
			}
		}
	}

	public PagerAdapter getmTabsAdapter() {
		return mTabsAdapter;
	}

	public void setmTabsAdapter(PagerAdapter mTabsAdapter) {
		this.mTabsAdapter = mTabsAdapter;
	}

	public void switchToPage(int pageId) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(pageId);
		}
	}
	
	public int getSelectedFragmentPosition() {
		return mSelectedFragmentPosition;
	}

	public void setSelectedFragmentPosition(int mSelectedFragmentPosition) {
		this.mSelectedFragmentPosition = mSelectedFragmentPosition;
	}
	

	/**
	 * Override this method to returns a list of Fragments to append
	 * to this Fragment's ViewPager.  Note that the PagerAdapter is used
	 * as the OnPageChangeListener for this mViewPager.
	 * @return the fragment classes and their arguments, one per tab
	 */
	public abstract List<Pair<Class<?>, Bundle>> getTabsForPager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		mTabs = getTabsForPager();
		// Zero is the first tab; onPageSelected replaces it on each page change.
		setSelectedFragmentPosition(0);
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_singlepane_empty, container, false);


		mViewPager = (ViewPager) v .findViewById(R.id.pager);
		mViewPager.setVisibility(View.VISIBLE);

		// The adapter gets its own list from a further call to getTabsForPager, so that method
		// runs on each view creation as well as in onCreate.
		setmTabsAdapter(new PagerAdapter(getChildFragmentManager(), getActivity(), getTabsForPager()));
		mViewPager.setAdapter(getmTabsAdapter());
		
		mPageIndicator = (PagerSlidingTabStrip) v.findViewById(R.id.pager_indicator);
		mPageIndicator.setVisibility(View.VISIBLE);

		// The strip is bound to the pager before the listener is set, and the adapter then
		// receives page changes through the strip.
		mPageIndicator.setViewPager(mViewPager);


		mPageIndicator.setOnPageChangeListener(getmTabsAdapter()) ;
		mPageIndicator.setThemeColor(UIUtils.getPrimaryColor(getActivity()));
		return v;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Keeping the menu and inflater lets onPageSelected run this method again when the tab
		// changes; until it has run once, page changes only update the selected position.
		mMenu = menu;
		mMenuInflater = inflater;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hideViewPager();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public class PagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

		private final Context mContext;
		private  List<Pair<Class<?>, Bundle>> mTabs;
		public PagerAdapter(FragmentManager fm, FragmentActivity activity, List<Pair<Class<?>, Bundle>> pages) {
			super(fm);
			mContext = activity;
			mTabs = pages;
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Creates the page fragment by class name with that tab's Bundle as its arguments;
			// FragmentPagerAdapter calls this only when no fragment with the page's tag exists
			// yet.
			return Fragment.instantiate(mContext, mTabs.get(position).first.getName(), mTabs.get(position).second);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabs.get(position).second.getString(TAB_TITLE);
		}

		@Override
	    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
	    public void onPageSelected(int position) {
	        // Remember the selected tab and rebuild the menu for it
	        setSelectedFragmentPosition(position);
	        if (mMenu != null && mMenuInflater != null) {
                // This reaches the enclosing fragment's onCreateOptionsMenu, so a subclass
                // override can read getSelectedFragmentPosition to choose the menu.
                onCreateOptionsMenu(mMenu, mMenuInflater);
            }
	    }

		@Override
		public void onPageScrollStateChanged(int state) {}

	}


}
