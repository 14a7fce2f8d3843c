/*
 * Toggles one item's favorite on the server and mirrors the result locally. The constructor
 * snapshots whether the item is already a favorite or waitlisted in the user-context cache, and
 * that snapshot decides whether executeNetworkRequest creates or deletes the favorite. The inner
 * callback routes the outcome. On success the cache gets the flipped state, reminders are set or
 * cleared through AgendaAlarmService for timed items, and content observers and the listener are
 * notified. On a server error the cache is rewritten to the snapshot; with no network only the
 * listener hears about it.
 */
package me.welretor.action;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import java.io.Serializable;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.Item;
import me.welretor.model.ItemFavorite;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;

/**
 * Controller to facilitate a create/delete for ItemFavorite objects
 */
public class Bookmarker implements Serializable {

    /**
     * Callbacks for the outcome of a toggle; an optional single implementation is held in
     * mListener.
     */
    public interface BookmarkerListener {
        void onBookmarkNetworkSuccess(@Nullable ItemFavorite itemFavorite);
        void onBookmarkLocalCacheSuccess();

        void onBookmarkNetworkError(ResponseException responseException);
        void onBookmarkNoNetworkError(ResponseException responseException);
    }

    private String mItemId;

    /**
     * Snapshot taken in the constructor and never refreshed; it picks the request direction and is
     * the state an error restores.
     */
    private boolean mIsFavoriteInitially;
    private boolean mIsWaitlistedInitially;

    /**
     * May be null, in which case no reminder is touched and no waitlist notification is shown, but
     * the cache is still updated.
     */
    private Item mItem;

    private BookmarkerListener mListener;

    private Bookmarker() { }

    /**
     * Reads the cache at construction time, so the object should be built right before the
     * request; calling executeNetworkRequest twice on one instance sends the same create or delete
     * both times.
     */
    public Bookmarker(@Nullable Item item, @NonNull String itemId) {
        mIsFavoriteInitially = UserContextCacheImpl.getInstance().isFavorite(itemId);
        mIsWaitlistedInitially = UserContextCacheImpl.getInstance().isWaitlisted(itemId);
        mItem = item;
        mItemId = itemId;
    }

    /**
     * Only one listener is kept, so a second call replaces the first.
     */
    public void addListener(BookmarkerListener listener) {
        mListener = listener;
    }
    public void removeListener() {
        mListener = null;
    }

    /**
     * Direction comes from the snapshot: not a favorite initially means create, already a favorite
     * means delete. Each call gets its own callback.
     */
    public void executeNetworkRequest() {
        String userId = StateManager.getUserId(WelreTorApplication.getInstance());
        if (!mIsFavoriteInitially) {
            ServerApi.createFavorite(userId, mItemId, new BookmarkNetworkRequestCallback());
        } else {
            ServerApi.deleteFavorite(userId, mItemId, new BookmarkNetworkRequestCallback());
        }
    }

    /**
     * Also reached from the success and error paths with the state to store. Reminders are handled
     * before the cache write, and observers of ItemTable.CONTENT_URI are notified afterwards so
     * item lists reload with the new state.
     */
    public void cacheLocally(boolean isfavoriting, boolean isWaitlisted) {
        if (mItem != null) {
            handleAgendaItem(isfavoriting);
        }

        if (isfavoriting) {
            UserContextCacheImpl.getInstance().storeFavorite(mItemId, isWaitlisted);
        }
        else {
            UserContextCacheImpl.getInstance().deleteFavorite(mItemId);
        }

        ContentResolver contentResolver = WelreTorApplication.getInstance().getContentResolver();
        contentResolver.notifyChange(ItemTable.CONTENT_URI, null);

        if (mListener != null) {
            mListener.onBookmarkLocalCacheSuccess();
        }
    }

    private void handleAgendaItem(boolean isFavorite) {
        // Only items with timings have reminders. The agenda URI of the item's list is then
        // notified so agenda views refresh.
        if (mItem != null && mItem.hasItemTimings()) {
            if (isFavorite) {
                addReminder();
            } else {
                removeReminder();
            }

            Uri agendaUri = ItemTable.buildAgendaUri(mItem.getListId(),null,null);
            Context context = WelreTorApplication.getInstance();
            context.getContentResolver().notifyChange(agendaUri, null);
        }
    }

    private void removeReminder() {
        Context context = WelreTorApplication.getInstance();
        context.startService(AgendaAlarmService.createIntent(context, mItem, AgendaAlarmService.CANCEL_SINGLE));
    }

    private void addReminder() {
        Context context = WelreTorApplication.getInstance();
        context.startService(AgendaAlarmService.createIntent(context, mItem, AgendaAlarmService.CREATE_SINGLE));
    }

    /**
     * The waitlist flag is true only when the response carries a value marked waitlisted. The
     * metric is tracked even when mItem is null, but the notification needs mItem.
     */
    private void handleNetworkSuccess(ApiResponse<ItemFavorite> response) {
        boolean isWaitlisted = false;
        if (response != null && response.getValue() != null && response.getValue().isWaitlisted()) {
            isWaitlisted = true;
            if (mItem != null) {
                showAddedToWaitlistNotification();
            }
        }

        if (isWaitlisted) {
            trackAddedToWaitlist();
        }

        // Stores the opposite of the snapshot, e.g. initially not a favorite gives isfavoriting
        // true.
        cacheLocally(!mIsFavoriteInitially, isWaitlisted);

        if(mListener != null) {
            mListener.onBookmarkNetworkSuccess(response != null ? response.getValue() : null);
        }
    }

    private void handleError(ResponseException error) {
        // Rewrites the cache to the constructor-time values, undoing any local change made since
        // the object was built.
        cacheLocally(mIsFavoriteInitially, mIsWaitlistedInitially);

        if(mListener != null) {
            mListener.onBookmarkNetworkError(error);
        }
    }

    private void trackAddedToWaitlist() {
        MetricBuilder.create()
                .setMetricType("checkpoint")
                .setIdentifier("waitlistSuccess")
                .addMetadata("ItemId", mItemId)
                .track();
    }

    /**
     * The notification opens the item's details screen. Its PendingIntent request code is
     * mItem.hashCode(), and the notification id is the item id parsed as an integer, so a repeat
     * for the same item replaces the earlier notification.
     */
    private void showAddedToWaitlistNotification() {
        Context context = WelreTorApplication.getInstance();

        Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntentWithNotificationTracking(mItem.getId(), context, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.waitlist_joined_dialog_title))
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.bookmark_white)
                .setColor(UIUtils.getPrimaryColor(context))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon))
                .setContentIntent(PendingIntent.getActivity(context,
                        mItem.hashCode(),
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_ONE_SHOT))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(context.getString(R.string.waitlist_joined_dialog_description, mItem.getName())));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(Integer.parseInt(mItem.getId()), builder.build());
    }

    /**
     * Maps the three network outcomes onto the success, error and no-network handling of the outer
     * instance.
     */
    private class BookmarkNetworkRequestCallback extends NetworkRequestCallBack<ItemFavorite> {

        @Override
        protected void handleResponse(ApiResponse<ItemFavorite> response) {
            handleNetworkSuccess(response);
        }

        @Override
        protected void handleServerError(ResponseException e) {
            handleError(e);
        }

        @Override
        protected void handleNoNetwork(ResponseException e) {
            // No cache change here, unlike handleServerError, so the local state stays as it was.
            if (mListener != null) mListener.onBookmarkNoNetworkError(e);
        }

    }
}
