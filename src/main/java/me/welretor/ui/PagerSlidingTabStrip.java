/*
 * Keeps one tab per page of the ViewPager it is given; the tabs are rebuilt on
 * notifyDataSetChanged, and the strip listens to the pager's page changes. While the pager
 * scrolls, the strip stores the current position and the fraction scrolled towards the next page.
 * These keep the current tab centred and drive onDraw, which slides the marker between the current
 * and next tab. Page selection recolours the titles, and every change is passed on to the optional
 * delegate listener.
 */
package me.welretor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.R;

/**
 * The titles of a ViewPager's pages as tabs in a row that scrolls; the current page's tab is marked by a line
 * in the theme colour that follows the pager as it scrolls. A tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabsContainer;
    protected final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final int mIndicatorHeight;
    protected int mTextColor;
    protected int mSelectedTextColor;
    protected ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    /**
     * The page index from the pager's last scroll and the fraction, 0 to 1, scrolled towards the
     * next page; together they decide where onDraw puts the marker.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            // Keeps the tab under the scroll centred as the page moves.
            scrollToTab(position, positionOffset);
            // Redraws so that the marker follows the new offset.
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStyles();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, the position is taken from the pager and the offset is
            // reset, so the marker ends squarely under the current tab even if the last scroll
            // event left a fraction.
            if (state == ViewPager.SCROLL_STATE_IDLE && mPager != null) {
                mCurrentPosition = mPager.getCurrentItem();
                mCurrentPositionOffset = 0;
                scrollToTab(mCurrentPosition, 0);
                invalidate();
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fills the viewport so that, with the tabs' weights, tabs too few to fill the width are
        // stretched across it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; the marker is drawn there, so drawing has to be
        // turned on.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The marker's thickness is 3 dp in pixels, e.g. 6 px at a density of 2.
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        mTextColor = getResources().getColor(R.color.tab_text_color);
        // The selected title and the marker start in the action bar colour, until setThemeColor
        // changes both.
        mSelectedTextColor = getResources().getColor(R.color.action_bar_background);
        mIndicatorPaint.setColor(mSelectedTextColor);
    }

    public void setViewPager(ViewPager pager) {
        if (mPager != null) {
            // Unregisters from the old pager so it no longer moves this strip, and so that setting
            // the same pager twice does not add the listener twice.
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        pager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    /**
     * @param listener also told of the pager's page changes
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    /**
     * Colours the marker and the current tab's title.
     */
    public void setThemeColor(int color) {
        mIndicatorPaint.setColor(color);
        mSelectedTextColor = color;
        updateTabStyles();
        invalidate();
    }

    /**
     * Rebuilds the tabs from the pager adapter's page titles.
     */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        // With no pager or no adapter the count is 0, and the strip is left empty.
        PagerAdapter adapter = mPager != null ? mPager.getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : 0;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads mPager at click time, so the click goes to whichever pager is set
                    // then.
                    mPager.setCurrentItem(position);
                }
            });
            // Weight 1 with wrap content makes the tabs keep their text width when they overflow
            // the strip, and share the spare width equally when they fit.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, 1f));
        }
        // The marker restarts at the pager's current page with no offset.
        mCurrentPosition = mPager != null ? mPager.getCurrentItem() : 0;
        mCurrentPositionOffset = 0;
        updateTabStyles();
        invalidate();
    }

    protected void updateTabStyles() {
        // The colour follows the pager's current item, not mCurrentPosition, so it changes on
        // selection rather than in the middle of a scroll.
        int selected = mPager != null ? mPager.getCurrentItem() : 0;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == selected ? mSelectedTextColor : mTextColor);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the point that lies offset of the way across the tab. For a tab at left 300
            // and 200 wide, with offset 0.5 in an 800-wide strip, the scroll x is 300 + 100 - 300
            // = 100; the scroll view clamps values outside its range.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tab at the stored position, as when there are no pages, no marker is drawn.
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        // Moves each edge the offset of the way towards the next tab's edge: a current tab from 0
        // to 200, a next tab from 200 to 500 and an offset of 0.25 give 50 to 275.
        if (next != null && mCurrentPositionOffset > 0) {
            left += mCurrentPositionOffset * (next.getLeft() - left);
            right += mCurrentPositionOffset * (next.getRight() - right);
        }
        drawIndicator(canvas, left, right, getHeight());
    }

    /**
     * Draws the marker under the tab that spans left to right.
     */
    protected void drawIndicator(Canvas canvas, float left, float right, int height) {
        // Draws a bar mIndicatorHeight tall along the bottom edge of the strip.
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }
}
