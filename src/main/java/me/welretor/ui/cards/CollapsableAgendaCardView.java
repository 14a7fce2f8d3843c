/*
 * A compound card whose constructor inflates its layout and looks up the child views, and whose
 * setters fill each part. The description goes into the web view, and the collapse button toggles
 * mCollapsed. updateCollapseState is the one place that derives the button's visibility and label
 * and the web view's height from mUseCollapseButton, the web view's visibility and mCollapsed. The
 * location and parent rows become visible only when their setters are called.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.Item;
import me.welretor.ui.ItemDetailsWebView;
import me.welretor.ui.ItemDetailsWebViewClient;
import me.welretor.ui.agenda.BookmarkButton;

import org.apache.commons.lang3.StringUtils;

/**
 * The session's description card: title, time, location, the parent session, the bookmark, the waitlist state and
 * the description, which can be collapsed.
 */
public class CollapsableAgendaCardView extends BaseCardView {

    /**
     * The collapsed description height in dp, converted to pixels by the screen density: 120 × 2.0
     * gives 240 px.
     */
    private static final int COLLAPSED_HEIGHT_DP = 120;

    private final TextView mTitle;
    private final TextView mSubTitle;
    private final TextView mLocation;
    public View mLocationParent;
    private final TextView mParent;
    private final TextView mWaitlist;
    private final BookmarkButton mBookmarkButton;
    private final ItemDetailsWebView mWebView;
    private final TextView mCollapseButton;
    private boolean mUseCollapseButton = true;
    /**
     * The card starts collapsed, so a long description first shows only the collapsed height until
     * the button is pressed.
     */
    private boolean mCollapsed = true;
    private Item mItem;

    public CollapsableAgendaCardView(Context context) {
        this(context, null);
    }

    public CollapsableAgendaCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollapsableAgendaCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.card_collapsable_agenda, this);
        mTitle = (TextView) findViewById(R.id.card_title);
        mSubTitle = (TextView) findViewById(R.id.card_subtitle);
        mLocation = (TextView) findViewById(R.id.card_location);
        mLocationParent = findViewById(R.id.card_location_parent);
        mParent = (TextView) findViewById(R.id.card_parent);
        mWaitlist = (TextView) findViewById(R.id.card_waitlist);
        mBookmarkButton = (BookmarkButton) findViewById(R.id.card_bookmark_button);
        mWebView = (ItemDetailsWebView) findViewById(R.id.card_webview);
        mCollapseButton = (TextView) findViewById(R.id.card_collapse_button);
        mCollapseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press flips the state, then the label and height are derived again.
                mCollapsed = !mCollapsed;
                updateCollapseState();
            }
        });
        mWebView.loadCardBackgroundColor();
    }

    public ItemDetailsWebView getWebView() {
        return mWebView;
    }

    public void setItem(Item item) {
        mItem = item;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSubTitle(String subTitle) {
        mSubTitle.setText(subTitle);
    }

    public void setLocation(String location) {
        mLocation.setText(location);
        // Setting a location always shows its row; calling setLocationVisibility(false) afterwards
        // hides it again.
        setLocationVisibility(true);
    }

    public void setLocationVisibility(boolean visible) {
        mLocationParent.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setParent(String parentName) {
        // Fills the part_of string with the parent's name and shows the row, which stays hidden
        // until this is called.
        mParent.setText(mContext.getString(R.string.part_of, parentName));
        mParent.setVisibility(VISIBLE);
    }

    public void setParentClickListener(OnClickListener listener) {
        mParent.setOnClickListener(listener);
    }

    public void setWaitlistStateForItem(Item item) {
        mWaitlist.setVisibility(UserContextCacheImpl.getInstance().isWaitlisted(item.getId()) ? VISIBLE : GONE);
    }

    public void setUseCollapseButton(boolean useCollapseButton) {
        mUseCollapseButton = useCollapseButton;
        // Recomputes at once, so this can be called before or after setWebViewData.
        updateCollapseState();
    }

    public void setWebViewData(String description) {
        // Blank text (null, empty or whitespace) hides the web view and the button and returns
        // without updateCollapseState, leaving the height as it was.
        if (StringUtils.isBlank(description)) {
            mWebView.setVisibility(GONE);
            mCollapseButton.setVisibility(GONE);
            return;
        }
        // The web view must be visible before updateCollapseState, which reads this visibility to
        // decide whether the card can collapse.
        mWebView.setVisibility(VISIBLE);
        mWebView.loadDataWithoutDefaultPadding(description);
        updateCollapseState();
    }

    public void setWebviewClient(ItemDetailsWebViewClient webViewClient) {
        mWebView.setItemDetailsWebViewClient(webViewClient);
    }

    public void setBookMarkButtonData(Item item, int notBookmarkedResId, int bookmarkedResId) {
        mItem = item;
        mBookmarkButton.setData(item, null);
        mBookmarkButton.setDrawables(notBookmarkedResId, bookmarkedResId);
        mBookmarkButton.setViewTrackerConstant("item");
        // The bookmark is shown only for items with a start date.
        mBookmarkButton.setVisibility(item.getStartDate() != null ? VISIBLE : GONE);
    }

    private void updateCollapseState() {
        // Collapsing needs both the flag and a visible web view; otherwise the height is
        // WRAP_CONTENT and the whole description shows.
        boolean collapsible = mUseCollapseButton && mWebView.getVisibility() == VISIBLE;
        mCollapseButton.setVisibility(collapsible ? VISIBLE : GONE);
        // The label is set even while the button is hidden, so it is already right when the button
        // shows.
        mCollapseButton.setText(mCollapsed ? R.string.show_more : R.string.show_less);
        ViewGroup.LayoutParams params = mWebView.getLayoutParams();
        params.height = collapsible && mCollapsed
                ? (int) (COLLAPSED_HEIGHT_DP * getResources().getDisplayMetrics().density)
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Setting the layout params again is what applies the changed height to the view.
        mWebView.setLayoutParams(params);
    }
}
