/*
 * Turns a push payload in JSON into an Android notification, choosing content, icon, tap target
 * and notification id from the payload's numeric push type. The constructor parses the payload and
 * runs per-type side effects, then usually calls buildNotificationBuilder, which creates mBuilder.
 * Callers then call showNotification, which posts only types other than 5, 6 and 7. Types 5 and 6
 * are posted by background tasks once unread counts are updated, and type 7 only triggers a data
 * refresh. mCheckinId is set while the tap intent is built and read later by isGodNotification, so
 * the tap intent must be set before the icon is chosen.
 */
package me.welretor.ui.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.model.v2.channels.ChannelNotificationRoom;
import me.welretor.api.model.v2.services.ExhibitorDataDumpFetcher;
import me.welretor.api.model.v2.services.UserDumpFetcher;
import me.welretor.image.Utils;
import me.welretor.model.Payload;
import me.welretor.model.Route;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.CheckinCommentsFragment;
import me.welretor.ui.channels.ChannelsRoomListActivity;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.channels.TopicListActivity;
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.util.ChannelUnreadMessageHandler;

public class PushNotificationHelper {

    /**
     * Fixed id for ordinary pushes, so a newer one replaces the older one on screen; the channel
     * summary posts under it too.
     */
    private static final int NOTIFY_ME_ID = 2601;
    /**
     * Separate fixed id for god notifications, so they replace each other but not ordinary pushes.
     */
    private static final int GOD_NOTIFY_ME_ID = 2602;
    private static final String GROUP_KEY_CHANNELS = "group_key_channels";
    private Context mContext;
    /**
     * Stays null if the constructor returns early for a message to the open room;
     * buildNotification checks for this.
     */
    private NotificationCompat.Builder mBuilder;
    /**
     * Null unless getPendingIntentForOtherCases took its no-route path; isGodNotification treats
     * null or empty as no checkin.
     */
    private String mCheckinId;
    private Payload mPayload;

    /**
     * A null payload string leaves mPayload null, and every later step then does nothing.
     */
    public PushNotificationHelper(Context context, String payLoad) {
        mContext = context;
        Gson gson = Utils.createGsonParser();
        java.lang.reflect.Type payloadType = new TypeToken<Payload>() {
        }.getType();
        mPayload = gson.fromJson(payLoad, payloadType);

        // The route is resolved even when the payload is null. A meetings route forces type 8,
        // which gives each such push its own time-based id and keeps it from counting as a god
        // notification.
        Route routeModel = RouteHelper.getRouteModelFromRoute(mPayload != null ? mPayload.getRoute() : null);
        if (mPayload != null && routeModel.getType() == Route.RouteType.MEETINGS) {
            mPayload.setPushNotificationType(8);
        }

        // This runs last so that a type forced to 8 above already applies to the tap intent and
        // the id.
        handleProcessingForNotificationType();
    }

    public void buildNotificationBuilder() {
        mBuilder = new NotificationCompat.Builder(mContext);
        if (mPayload != null) {
            // Runs before the icon is chosen because it may set mCheckinId, which
            // getIconForPushMessage reads through isGodNotification.
            handleNotificationTap();
            if (!isChannelNotificationType()) {
                mBuilder.setContentTitle(getNotificationTitle())
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setLargeIcon(UIUtils.getAppIconAsBitmap(mContext))
                        .setSmallIcon(getIconForPushMessage())
                        .setColor(UIUtils.getPrimaryColor(mContext))
                        .setContentText(mPayload.getAps())
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(getNotificationContentString()));

                if (isDMNotificationType()) {
                    // Direct messages (type 5) are posted only after the room's stored count is
                    // updated off the main thread.
                    new UpdateRoomCountTask().execute();
                }

            } else {
                // A channel summary is built only when notifications are on for the room and the
                // user is not viewing that room.
                if (ChannelStateManager.getNotificationSettingForRoomid(mContext, mPayload.getRoomId()) &&
                        !StringUtils.equals(ChannelStateManager.getCurrentActiveRoom(mContext), mPayload.getRoomId())) {
                    new UnreadMessageTask().execute();
                }
            }
        }
    }

    public void showNotification() {
        // Types 5 and 6 are posted from their task's onPostExecute. Type 7 is never shown.
        if (mPayload != null && !isChannelNotificationType() && !isDMNotificationType() && !isAppRefreshNotificationType()) {
            buildNotification();
        }
    }

    private boolean isChannelNotificationType() {
        return mPayload != null && mPayload.getPushNotificationType() == 6;
    }

    private boolean isAppRefreshNotificationType() {
        return mPayload != null && mPayload.getPushNotificationType() == 7;
    }

    private boolean isDMNotificationType() {
        return mPayload != null && mPayload.getPushNotificationType() == 5;
    }

    private void buildNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mBuilder != null) {
            if (isGodNotification()) {
                notificationManager.notify(GOD_NOTIFY_ME_ID, mBuilder.build());
            } else {
                notificationManager.notify(getNotifyId(), mBuilder.build());
                // A posted direct message also records in ChannelStateManager that a new message
                // arrived.
                if (mPayload.getPushNotificationType() == 5) {
                    ChannelStateManager.setNewMessageReceive(mContext, true);
                }
            }
        }
    }

    private int getNotifyId() {
        // Type 8 uses the current time cut to an int, so each meeting push stays separate. Type 5
        // uses the room id, so room "42" gets id 42 and a newer message replaces the older one.
        // Any other type shares 2601. A room id that is not numeric makes parseInt throw
        // NumberFormatException.
        return mPayload.getPushNotificationType() == 8 ? (int) System.currentTimeMillis() : mPayload.getPushNotificationType() == 5 ? Integer.parseInt(mPayload.getRoomId()) : NOTIFY_ME_ID;
    }

    private void buildNotificationForChannel(ChannelNotificationDetails channelNotificationDetails) {
        // Nothing is posted when no room has unread messages with notifications on.
        if (channelNotificationDetails.mChannelNotificationMessages.size() > 0) {

            String title;
            // Plural or singular follows the number of room lines, not the total unread count.
            if (channelNotificationDetails.mChannelNotificationMessages.size() > 1) {
                title = mContext.getString(R.string.channel_notification_summary_messages);
            } else {
                title = mContext.getString(R.string.channel_notification_summary_message);
            }

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            for (String message : channelNotificationDetails.mChannelNotificationMessages) {
                inboxStyle.addLine(message);
            }
            inboxStyle.setBigContentTitle((channelNotificationDetails.mTotalNotifications + " " + title));
            inboxStyle.setSummaryText(StateManager.getUsername(mContext));

            // Marked as the summary of the channels group and posted through buildNotification,
            // which gives type 6 the shared id 2601.
            mBuilder.setContentTitle(channelNotificationDetails.mTotalNotifications + " " + title)
                    .setLargeIcon(UIUtils.getAppIconAsBitmap(mContext))
                    .setSmallIcon(getIconForPushMessage())
                    .setStyle(inboxStyle)
                    .setColor(UIUtils.getPrimaryColor(mContext))
                    .setAutoCancel(true)
                    .setGroup(GROUP_KEY_CHANNELS)
                    .setGroupSummary(true)
                    .setDefaults(Notification.DEFAULT_ALL);
            buildNotification();
        }
    }

    private String getNotificationTitle() {
        // For type 5: "<sender> <sent a message>", or the new-message string with no sender.
        // Otherwise the payload title, or the app name if it has none.
        return mPayload.getPushNotificationType() == 5 ? (mPayload.getFromUserName() == null ? mContext.getString(R.string.new_message) : mPayload.getFromUserName() + " " + mContext.getString(R.string.sent_a_message)) : (mPayload.getTitle() == null ? mContext.getString(R.string.app_name) : mPayload.getTitle());
    }

    private String getNotificationContentString() {
        String contentString;
        // A direct message shows only the sender's name. Other pushes show aps, plus details on a
        // new line when not blank, e.g. "Session starts\nRoom B".
        if (mPayload.getPushNotificationType() == 5) {
            contentString = mPayload.getFromUserName();
        } else {
            String details = mPayload.getDetails();
            contentString = mPayload.getAps();
            if (StringUtils.isNotBlank(details)) {
                contentString += "\n" + details;
            }
        }
        return contentString;
    }

    @DrawableRes
    private int getIconForPushMessage() {

        // Checked in order: chat types 5 and 6, then exact title strings, then god versus default.
        if (mPayload.getPushNotificationType() == 5 || mPayload.getPushNotificationType() == 6) {
            return R.drawable.channel_chat_white;
        }

        if ("Mention Alert".equals(mPayload.getTitle()) || "Update Alert".equals(mPayload.getTitle())) {
            return R.drawable.ic_stat_follow_checkin;
        } else if ("Like Alert".equals(mPayload.getTitle())) {
            return R.drawable.ic_stat_like;
        } else if ("Comment Alert".equals(mPayload.getTitle())) {
            return R.drawable.ic_stat_comment;
        }

        return isGodNotification() ? R.drawable.ic_stat_godnotification : R.drawable.notifications_icon;
    }

    private boolean isGodNotification() {
        // With a route present, mCheckinId is never set, so routed pushes of types 0 to 4 count as
        // god notifications. A checkin id of "0" is non-empty and does not.
        return StringUtils.isEmpty(mCheckinId) && mPayload.getPushNotificationType() != 13
                && !isDMNotificationType() && !isChannelNotificationType() && mPayload.getPushNotificationType() != 8;
    }

    private void handleNotificationTap() {

        PendingIntent pI;
        Intent intent;
        // Types 0 to 4 and 8 open their route or checkin. Type 5 opens messaging. Type 6 opens the
        // topic list. Type 7 gets no tap intent and refreshes data instead. Other types get no tap
        // intent.
        switch (mPayload.getPushNotificationType()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
                pI = getPendingIntentForOtherCases();
                mBuilder.setContentIntent(pI);
                break;
            case 5:
                if (StateManager.isLoggedIn(mContext)) {
                    intent = MessagingActivity.createIntentForPush(mContext, mPayload.getRoomId(), mPayload.getFromUserId(), mPayload.getMessageIndex());
                    Intent roomListIntent = ChannelsRoomListActivity.createIntent(mContext);
                    // The stack puts the room list under the messaging screen, so Back returns to
                    // it. Using the room id as request code keeps each room's PendingIntent
                    // separate, and FLAG_CANCEL_CURRENT replaces an earlier one for the same room
                    // with fresh extras.
                    pI = TaskStackBuilder.create(mContext)
                            .addNextIntentWithParentStack(roomListIntent).
                                    addNextIntent(intent)
                            .getPendingIntent(Integer.parseInt(mPayload.getRoomId()), PendingIntent.FLAG_CANCEL_CURRENT);
                    mBuilder.setContentIntent(pI);
                } else {
                    // A user who is not logged in is sent to onboarding instead.
                    intent = OnboardingFlowActivity.createIntent(mContext);
                    pI = PendingIntent.getActivity(mContext.getApplicationContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    mBuilder.setContentIntent(pI);
                }
                break;
            case 6:
                intent = TopicListActivity.createIntent(mContext);
                pI = PendingIntent.getActivity(mContext.getApplicationContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(pI);
                break;
            case 7:
                refreshApp();
                break;
            default:
                break;
        }
    }

    private void refreshApp() {
        // Refreshes only when the push targets the application currently selected in StateManager.
        // A blank application id does nothing.
        if (!StringUtils.isBlank(mPayload.getApplicationId())
                && mPayload.getApplicationId().equals(StateManager.getCurrentPrefName(mContext))) {

            ServerApi.getDataDump(null);
            ServerApi.getUsersInApplication();
            ServerApi.getUserDump(StateManager.getUserId(mContext), null);

            if (ExhibitorDataDumpFetcher.isExhibitorDataSyncEnabled()) {
                // The exhibitor dump is fetched only when exhibitor sync is enabled.
                ServerApi.getExhibitorDataDump();
            }
        }
    }

    private PendingIntent getPendingIntentForOtherCases() {
        PendingIntent pIntent;
        // A non-blank route wins over the checkin id. Its PendingIntent uses request code 0.
        if (StringUtils.isNotBlank(mPayload.getRoute())) {
            Intent intent = RouteHelper.getIntentFromRoute(mPayload.getRoute(), mContext, null);
            pIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            mCheckinId = String.valueOf(mPayload.getCheckinId());

            // A checkin id of "0" opens onboarding.
            if ("0".equals(mCheckinId)) {
                Intent intent = OnboardingFlowActivity.createIntent(mContext);
                pIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            } else {

                // Converted to an activity id before opening the comments screen. The now
                // non-empty value also keeps this push out of the god category.
                mCheckinId = ActivityFeedItem.createActivityIdFromCheckinId(mCheckinId);

                Intent intent = CheckinCommentsFragment.createIntent(mContext, mCheckinId, null, true, NOTIFY_ME_ID);
                pIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                // The "Comment" action reuses the tap PendingIntent, so both open the same screen.
                mBuilder.addAction(R.drawable.comment, "Comment", pIntent);
            }
        }
        return pIntent;
    }

    private void handleProcessingForNotificationType() {
        if (mPayload != null) {
            // Type 4 forces a user dump fetch and logs a waitlist checkpoint before the
            // notification is built.
            if (mPayload.getPushNotificationType() == 4) {
                doUserSync(true);
                trackWaitlistCheckpoint();
            }
            if (mPayload.getPushNotificationType() == 5) {
                String activeRoomId = ChannelStateManager.getCurrentActiveRoom(WelreTorApplication.getInstance());
                // A direct message for the room the user has open builds nothing, so mBuilder
                // stays null and nothing is posted.
                if (StringUtils.isNotBlank(activeRoomId) && activeRoomId.equals(mPayload.getRoomId())) {
                    return;
                }
            }

            buildNotificationBuilder();
        }
    }

    private void doUserSync(boolean forceSync) {
        UserDumpFetcher.fetchDump(null, forceSync);
    }

    private void trackWaitlistCheckpoint() {
        if (mPayload.getRoute() != null) {
            // The item id is the last path segment: "sessions/123" gives "123". Trailing slashes
            // are dropped by split, so "a/b/" gives "b".
            String[] routeParts = mPayload.getRoute().split("/");
            if (routeParts.length > 0) {
                String itemId = routeParts[routeParts.length - 1];
                MetricBuilder.create()
                        .setMetricType("checkpoint")
                        .setIdentifier("waitListSessionAdded")
                        .addMetadata("ItemId", itemId)
                        .track();
            }
        }
    }

    /**
     * Updates the room's stored unread count on a worker thread, then posts the notification on
     * the main thread. This is the only path that posts type 5.
     */
    private class UpdateRoomCountTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            ChannelUnreadMessageHandler channelUnreadMessageHandler = new ChannelUnreadMessageHandler(mContext);
            channelUnreadMessageHandler.updateRoomMessageCount(mPayload.getRoomId(), mPayload.getMessageIndex());
            return null;
        }

        @Override
        protected void onPostExecute(Void arg) {
            buildNotification();
        }

    }

    /**
     * Builds the channel summary. It collects per-room counts off the main thread, then builds and
     * posts on the main thread.
     */
    private class UnreadMessageTask extends AsyncTask<Void, Void, ChannelNotificationDetails> {
        @Override
        protected ChannelNotificationDetails doInBackground(Void... params) {
            List<String> channelNotificationMessages = new ArrayList<>();
            int totalNotifications = 0;
            ChannelUnreadMessageHandler channelUnreadMessageHandler = new ChannelUnreadMessageHandler(mContext);
            channelUnreadMessageHandler.getAllChannelUnreadMessageCount();
            // This push's room is updated before the per-room map is read, so the map already
            // reflects the new message.
            channelUnreadMessageHandler.updateRoomMessageCount(mPayload.getRoomId(), mPayload.getMessageIndex());
            HashMap<String, ChannelNotificationRoom> channelNotificationRoomHashMap = channelUnreadMessageHandler.getRoomUnreadMessageMap();
            Set<String> roomids = channelNotificationRoomHashMap.keySet();
            for (String roomid : roomids) {
                ChannelNotificationRoom channelNotificationRoom = channelNotificationRoomHashMap.get(roomid);
                // Muted rooms and rooms with no unread messages are skipped. Example: A has 3
                // unread, B has 1, muted C has 5. The total is 4, with lines "A: 3 <messages>" and
                // "B: 1 <message>", and the title uses the plural string because there are two
                // lines.
                if (channelNotificationRoom.getUnreadMessage() > 0
                        && ChannelStateManager.getNotificationSettingForRoomid(mContext, roomid)) {
                    totalNotifications = totalNotifications + channelNotificationRoom.getUnreadMessage();
                    if (channelNotificationRoom.getUnreadMessage() > 1) {
                        channelNotificationMessages.add(channelNotificationRoom.getTitle() + ": " + channelNotificationRoom.getUnreadMessage() + " " + mContext.getString(R.string.individual_channel_notification_messages));
                    } else {
                        if (channelNotificationRoom.getUnreadMessage() == 1) {
                            channelNotificationMessages.add(channelNotificationRoom.getTitle() + ": " + channelNotificationRoom.getUnreadMessage() + " " + mContext.getString(R.string.individual_channel_notification_message));
                        }
                    }
                }
            }
            ChannelNotificationDetails channelNotificationDetails = new ChannelNotificationDetails();
            channelNotificationDetails.mTotalNotifications = totalNotifications;
            channelNotificationDetails.mChannelNotificationMessages = channelNotificationMessages;

            return channelNotificationDetails;
        }

        @Override
        protected void onPostExecute(ChannelNotificationDetails channelNotificationDetails) {
            buildNotificationForChannel(channelNotificationDetails);
        }
    }

    /**
     * Carries the room lines and the unread total from doInBackground to onPostExecute.
     */
    private class ChannelNotificationDetails {
        List<String> mChannelNotificationMessages = new ArrayList<>();
        int mTotalNotifications = 0;
    }

}
