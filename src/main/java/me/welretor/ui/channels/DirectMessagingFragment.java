/*
 * Shows direct messages with one user on top of BaseMessagingFragment. The inherited isRoomOpen
 * flag decides whether messages load now or only after a RoomCreationEvent for the same user
 * brings the room id. Messages come from a CursorLoader for mRoomId between mBeginIndex and
 * mEndIndex, newest first. Each load stores the newest index as both latest and last received,
 * which ChannelsRoomListActivity subtracts to count unread messages. The menu toggles the user's
 * blocked state in mChannelCache and reloads the messages.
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
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.events.ChannelEvents;
import me.welretor.model.User;
import me.welretor.ui.itemlists.UtilCursor;

import org.apache.commons.lang3.StringUtils;

/**
 * The direct messages with a user: the room is opened (created on the server when missing) before its messages
 * show; the menu blocks or unblocks the user.
 */
public class DirectMessagingFragment extends BaseMessagingFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int DIRECT_MESSAGING_LOADER_ID = 1956;

    private ChannelAdapter mAdapter;

    /**
     * The sender must not be null: the title, the menu and the event matching all read it.
     */
    public static DirectMessagingFragment newInstance(String roomId, int beginIndex, @NonNull User sender) {
        DirectMessagingFragment fragment = new DirectMessagingFragment();
        Bundle args = new Bundle();
        args.putString("roomId", roomId);
        args.putInt("beginIndex", beginIndex);
        args.putSerializable("sender", sender);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the room id is already known while the base class's
        // onCreate runs.
        mRoomId = getArguments().getString("roomId");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // mCursor may still be null here; onLoadFinished swaps in the loaded cursor later.
        mAdapter = new ChannelAdapter(mContext, mCursor);
        mRecyclerView.setAdapter(mAdapter);
        setUpComposeLayout();
        setActionBarTitle(mSender.createFullUserNameString());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A room that is not open waits for RoomCreationEvent, which loads it.
        if (isRoomOpen) {
            loadRoom();
        }
    }

    /**
     * The room with the user exists: it opens.
     */
    public void onEvent(ChannelEvents.RoomCreationEvent event) {
        // Ignores events once the room is open or when they concern another user;
        // StringUtils.equals also handles a null id.
        if (isRoomOpen || mSender == null || event.getUser() == null
                || !StringUtils.equals(mSender.getId(), event.getUser().getId())) {
            return;
        }
        // On failure the room stays closed and nothing loads.
        if (!event.isSuccess()) {
            Toast.makeText(mContext, R.string.room_creation_error_message, Toast.LENGTH_LONG).show();
            return;
        }
        mRoomId = event.getRoomId();
        isRoomOpen = true;
        // the event comes during onCreateView when the room is already on the device
        if (mMessageComposeLayout != null) {
            setUpComposeLayout();
            setupWebSocket();
            mMessageComposeLayout.setIsRoomOpen(true);
            // With no compose layout yet, the view is not built. onCreateView then sets it up with
            // the new room id, and onActivityCreated loads because isRoomOpen is now true.
            loadRoom();
        }
    }

    private void setUpComposeLayout() {
        // Passes the room id, the room type, the current online state, the sender and whether the
        // room is open.
        mMessageComposeLayout.setInfo(mRoomId, "GROUP", connectivityManager.isOnline(mContext), mSender, isRoomOpen, true);
    }

    private void loadRoom() {
        // restartLoader rather than initLoader, so a loader made for an earlier room id is
        // replaced.
        getLoaderManager().restartLoader(DIRECT_MESSAGING_LOADER_ID, null, this);
        triggerDataSync(mChannelCache.getRoomForId(mRoomId));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.direct_message_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs on each invalidate, so the title always names the opposite of the current blocked
        // state.
        menu.findItem(R.id.menu_block_user).setTitle(mChannelCache.isUserBlocked(mSender.getId())
                ? R.string.unblock_user : R.string.block_user);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_block_user) {
            return super.onOptionsItemSelected(item);
        }
        // An existing entry is removed and a missing one added, making each tap a toggle.
        ChannelBlockedUser blockedUser = mChannelCache.getBlockedUser(mSender.getId());
        if (blockedUser != null) {
            mChannelCache.removeBlockedUser(blockedUser);
        } else {
            mChannelCache.addBlockedUser(new ChannelBlockedUser(mSender.getId()));
        }
        // Invalidating makes onPrepareOptionsMenu run again and retitle the item.
        getActivity().supportInvalidateOptionsMenu();
        refreshCursorLoader();
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorted by message_index descending, so the cursor's first row is the newest message in
        // the range.
        return new CursorLoader(getActivity(), MessageTable.buildMessagingUri(mRoomId, mBeginIndex, mEndIndex, 1),
                UtilCursor.IChannelMessageBlockedUserQuery.PROJECTION, null, null, "message_index DESC ");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mCursor = data;
        mAdapter.swapCursor(data);
        // moveToFirst is false for an empty result, so no index is stored and no scroll happens.
        if (data != null && data.moveToFirst()) {
            ChannelStateManager.setLatestMessageForRoomId(mContext, mRoomId, data.getInt(2));
            // Saving the same index as last received makes the room list's unread count for this
            // room zero.
            ChannelStateManager.setLastReceivedMessageForRoomId(mContext, mRoomId, data.getInt(2));
            // Position 0 holds the first row, the one with the highest message_index.
            mRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public void messageFetchEvent() {
        super.messageFetchEvent();
        // A hidden fragment does not reload on fetches; it is reloaded later by another path.
        if (isVisible()) {
            refreshCursorLoader();
        }
    }

    @Override
    protected void refreshCursorLoader() {
        // Without an open room there is no room id to query, so nothing restarts.
        if (isRoomOpen) {
            getLoaderManager().restartLoader(DIRECT_MESSAGING_LOADER_ID, null, this);
        }
    }

    @Override
    protected String getRoomId() {
        return mRoomId;
    }
}
