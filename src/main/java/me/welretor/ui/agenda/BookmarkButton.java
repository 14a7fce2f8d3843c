/*
 * An image button that toggles whether an item is in the user's agenda. Its image and content
 * description come from UserContextCacheImpl through isBookmarked, and updateState refreshes them
 * after data or drawables change and after each Bookmarker callback. A click records a metric,
 * starts one Bookmarker request and disables the button; the request ends in finishRequest, which
 * detaches the listener, drops the request and enables the button again. Only one request runs at
 * a time, because clicks are ignored while mBookmarker is set.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.action.Bookmarker;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.Item;
import me.welretor.model.ItemFavorite;

/**
 * Adds a session to, or removes it from, the user's agenda through a {@link Bookmarker}.
 */
public class BookmarkButton extends ImageView implements View.OnClickListener, Bookmarker.BookmarkerListener {

    private Item mItem;
    private Drawable mBookmarkedDrawable;
    private Drawable mNotBookmarkedDrawable;
    private String mViewTrackerConstant;
    private Bookmarker mBookmarker;

    public BookmarkButton(Context context) {
        this(context, null);
    }

    public BookmarkButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookmarkButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults, used until setData or setDrawables supplies others.
        mNotBookmarkedDrawable = getResources().getDrawable(R.drawable.add_to_agenda);
        mBookmarkedDrawable = getResources().getDrawable(R.drawable.added_to_agenda);
        setOnClickListener(this);
    }

    /**
     * A null drawable keeps the current bookmarked image; the not-bookmarked image is never
     * changed here.
     */
    public void setData(Item item, @Nullable Drawable bookmarkedDrawable) {
        mItem = item;
        if (bookmarkedDrawable != null) {
            mBookmarkedDrawable = bookmarkedDrawable;
        }
        updateState();
    }

    public void setDrawables(int notBookmarkedResId, int bookmarkedResId) {
        mNotBookmarkedDrawable = getResources().getDrawable(notBookmarkedResId);
        mBookmarkedDrawable = getResources().getDrawable(bookmarkedResId);
        updateState();
    }

    public void setViewTrackerConstant(String viewTrackerConstant) {
        mViewTrackerConstant = viewTrackerConstant;
    }

    public boolean isBookmarked() {
        // With no item the button counts as not bookmarked.
        return mItem != null && UserContextCacheImpl.getInstance().isFavorite(mItem.getId());
    }

    private void updateState() {
        boolean bookmarked = isBookmarked();
        setImageDrawable(bookmarked ? mBookmarkedDrawable : mNotBookmarkedDrawable);
        setContentDescription(getResources().getString(bookmarked ? R.string.remove_from_my_agenda : R.string.add_to_my_agenda));
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks before setData and while a request is still pending.
        if (mItem == null || mBookmarker != null) {
            return;
        }
        // IsBookmarked logs the state the click asks for, the opposite of the current one.
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("bookmarkButton")
                .addMetadata("ItemId", mItem.getId())
                .addMetadata("View", mViewTrackerConstant)
                .addMetadata("IsBookmarked", !isBookmarked())
                .track();
        mBookmarker = new Bookmarker(mItem, mItem.getId());
        mBookmarker.addListener(this);
        setEnabled(false);
        mBookmarker.executeNetworkRequest();
    }

    private void finishRequest() {
        if (mBookmarker != null) {
            mBookmarker.removeListener();
            mBookmarker = null;
        }
        setEnabled(true);
        updateState();
    }

    @Override
    public void onBookmarkNetworkSuccess(@Nullable ItemFavorite itemFavorite) {
        finishRequest();
    }

    @Override
    public void onBookmarkLocalCacheSuccess() {
        // The local cache can change before the network answers; the image follows it, but the
        // button stays disabled until the request ends.
        updateState();
    }

    @Override
    public void onBookmarkNetworkError(ResponseException responseException) {
        // Runs before the toast, so even after a failure the button is enabled again and shows
        // whatever the cache now holds.
        finishRequest();
        Toast.makeText(getContext(), R.string.bookmark_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBookmarkNoNetworkError(ResponseException responseException) {
        finishRequest();
        Toast.makeText(getContext(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
    }
}
