package me.welretor.ui.util;

import android.widget.AbsListView;

import com.melnykov.fab.ScrollDirectionListener;

/**
 * Asks for the next page of a list when its end comes within the threshold, as it scrolls. It is the list's
 * scroll listener; as a ScrollDirectionListener it can be given to the floating action button, which hides on
 * scrolling down and shows on scrolling up (FloatingActionButton.attachToListView(list, this, this)).
 */
public abstract class FabInfiniteScrollListener implements AbsListView.OnScrollListener, ScrollDirectionListener {

    private final int mVisibleThreshold;
    private int mCurrentPage = 0;
    private int mPreviousTotalItemCount = 0;
    private boolean mLoading = true;

    /**
     * @param visibleThreshold how many rows before the end the next page is asked for
     */
    public FabInfiniteScrollListener(int visibleThreshold) {
        mVisibleThreshold = visibleThreshold;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < mPreviousTotalItemCount) {
            // the list was emptied or refreshed
            mCurrentPage = 0;
            mPreviousTotalItemCount = totalItemCount;
            mLoading = totalItemCount == 0;
        }
        if (mLoading && totalItemCount > mPreviousTotalItemCount) {
            mLoading = false;
            mPreviousTotalItemCount = totalItemCount;
            mCurrentPage++;
        }
        if (!mLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + mVisibleThreshold >= totalItemCount) {
            mLoading = true;
            onLoadMore(mCurrentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScrollDown() {
    }

    @Override
    public void onScrollUp() {
    }
}
