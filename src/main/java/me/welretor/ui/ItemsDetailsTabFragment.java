package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * The details of one item (ARGS: its id) as tabs over a pager; the subclass arranges the tabs through
 * {@link #setPagerAdapter} (SessionDetailsFragment: SessionDetailsViewPagerAdapter).
 */
public class ItemsDetailsTabFragment extends BaseFragment {

    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTabStrip;

    public String getItemId() {
        // The fragment must have arguments; ARGS holds the item id.
        return getArguments().getString(ARGS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_singlepane_empty, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pager_indicator);
        mTabStrip.setThemeColor(UIUtils.getPrimaryColor(getActivity()));
        // TITLE is optional; without it the action bar title is left unchanged.
        String title = getArguments().getString(TITLE);
        if (title != null) {
            setActionBarTitle(title);
        }
        return view;
    }

    protected ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Shows the item's tabs; the strip of titles is shown when there is more than one.
     */
    protected void setPagerAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        // The strip is attached only after the pager has this adapter.
        mTabStrip.setViewPager(mViewPager);
        // Worked example: one tab, or none, hides the strip; two or more show it.
        mTabStrip.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
    }
}
