/*
 * Lays out a card with a title, an optional subtitle, a footer, and rows that subclasses build
 * through createRowView. setData fills one of two inflated containers: a vertical LinearLayout, or
 * a LinearLayout inside a HorizontalScrollView. It uses the horizontal one only if
 * addVisibleHorizontalItemsListener was called first. In horizontal mode, a scroll listener on the
 * view tree reports the indices of rows on screen. Taps on rows go to onRowClicked with the item
 * and its index.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.R;

/**
 * A card holding a title, a list of rows (vertical, or horizontal and scrollable) and a "view all" footer.
 */
public abstract class ListCardView<T> extends BaseCardView {

    public interface VisibleHorizontalItemsListener {
        void onHorizontalScroll(@NonNull Set<Integer> visibleItems);
    }

    protected TextView mTitleView;
    protected TextView mSubTitleView;
    protected TextView mFooterView;
    private LinearLayout mRows;
    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mHorizontalRows;
    /**
     * Set only by addVisibleHorizontalItemsListener and never cleared, so removing the listener
     * keeps the horizontal layout.
     */
    private boolean mHorizontal;
    /**
     * Null until setData runs, and never null afterwards.
     */
    private List<T> mData;
    protected String mFromViewLocation;
    private VisibleHorizontalItemsListener mVisibleItemsListener;
    private ViewTreeObserver.OnScrollChangedListener mScrollChangedListener;

    public ListCardView(Context context) {
        this(context, null);
    }

    public ListCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.card_list_view, this);
        mTitleView = (TextView) findViewById(R.id.card_title);
        mSubTitleView = (TextView) findViewById(R.id.card_subtitle);
        mFooterView = (TextView) findViewById(R.id.card_footer);
        mRows = (LinearLayout) findViewById(R.id.card_rows);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.card_horizontal_scroll);
        mHorizontalRows = (LinearLayout) findViewById(R.id.card_horizontal_rows);
    }

    /**
     * @return the view of one row
     */
    public abstract View createRowView(T item, int position);

    /**
     * Called when a row is tapped.
     */
    protected void onRowClicked(T item, int position) {
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data, String fromViewLocation) {
        // Null data becomes an empty list, so the card shows no rows and getData returns that
        // empty list.
        mData = data != null ? data : new ArrayList<T>();
        mFromViewLocation = fromViewLocation;
        // The target container is chosen from mHorizontal at this moment, so call
        // addVisibleHorizontalItemsListener before setData to get horizontal rows.
        ViewGroup rows = mHorizontal ? mHorizontalRows : mRows;
        // Both containers are cleared, so rows from an earlier call in the other mode never
        // linger.
        mRows.removeAllViews();
        mHorizontalRows.removeAllViews();
        mRows.setVisibility(mHorizontal ? GONE : VISIBLE);
        mHorizontalScrollView.setVisibility(mHorizontal ? VISIBLE : GONE);
        for (int i = 0; i < mData.size(); i++) {
            final T item = mData.get(i);
            // The position is captured per row, so each click listener reports its own index: the
            // third row reports 2.
            final int position = i;
            View row = createRowView(item, position);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClicked(item, position);
                }
            });
            rows.addView(row);
        }
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
        // Setting a title also makes it visible, and nothing in this class hides it again.
        mTitleView.setVisibility(VISIBLE);
    }

    public void setSubTitleMessage(String subTitle) {
        mSubTitleView.setText(subTitle);
        mSubTitleView.setVisibility(VISIBLE);
    }

    public void setFooterText(String footerText) {
        // Only the text is set here; visibility is controlled separately by showFooter and
        // hideFooter.
        mFooterView.setText(footerText);
    }

    public void showFooter() {
        mFooterView.setVisibility(VISIBLE);
    }

    public void hideFooter() {
        mFooterView.setVisibility(GONE);
    }

    public void setViewAllIntentOnClickListener(OnClickListener listener) {
        mFooterView.setOnClickListener(listener);
    }

    /**
     * Lays the rows out horizontally and reports which of them are in view as the user scrolls.
     */
    public void addVisibleHorizontalItemsListener(VisibleHorizontalItemsListener listener) {
        mHorizontal = true;
        mVisibleItemsListener = listener;
        // The scroll listener is attached only once; later calls only replace the listener that
        // receives reports.
        if (mScrollChangedListener == null) {
            mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    reportVisibleItems();
                }
            };
            mHorizontalScrollView.getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
        }
    }

    public void removeVisibleHorizontalItemsListener() {
        if (mScrollChangedListener != null) {
            mHorizontalScrollView.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
            mScrollChangedListener = null;
        }
        // mHorizontal stays true, so the rows remain in the scroll view after this call.
        mVisibleItemsListener = null;
    }

    private void reportVisibleItems() {
        // Scroll events that arrive after removal are ignored.
        if (mVisibleItemsListener == null) {
            return;
        }
        Set<Integer> visible = new HashSet<>();
        Rect scrollBounds = new Rect();
        mHorizontalScrollView.getHitRect(scrollBounds);
        for (int i = 0; i < mHorizontalRows.getChildCount(); i++) {
            // A row counts as visible when any part of it is on screen. Indices match positions in
            // the list given to setData.
            if (mHorizontalRows.getChildAt(i).getLocalVisibleRect(scrollBounds)) {
                visible.add(i);
            }
        }
        mVisibleItemsListener.onHorizontalScroll(visible);
    }
}
