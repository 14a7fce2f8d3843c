/*
 * Shows one conversation by adding either a direct-messaging or a channel-messaging fragment to
 * the root container, chosen by the intent action that one of the static factory methods sets. On
 * the push path it stores a group room for the sender when none exists and loads the sender from
 * the local user table, asking the network adapter when the row is missing. The two flags
 * mUserFetched and mRoomSaved must both be set before onDataFetchEventCompleted dismisses the
 * progress dialog and adds the fragment. On the channel-room path, details come from
 * MessagingManager, or else the adapter fetches rooms and fetchRoom re-reads the local room table
 * when channelFetchEvent receives false.
 */
package me.welretor.ui.channels;

import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.dao.DDAsyncQueryHandler;
import me.welretor.db.tables.UserTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.model.User;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

/**
 * Receives ChannelRoomNetworkAdapter callbacks. userFetchEvent repeats the local user lookup, and
 * channelFetchEvent falls back to the local room query.
 */
public class MessagingActivity extends BaseFragmentActivity implements
        ChannelRoomNetworkAdapter.UserFetcherListener,
        ChannelRoomNetworkAdapter.ChannelFetcherListener {
    public static final String TAG = "MessagingActivity";

    /**
     * onCreate switches on these values to pick a handler. An intent with no action, or with an
     * unknown one, adds no fragment.
     */
    public static final String ACTION_PUSH = "push";
    public static final String ACTION_DIRECT_MESSAGING = "direct_messaging";
    public static final String ACTION_CHANNEL = "channels";
    public static final String ACTION_CHANNEL_ROOM = "channels_room";


    private User mUser = null;
    /**
     * On the push path, both this flag and mRoomSaved must be true before the direct-messaging
     * fragment is added. They are set by separate asynchronous callbacks that can finish in either
     * order.
     */
    private boolean mUserFetched;
    private boolean mRoomSaved;
    private boolean mShouldJoin;

    /**
     * Keys shared by the createIntent factories and the handle methods that read the extras back.
     */
    public static final String ARG_USERID = "userId";
    public static final String ARG_MESSGAE_COUNT = "messageCount";
    public static final String ARG_SENDER = "sender";
    public static final String ARG_ROOM_ID = "roomId";
    public static final String ARG_BEGIN_INDEX = "beginIndex";

    public static final String ARG_TOPIC_CHANNEL_MEMBER_COUNT = "memberCount";
    public static final String ARG_JOINED_TOPIC_CHANNEL = "hasJoined";
    public static final String ARG_ROOM_TITLE = "roomTitle";
    public static final String ARG_END_INDEX = "endIndex";
    public static final String ARG_SHOULD_JOIN_TOPIC_CHANNEL = "shouldJoin";

    /**
     * Only handleDirectMessagingIntent assigns beginIndex. Every other path passes the int default
     * of 0 to its fragment.
     */
    private int beginIndex;
    private String roomId, userId, mRoomTitle;
    private boolean mIsMember;
    private int mMemberCount;
    private ProgressDialog mProgressDialog;
    private ChannelRoomNetworkAdapter mNetworkAdapter;

    @Inject
    MessagingManager mMessagingManager;

    /**
     * The sender travels as a Serializable extra, which handleDirectMessagingIntent casts back to
     * User.
     */
    public static Intent createIntentDirectMessaging(Context context, @NonNull String roomId, int beginIndex, @NonNull User sender) {
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra(ARG_ROOM_ID, roomId);
        intent.putExtra(ARG_BEGIN_INDEX, beginIndex);
        intent.putExtra(ARG_SENDER, sender);
        intent.setAction(ACTION_DIRECT_MESSAGING);
        return intent;
    }

    /**
     * messageCount becomes the count of the group room that handlePushIntent creates when no such
     * room exists yet.
     */
    public static Intent createIntentForPush(Context context, @NonNull String roomId, @NonNull String userId, @NonNull int messageCount) {
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra(ARG_ROOM_ID, roomId);
        intent.putExtra(ARG_USERID, userId);
        intent.putExtra(ARG_MESSGAE_COUNT, messageCount);
        intent.setAction(ACTION_PUSH);
        return intent;
    }

    /**
     * Carries the room title, membership and member count, so handleChannelIntent can open the
     * fragment without a lookup.
     */
    public static Intent createIntentChannel(Context context, @NonNull String roomId, @NonNull String roomName, int beginIndex, @NonNull boolean hasJoined, int memberCount, boolean shouldJoin) {
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra(ARG_ROOM_ID, roomId);
        intent.putExtra(ARG_ROOM_TITLE, roomName);
        intent.putExtra(ARG_BEGIN_INDEX, beginIndex);
        intent.putExtra(ARG_JOINED_TOPIC_CHANNEL, hasJoined);
        intent.putExtra(ARG_TOPIC_CHANNEL_MEMBER_COUNT, memberCount);
        intent.putExtra(ARG_SHOULD_JOIN_TOPIC_CHANNEL, shouldJoin);
        intent.setAction(ACTION_CHANNEL);
        return intent;
    }

    /**
     * Carries only the room id. handleChannelRoomIntent must resolve the other room details from
     * the cache or the network.
     */
    public static Intent createIntentChannelRoom(Context context, @NonNull String roomId) {
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra(ARG_ROOM_ID, roomId);
        intent.setAction(ACTION_CHANNEL_ROOM);
        return intent;
    }

    @Override
    public synchronized void channelFetchEvent(boolean success) {
        if (success == false) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            fetchRoom();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mNetworkAdapter is created only in onCreate, so the same instance is cleaned on every
        // pause and reused after resume.
        if (mNetworkAdapter != null) {
            mNetworkAdapter.clean();
        }
    }

    @Override
    public void userFetchEvent() {
        // Repeats the local user query. If the row is still missing, fetchUser asks the network
        // adapter again.
        fetchUser();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelreTorApplication.getInstance().inject(this);
        Intent intent = getIntent();
        // roomId is read and the adapter created before dispatch, because the push and
        // channel-room handlers use both.
        if (intent != null && intent.getAction() != null) {
            roomId = intent.getStringExtra(ARG_ROOM_ID);
            mNetworkAdapter = new ChannelRoomNetworkAdapter(this, this, null);
            switch (intent.getAction()) {
                case ACTION_PUSH:
                    handlePushIntent(intent);
                    break;
                case ACTION_CHANNEL:
                    handleChannelIntent(intent);
                    break;
                case ACTION_DIRECT_MESSAGING:
                    handleDirectMessagingIntent(intent);
                    break;
                case ACTION_CHANNEL_ROOM:
                    handleChannelRoomIntent();
                    break;
                default:
                    DDLog.e(TAG, "Missing action for directmessaging");

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up from the action bar closes this activity. Other items go to the base class.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void handleChannelIntent(Intent intent) {
        mRoomTitle = intent.getStringExtra(ARG_ROOM_TITLE);
        mIsMember = intent.getBooleanExtra(ARG_JOINED_TOPIC_CHANNEL, false);
        mMemberCount = intent.getIntExtra(ARG_TOPIC_CHANNEL_MEMBER_COUNT, 0);
        mShouldJoin = intent.getBooleanExtra(ARG_SHOULD_JOIN_TOPIC_CHANNEL, false);
        //In case of Topic channel we are passing all info about topic channel
        //so we will not make network call to fetch the topic channel
        startChannelMessagingFragment();
    }

    private void handleChannelRoomIntent() {
        // A cache hit opens the fragment at once. A miss shows the dialog and starts the network
        // fetches, whose callbacks continue the flow.
        Room room = mMessagingManager.getRoomForId(roomId);
        if (room != null) {
            setRoomDetails(room);
            startChannelMessagingFragment();
        } else {
            createProgressDialog();
            mNetworkAdapter.fetchRooms();
            mNetworkAdapter.fetchBlockedUsers();
        }
    }

    private void handleDirectMessagingIntent(Intent intent) {
        mUser = (User) intent.getSerializableExtra(ARG_SENDER);
        beginIndex = intent.getIntExtra(ARG_BEGIN_INDEX, 0);
        // No progress dialog here, because the sender arrived in the intent and nothing has to be
        // fetched.
        startDirectMessagingFragment();
    }

    private void handlePushIntent(Intent intent) {
        ChannelStateManager.setNewMessageReceive(this, false);
        setActionBarTitle(R.string.messages);

        createProgressDialog();
        userId = intent.getStringExtra(ARG_USERID);

        // When no GROUP room exists for this user, one is built with the sender as its only
        // member, the intent's roomId, the current time and the pushed message count, then
        // inserted off the main thread. When one exists, the room half of the gate is already
        // satisfied, so completion still waits for the user.
        if (!mMessagingManager.roomExistsForUserId(userId, "GROUP")) {
            List<String> members = new ArrayList<>();
            members.add(intent.getStringExtra(ARG_USERID));
            Room room = new Room("GROUP", null, members, Calendar.getInstance().getTime());
            room.setId(roomId);
            room.setCount(intent.getIntExtra(ARG_MESSGAE_COUNT, 0));

            new RoomInsertTask().execute(room);
        } else {
            mRoomSaved = true;
            onDataFetchEventCompleted();
        }

        // Runs in both branches, so the user and room results may arrive in either order.
        fetchUser();
    }

    private void fetchUser() {
        DDAsyncQueryHandler queryHandler = new DDAsyncQueryHandler(this, new DDAsyncQueryHandler.AsyncQueryCallBack() {
            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // A found user sets its flag and tries completion before the cursor is closed. A
                // missing one requests only this userId from the network, and the adapter's
                // userFetchEvent then retries this query.
                if (cursor != null && cursor.moveToFirst()) {
                    mUser = User.createUserFromCursor(cursor);
                    mUserFetched = true;
                    onDataFetchEventCompleted();
                    cursor.close();
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    List<String> userIdToFetch = new ArrayList<String>();
                    userIdToFetch.add(userId);
                    mNetworkAdapter.fetchUsers(userIdToFetch);
                }
            }

            @Override
            public void onInsertComplete(int token, Object cookie, Uri uri) {
            }
        });
        // Token 0 and a null cookie, because the callback handles only this one query.
        queryHandler.startQuery(0, null, UserTable.buildGetByUserId(userId), UtilCursor.IUserDetailsQuery.PROJECTION, null, null, null);
    }


    private void fetchRoom() {
        DDAsyncQueryHandler queryHandler = new DDAsyncQueryHandler(this, new DDAsyncQueryHandler.AsyncQueryCallBack() {
            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // Only the first row is used. A null or empty cursor shows a toast and adds no
                // fragment.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        Room room = new Room(cursor);
                        setRoomDetails(room);
                        startChannelMessagingFragment();
                    } else {
                        Toast.makeText(MessagingActivity.this, MessagingActivity.this.getString(R.string.unable_to_get_data), Toast.LENGTH_SHORT).show();
                    }
                    cursor.close();
                } else {
                    Toast.makeText(MessagingActivity.this, MessagingActivity.this.getString(R.string.unable_to_get_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onInsertComplete(int token, Object cookie, Uri uri) {
            }
        });
        queryHandler.startQuery(0, null, RoomTable.buildRoomForIdUri(roomId), UtilCursor.IRoomQuery.PROJECTION, null, null, null);
    }

    private void createProgressDialog() {
        // Each call replaces the field, so only the most recently created dialog is dismissed
        // later. Cancelable lets the user close it while fetches run.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.retrive_message_string));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /**
     * Example: when the push room already exists, mRoomSaved is set first and this call returns
     * without acting. When fetchUser later finds the user, the second call dismisses the dialog
     * and adds the fragment.
     */
    private synchronized void onDataFetchEventCompleted() {
        if (mUserFetched && mRoomSaved) {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            startDirectMessagingFragment();
        }
    }

    private void startDirectMessagingFragment() {
        DirectMessagingFragment directMessagingFragment = DirectMessagingFragment.newInstance(roomId, beginIndex, mUser);
        // Adds only when the container is empty, so repeated completion calls do not stack
        // fragments, although a new instance is still built on each call.
        if (getSupportFragmentManager().findFragmentById(R.id.root_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, directMessagingFragment).commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void startChannelMessagingFragment() {
        ChannelMessagingFragment channelMessagingFragment = ChannelMessagingFragment.newInstance(roomId, mRoomTitle, beginIndex, mIsMember, mMemberCount, mShouldJoin);
        if (getSupportFragmentManager().findFragmentById(R.id.root_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, channelMessagingFragment).commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setRoomDetails(Room room) {
        if (room != null) {
            mRoomTitle = room.getTitle();
            mIsMember = room.isMember();
            mMemberCount = room.getMemberCount();
            // Details taken from a stored room, so the join flag is cleared rather than kept from
            // an intent.
            mShouldJoin = false;
        }
    }

    /**
     * Converts the single room into provider operations through RemoteContentHandler and applies
     * them as one batch. It reports true only when the result count equals the number of
     * operations.
     */
    private class RoomInsertTask extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {

            Room room = (Room) params[0];
            List<Room> rooms = new ArrayList<>();
            rooms.add(room);
            try {
                ArrayList<ContentProviderOperation> batch = new RemoteContentHandler().parseRooms(rooms);
                // The authority comes from a string resource, so it matches whatever provider that
                // resource names.
                ContentProviderResult[] result = WelreTorApplication.getInstance().getContentResolver().applyBatch(WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority), batch);

                if (result.length == batch.size()) {
                    return true;
                } else
                    return false;
            } catch (IOException e) {
                DDLog.e(TAG, e.toString(), e);
                return false;

            } catch (RemoteException e) {
                DDLog.e(TAG, e.toString(), e);
                return false;

            } catch (OperationApplicationException e) {
                DDLog.e(TAG, e.toString(), e);
                return false;

            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A false result leaves mRoomSaved unset, so onDataFetchEventCompleted is not reached
            // from this task.
            if (result) {
                mRoomSaved = true;
                onDataFetchEventCompleted();
            }
        }
    }
}
