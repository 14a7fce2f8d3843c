/*
 * Inflated from a layout. onFinishInflate finds the child views and wires the star button, so
 * setData can only be called after inflation. setData sets the item id and texts. The star's state
 * always comes from the favorites in UserContextCacheImpl. A tap creates a Bookmarker, disables
 * the button and sends the request. A local-cache success only refreshes the star, so it can
 * change before the network answers. Each network callback ends the request through
 * finishBookmark, which detaches the listener, drops the Bookmarker, re-enables the button and
 * refreshes the star.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.action.Bookmarker;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.ItemFavorite;

/**
 * The header of the booth panel: the exhibitor's name, its level and booth, and its bookmark.
 */
public class MapsBoothHeaderView extends RelativeLayout implements Bookmarker.BookmarkerListener {

    private TextView mNameText;
    private TextView mLocationText;
    private ImageButton mBookmarkButton;
    private String mItemId;
    /**
     * Non-null only while a bookmark request is in flight. toggleBookmark uses this to refuse a
     * second request.
     */
    private Bookmarker mBookmarker;

    public MapsBoothHeaderView(Context context) {
        super(context);
    }

    public MapsBoothHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNameText = (TextView) findViewById(R.id.maps_booth_header_name);
        mLocationText = (TextView) findViewById(R.id.maps_booth_header_location);
        mBookmarkButton = (ImageButton) findViewById(R.id.maps_booth_header_bookmark);
        mBookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBookmark();
            }
        });
    }

    public void setData(CharSequence itemName, CharSequence levelName, String boothName, String itemId) {
        mItemId = itemId;
        mNameText.setText(itemName);
        mLocationText.setText(getResources().getString(R.string.maps_booth_location, levelName, boothName));
        updateBookmarkIcon();
    }

    public void updateBookmarkIcon() {
        // With no item yet, the star shows as off.
        boolean bookmarked = mItemId != null && UserContextCacheImpl.getInstance().isFavorite(mItemId);
        mBookmarkButton.setImageResource(bookmarked ? android.R.drawable.btn_star_big_on
                : android.R.drawable.btn_star_big_off);
    }

    private void toggleBookmark() {
        // Ignores taps before setData and while a request is running, so at most one Bookmarker
        // exists at a time.
        if (mItemId == null || mBookmarker != null) {
            return;
        }
        mBookmarker = new Bookmarker(null, mItemId);
        mBookmarker.addListener(this);
        // Kept disabled until finishBookmark, which every network callback reaches.
        mBookmarkButton.setEnabled(false);
        mBookmarker.executeNetworkRequest();
    }

    private void finishBookmark() {
        if (mBookmarker != null) {
            // Detached before the reference is dropped, so the finished Bookmarker calls this view
            // no more.
            mBookmarker.removeListener();
            mBookmarker = null;
        }
        mBookmarkButton.setEnabled(true);
        updateBookmarkIcon();
    }

    @Override
    public void onBookmarkNetworkSuccess(@Nullable ItemFavorite itemFavorite) {
        finishBookmark();
    }

    @Override
    public void onBookmarkLocalCacheSuccess() {
        updateBookmarkIcon();
    }

    @Override
    public void onBookmarkNetworkError(ResponseException responseException) {
        finishBookmark();
        // The star is refreshed from the cache before the message is shown, so it shows whatever
        // state the cache now holds.
        Toast.makeText(getContext(), R.string.bookmark_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBookmarkNoNetworkError(ResponseException responseException) {
        finishBookmark();
        Toast.makeText(getContext(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
    }
}
