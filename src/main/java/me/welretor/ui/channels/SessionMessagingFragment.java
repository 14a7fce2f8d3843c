/*
 * Shows the chat for a session channel identified by an item id, reusing ChannelMessagingFragment
 * for messages. It first runs a cursor loader on the session-room mapping for the item and takes
 * the room id from the first row. It then performs one-time setup of the web socket and compose
 * layout, switches the loader id to MESSAGING_CHANNEL_LOADER_ID and restarts it, so the parent
 * loads messages. On every resume it asks the channel cache for the session channel. onEvent
 * receives the result, updates room id and membership, and clears fetchingSessionChannel, which
 * controls the sync spinner.
 */
package me.welretor.ui.channels;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.db.tables.channnel.SessionRoomMappingTable;
import me.welretor.events.ChannelEvents;
import me.welretor.ui.agenda.details.FragmentLifecycleListener;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * As a FragmentLifecycleListener, its onPauseFragment hides the compose keyboard.
 */
public class SessionMessagingFragment extends ChannelMessagingFragment implements FragmentLifecycleListener {
    public static final String ARG_ITEMID = "itemId";
    /**
     * onCreateLoader and onLoadFinished compare loader ids against this value and
     * MESSAGING_CHANNEL_LOADER_ID to tell the mapping query from the message query.
     */
    private static final int MESSAGING_SESSION_CHANNEL_LOADER_ID = 1;
    private String mItemId;
    private Context mContext;
    /**
     * Guards setup, so later mapping loads do not open the web socket or reconfigure the compose
     * layout again.
     */
    private boolean isSetUpDone;
    private boolean fetchingSessionChannel;


    public static SessionMessagingFragment newInstance(@NonNull String itemId) {
        SessionMessagingFragment f = new SessionMessagingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ITEMID, itemId);
        f.setArguments(args);
        // roomType is written into the Bundle after it has been passed to setArguments, on the
        // same object.
        args.putString("roomType", "SESSION");
        return f;

    }


    public void onEvent(ChannelEvents.SessionChannelEvent event) {
        // Cleared before checking the result, so the spinner rule in onCreateOptionsMenu stops
        // applying on failure as well. A successful event replaces mRoomId and membership before
        // syncing.
        fetchingSessionChannel = false;

        if (event.isSuccess()) {
            Room room = event.getRoom();
            mRoomId = room.getId();
            isMember = room.isMember();
            triggerDataSync(room);
        } else {
            Toast.makeText(getActivity(), R.string.room_creation_error_message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void trackRoomViewing() {
        try {
            // Tracks only while visible with a non-empty room id. Example: mRoomId "42" is sent as
            // ChannelId 42, and a non-numeric id is caught and logged without tracking.
            if (isVisible() && StringUtils.isNotEmpty(mRoomId)) {
                MetricBuilder.create().setMetricType("view").setIdentifier("chat"
                ).addMetadata("ChannelId", Integer.parseInt(mRoomId))
                        .addMetadata("ItemId", mItemId).track();
            }
        }
        catch (NumberFormatException e) {
            DDLog.e(e.getMessage(), e);
        }
    }

    @Override
    public void onPauseFragment() {
        mMessageComposeLayout.dismissKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the item id before the loader id is set, because onCreateLoader builds the mapping
        // URI from mItemId.
        getIntentArguments();
        //Session Mappings cursor loader should have this id.
        setLoaderId(MESSAGING_SESSION_CHANNEL_LOADER_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The parent builds mAdapter in onCreateView, so the item id can be set only after the
        // super call.
        mAdapter.setItemId(mItemId);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the session channel on each resume, not only on first creation.
        this.handleSessionChannels(mItemId);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Returns null for any id other than the two handled here.
        if (i == MESSAGING_SESSION_CHANNEL_LOADER_ID) {
            return new CursorLoader(getActivity(), SessionRoomMappingTable.buildRoomForItemIdUri(mItemId), UtilCursor.ISessionRoomQuery.PROJECTION, null, null, null);
        } else if (i == MESSAGING_CHANNEL_LOADER_ID) {
            return super.onCreateLoader(i, bundle);
        }
        return null;
    }

    @Override
    protected void refreshCursorLoader() {
        // Restarts under the current loader id, which onLoadFinished changes from the mapping id
        // to the message id.
        getLoaderManager().restartLoader(getLoaderId(), null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == MESSAGING_SESSION_CHANNEL_LOADER_ID && cursor != null && cursor.moveToFirst()) {
            // Column 2 is read as an int and turned into text, so a stored 17 becomes room id
            // "17".
            mRoomId = Integer.toString(cursor.getInt(2));
            if (StringUtils.isNotEmpty(mRoomId)) {
                // Membership is taken from the cache only when the room is cached. Otherwise the
                // current isMember value stands.
                if (mChannelCache.getRoomForId(mRoomId) != null) {
                    isMember = mChannelCache.getRoomForId(mRoomId).isMember();
                }
                setup();
            }
            // The id is switched before the restart so that the next onLoadFinished call goes to
            // the parent's message handling.
            setLoaderId(MESSAGING_CHANNEL_LOADER_ID);
            //start the loader again, this time for fetching messages
            refreshCursorLoader();
        }
        //This will be called when we are fetching the messages
        else if (loader.getId() == MESSAGING_CHANNEL_LOADER_ID) {
            super.onLoadFinished(loader, cursor);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that setup can check connectivity with a Context.
        mContext = activity;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_room_menu, menu);
        mSyncMenuItem = menu.findItem(R.id.menu_syncing);
        mSyncMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

        // Shows the spinner while the session channel is being requested. Otherwise it hides the
        // spinner only when the room is open and no messages are being fetched.
        if (fetchingSessionChannel) {
            if (mSyncMenuItem != null && !mSyncMenuItem.isVisible())
                mSyncMenuItem.setVisible(true);
        } else {
            if (isRoomOpen && !isFetchingMessages)
                mSyncMenuItem.setVisible(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restart, not init, so the loader runs with whatever id is current, which is the mapping
        // id on a fresh fragment.
        getLoaderManager().restartLoader(getLoaderId(), null, this);
    }

    private synchronized void setup() {
        if (!isSetUpDone) {
            mBeginIndex =0;
            // isRoomOpen is set before setInfo and the send-button update read it, and mBeginIndex
            // restarts at 0 for the session room.
            isRoomOpen = true;
            setupWebSocket();
            mMessageComposeLayout.setInfo(mRoomId, "SESSION", connectivityManager.isOnline(mContext), null,  isRoomOpen, isMember);
            mMessageComposeLayout.setSendButtonState();
            isSetUpDone = true;
            mMessageComposeLayout.setItemId(mItemId);
        }
    }

    private void handleSessionChannels(String itemId) {
        // Set before the request, so onCreateOptionsMenu shows the spinner until onEvent clears
        // it.
        fetchingSessionChannel = true;
        mChannelCache.getSessionChannel(itemId);
    }

    private void getIntentArguments() {
        Bundle args = getArguments();
        // Without the key, mItemId stays null, and both the mapping query and the session-channel
        // request receive null.
        if (args.containsKey(ARG_ITEMID)) {
            mItemId = args.getString(ARG_ITEMID);
        }
    }

}
