/*
 * Drives a session's main button between adding it to My Agenda, removing it, and leaving its
 * waitlist, as long as the session has not ended. setupContextualButton picks the label from the
 * user-context cache and wires a tap to a Bookmarker network request. Every network outcome of
 * that Bookmarker goes through finish, which detaches it and tells the callback so the screen can
 * end its loading state. mBookmarker is the shared state: it is non-null while a request is
 * pending.
 */
package me.welretor.ui.agenda.details;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.action.Bookmarker;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.dto.AgendaDTO;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.Item;
import me.welretor.model.ItemFavorite;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DateUtils;
import me.welretor.views.ColoredButton;

/**
 * The session's main button: add it to, or remove it from, My Agenda (joining the waitlist when it is full),
 * while the session is not over.
 */
public class ContextualButtonManager implements Bookmarker.BookmarkerListener {

    public interface ContextualButtonClickCallback {
        void showContextualButtonLoading();

        void afterContextualButtonClicked();
    }

    private final ColoredButton mButton;
    private final FragmentActivity mActivity;
    private final ContextualButtonClickCallback mCallback;
    /**
     * Sent as the View metadata of the tap metric. Set it before the button can be tapped, or the
     * metric carries null.
     */
    private String mViewTracking;
    private Bookmarker mBookmarker;

    public ContextualButtonManager(ColoredButton button, FragmentActivity activity, ContextualButtonClickCallback callback) {
        mButton = button;
        mActivity = activity;
        mCallback = callback;
    }

    public void setViewTracking(String viewTracking) {
        mViewTracking = viewTracking;
    }

    public void setupContextualButton(AgendaDTO agendaDTO) {
        final Item item = agendaDTO.getItem();
        // With no item, no end date, or an end date already past, the button is hidden and no
        // click listener is set.
        if (item == null || item.getEndDate() == null || DateUtils.isInPast(item.getEndDate())) {
            mButton.setVisibility(View.GONE);
            return;
        }
        // Read once here, so the label and the metric's IsBookmarked value reflect the state at
        // setup. Call setupContextualButton again after a change to refresh them.
        final boolean isFavorite = UserContextCacheImpl.getInstance().isFavorite(item.getId());
        int text;
        if (!isFavorite) {
            text = R.string.add_to_my_agenda;
        } else if (UserContextCacheImpl.getInstance().isWaitlisted(item.getId())) {
            text = R.string.leave_waitlist;
        } else {
            text = R.string.remove_from_my_agenda;
        }
        mButton.setVisibility(View.VISIBLE);
        mButton.setData(mActivity.getString(text), UIUtils.getPrimaryColor(mActivity), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a request is pending, so a double tap sends only one
                // request.
                if (mBookmarker != null) {
                    return;
                }
                // IsBookmarked records the state the tap asks for: it is true when the tap adds
                // the session.
                MetricBuilder.create()
                        .setMetricType("action")
                        .setIdentifier("bookmarkButton")
                        .addMetadata("ItemId", item.getId())
                        .addMetadata("View", mViewTracking)
                        .addMetadata("IsBookmarked", !isFavorite)
                        .track();
                // Loading is shown before the request starts, and finish ends it.
                mCallback.showContextualButtonLoading();
                mBookmarker = new Bookmarker(item, item.getId());
                mBookmarker.addListener(ContextualButtonManager.this);
                mBookmarker.executeNetworkRequest();
            }
        });
    }

    /**
     * Clearing mBookmarker lets the next tap through again; afterContextualButtonClicked then ends
     * the loading.
     */
    private void finish() {
        if (mBookmarker != null) {
            mBookmarker.removeListener();
            mBookmarker = null;
        }
        mCallback.afterContextualButtonClicked();
    }

    @Override
    public void onBookmarkNetworkSuccess(@Nullable ItemFavorite itemFavorite) {
        finish();
    }

    /**
     * Nothing is done here: the button waits for the network outcome before finishing.
     */
    @Override
    public void onBookmarkLocalCacheSuccess() {
    }

    @Override
    public void onBookmarkNetworkError(ResponseException responseException) {
        // finish runs first, so the loading ends before the message shows.
        finish();
        Toast.makeText(mActivity, R.string.bookmark_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBookmarkNoNetworkError(ResponseException responseException) {
        finish();
        Toast.makeText(mActivity, R.string.no_network_connection, Toast.LENGTH_SHORT).show();
    }
}
