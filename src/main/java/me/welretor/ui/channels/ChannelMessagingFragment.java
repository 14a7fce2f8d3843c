/*
 * Shows a topic channel's messages from a local content provider and lets the user join the
 * channel. onCreate reads the room arguments, onCreateView attaches a ChannelAdapter and may start
 * a join, and onActivityCreated starts the message loader for TOPIC rooms. Each finished load
 * swaps the cursor into the adapter and records the newest message for the room in
 * ChannelStateManager. Join results arrive through onEvent, while messageFetchEvent and
 * refreshCursorLoader restart the same loader so new messages reach the list.
 */
package me.welretor.ui.channels;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import me.welretor.ChannelStateManager;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.events.ChannelEvents;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class ChannelMessagingFragment extends BaseMessagingFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    protected String mRoomType;

    protected static final int MESSAGING_CHANNEL_LOADER_ID = 1955;
    protected ChannelAdapter mAdapter;
    protected ChannelRoomNetworkAdapter mChannelRoomNetworkAdapter;
    /**
     * Loader id used by every restartLoader call in this fragment; onCreate sets it to
     * MESSAGING_CHANNEL_LOADER_ID, the only id onCreateLoader builds a loader for.
     */
    private int mLoaderId;

    public static ChannelMessagingFragment newInstance(@NonNull String roomId, @NonNull String roomName, int beginIndex, @NonNull boolean hasJoined, int memberCount, boolean shouldJoin) {
        ChannelMessagingFragment fragment = new ChannelMessagingFragment();

        Bundle args = new Bundle();
        args.putString("roomId", roomId);
        args.putString("roomTitle", roomName);
        args.putInt("beginIndex", beginIndex);
        args.putBoolean("hasJoined", hasJoined);
        args.putInt("memberCount", memberCount);
        args.putBoolean("shouldJoin", shouldJoin);

        fragment.setArguments(args);
        args.putString("roomType", "TOPIC");
        return fragment;
    }

    public int getLoaderId() {
        return mLoaderId;
    }

    public void setLoaderId(int loaderId) {
        mLoaderId = loaderId;
    }

    /**
     * Handles the result of the join started in onCreateView. The join button's progress is hidden
     * whatever the outcome; a success refreshes the compose layout with the new membership and
     * redraws the subtitle for TOPIC rooms only, and a failure just shows a toast.
     */
    public void onEvent(ChannelEvents.TopicChannelJoinEvent topicChannelJoinEvent) {
        mMessageComposeLayout.mChannelJoinButton.hideProgress();
        if (topicChannelJoinEvent.isSuccess()) {
            isMember = topicChannelJoinEvent.isSuccess();
            memberCount = topicChannelJoinEvent.getMemberCount();
            mMessageComposeLayout.setInfo(mRoomId, mRoomType, connectivityManager.isOnline(mContext), null, isRoomOpen, isMember);
            if (StringUtils.equals(mRoomType, "TOPIC")) {
                setMemberCountSubtitle();
            }
        } else {
            Toast.makeText(mContext, R.string.channel_join_error_message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void messageFetchEvent() {
        super.messageFetchEvent();
        // The restart runs only while the fragment is visible, so a fetch that arrives while it is
        // hidden does not requery.
        if (isVisible()) {
            getLoaderManager().restartLoader(mLoaderId, null, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mChannelRoomNetworkAdapter = new ChannelRoomNetworkAdapter(null, null, null);

        getIntentArguments();

        setLoaderId(MESSAGING_CHANNEL_LOADER_ID);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.channel_message_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_channel_info:
                trackInfoMenuClick();
                // The description comes from the cached room for mRoomId, and the current isMember
                // flag tells the info screen whether the user has joined.
                startActivity(ChannelInfoActivity.createIntent(getActivity(), mRoomId,
                        mRoomTitle, mChannelCache.getRoomForId(mRoomId).getDescription(),
                        this.isMember));
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Title, subtitle, message loading and data sync are set up only for TOPIC rooms; any
        // other room type leaves the list without a loader.
        if (StringUtils.equals("TOPIC", mRoomType)) {
            setActionBarTitle(mRoomTitle);
            setMemberCountSubtitle();
            getLoaderManager().restartLoader(mLoaderId, null, this);
            triggerDataSync(mChannelCache.getRoomForId(getRoomId()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mAdapter = new ChannelAdapter(mContext, mCursor);
        mRecyclerView.setAdapter(mAdapter);
        mMessageComposeLayout.setInfo(mRoomId, mRoomType, connectivityManager.isOnline(mContext), null, isRoomOpen, isMember);

        // The join request takes the room id as an int, so it must be numeric here; the progress
        // shown on the join button stays until onEvent receives the join result.
        if (mShouldJoinChannel) {
            mChannelCache.joinTopicChannel(Integer.parseInt(mRoomId));
            mMessageComposeLayout.mChannelJoinButton.showProgress();
        }

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Queries the room's messages between mBeginIndex and mEndIndex, newest first by
        // message_index; any other loader id yields null.
        if (id == MESSAGING_CHANNEL_LOADER_ID) {
            return new CursorLoader(getActivity(),
                    MessageTable.buildMessagingUri(mRoomId, mBeginIndex, mEndIndex, 1),
                    UtilCursor.IChannelMessageBlockedUserQuery.PROJECTION,
                    null, null, "message_index DESC ");
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // mCursor is replaced even by an empty or null result, but the adapter only receives the
        // new cursor below when it has at least one row.
        mCursor = data;

        if (mChannelRoomNetworkAdapter != null) {
            mChannelRoomNetworkAdapter.getChannelUsers(data);
        }

        // Under the DESC sort the first row holds the highest message_index, and its column 2
        // value is stored as both the latest and the last received message for the room.
        if (mCursor != null && mCursor.moveToFirst()) {
            mAdapter.swapCursor(data);

            // Set last message
            ChannelStateManager.setLatestMessageForRoomId(mContext, mRoomId, mCursor.getInt(2));
            // By the time we get to this point, the fragment has already received the message so mark it as received.
            ChannelStateManager.setLastReceivedMessageForRoomId(mContext, mRoomId, mCursor.getInt(2));

            mRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    protected void refreshCursorLoader() {
        getLoaderManager().restartLoader(mLoaderId, null, this);
    }

    @Override
    protected String getRoomId() {
        return mRoomId;
    }

    /**
     * Records a tap on the info menu item; a room id that is not an integer logs the
     * NumberFormatException and sends no metric.
     */
    private void trackInfoMenuClick() {
        try {
            MetricBuilder.create()
                    .setMetricType("action")
                    .setIdentifier("chatButton")
                    .addMetadata("ChannelId", Integer.parseInt(getRoomId()))
                    .addMetadata("Type", "info")
                    .track();
        } catch (NumberFormatException e) {
            DDLog.e(e.getMessage(), e);
        }
    }

    /**
     * roomType is read unconditionally and becomes null when absent, while mRoomId and mRoomTitle
     * keep their previous values if their keys are missing.
     */
    private void getIntentArguments() {
        final Bundle args = getArguments();
        mRoomType = args.getString("roomType");

        if (args.containsKey("roomId")) {
            mRoomId = args.getString("roomId");
        }
        if (args.containsKey("roomTitle")) {
            mRoomTitle = args.getString("roomTitle");
        }
    }

    private void setMemberCountSubtitle() {
        // A count of zero or less leaves the subtitle unchanged; for 12 the subtitle becomes "12 "
        // followed by the joined string.
        if (memberCount > 0) {
            StringBuilder subtitleBuilder = new StringBuilder(memberCount + " ");

            //todo the strings resource does not support plurals yet
            subtitleBuilder.append(getString(R.string.joined));
            setActionBarSubtitle(subtitleBuilder.toString());
        }
    }

}
