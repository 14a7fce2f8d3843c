/*
 * One activity with two modes chosen by the intent action. ACTION_PICK or ACTION_SEARCH only host
 * ChannelsAttendeeListFragment. Any other action lists rooms of getRoomType() through a
 * CursorLoader, binding rows by PROJECTION column index. The list also asks
 * ChannelRoomNetworkAdapter for rooms and blocked users and reloads the loader when a fetch ends
 * and on each resume. Subclasses change the title, room type, row binding and click by overriding
 * the protected methods.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import me.welretor.ChannelStateManager;
import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.v2.channels.Data;
import me.welretor.api.network.ApiRequest;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.model.User;
import me.welretor.ui.phone.UsersFragmentActivity;

/**
 * The direct message rooms, the latest first, with their unread messages; "New message" picks an attendee
 * (ACTION_PICK: ChannelsAttendeeListFragment, which is also shown for its searches, ACTION_SEARCH).
 */
public class ChannelsRoomListActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        ChannelRoomNetworkAdapter.ChannelFetcherListener {

    /**
     * Identifies the room loader for both initLoader and getLoader in reloadRooms.
     */
    private static final int ROOM_LIST_LOADER_ID = 1900;

    /** Columns of the rows of room/type/&lt;type&gt;: one row per room with its latest message. */
    protected static final String[] PROJECTION = {
            "room._id",                     // 0
            "room.room_id",                 // 1
            "room.room_title",              // 2
            "room.room_count",              // 3
            "room.room_member_count",       // 4
            "room.room_is_member",          // 5
            "user.user_id",                 // 6
            "user.first_name",              // 7
            "user.last_name",               // 8
            "message.message_data",         // 9
            "max(message.message_index)"    // 10
    };

    /**
     * Stays null in pick and search mode, which onCreateOptionsMenu checks.
     */
    private CursorAdapter mAdapter;
    private ChannelRoomNetworkAdapter mNetworkAdapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, ChannelsRoomListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        UsersFragmentActivity.setSearchUri(intent);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_SEARCH.equals(intent.getAction())) {
            setActionBarTitle(R.string.new_message);
            // After recreation the fragment manager restores the attendee fragment, so it is added
            // only on a first start.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.root_container, new ChannelsAttendeeListFragment()).commit();
            }
            // Returning here skips the loader and the network adapter, which leaves mAdapter and
            // mNetworkAdapter null.
            return;
        }
        setActionBarTitle(getTitleId());
        ListView listView = (ListView) getLayoutInflater().inflate(R.layout.channel_room_list,
                (ViewGroup) findViewById(R.id.root_container)).findViewById(R.id.channel_room_list);
        listView.setEmptyView(findViewById(R.id.channel_room_list_empty));
        mAdapter = new CursorAdapter(this, null, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.channel_room_item, parent, false);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                bindRoom(view, cursor);
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // CursorAdapter.getItem moves the cursor to the clicked position before returning
                // it, so onRoomClick reads that row.
                onRoomClick((Cursor) mAdapter.getItem(position));
            }
        });
        getSupportLoaderManager().initLoader(ROOM_LIST_LOADER_ID, null, this);
        mNetworkAdapter = new ChannelRoomNetworkAdapter(null, this, null);
        // When a fetch ends, the adapter reports through channelFetchEvent, which reloads the
        // rooms.
        mNetworkAdapter.fetchRooms();
        mNetworkAdapter.fetchBlockedUsers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In pick mode no loader exists, so reloadRooms does nothing.
        reloadRooms();
    }

    /**
     * Reads the rooms again (their unread counts change while another screen shows a room).
     */
    private void reloadRooms() {
        Loader<Cursor> loader = getSupportLoaderManager().getLoader(ROOM_LIST_LOADER_ID);
        if (loader != null) {
            // Makes a started loader query again and deliver a fresh cursor to onLoadFinished.
            loader.onContentChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNetworkAdapter != null) {
            // Null in pick and search mode, since onCreate returned before creating it.
            mNetworkAdapter.clean();
        }
    }

    protected int getTitleId() {
        return R.string.messages;
    }

    protected String getRoomType() {
        return RoomTable.TYPE_GROUP;
    }

    /**
     * Shows the other member and the latest message of the room.
     */
    protected void bindRoom(View view, Cursor cursor) {
        // Indices follow PROJECTION: 6 user id, 7 first name, 8 last name. With no first name the
        // user id shows. With a first name but no last name only the first name shows, otherwise
        // "first last".
        String name = cursor.isNull(7) ? cursor.getString(6)
                : cursor.isNull(8) ? cursor.getString(7) : cursor.getString(7) + " " + cursor.getString(8);
        ((TextView) view.findViewById(R.id.channel_room_title)).setText(name);
        // Column 9 holds the latest message as JSON, parsed with Gson into Data; a null column
        // gives an empty subtitle.
        Data data = cursor.isNull(9) ? null : ApiRequest.GSON.fromJson(cursor.getString(9), Data.class);
        ((TextView) view.findViewById(R.id.channel_room_subtitle)).setText(data == null ? "" : data.getBody());
        bindUnread(view, cursor);
    }

    /**
     * Shows the messages after the last one the user has seen (the room's count is the index of its latest).
     */
    protected void bindUnread(View view, Cursor cursor) {
        // Column 3 is the room count. A count of 12 with a stored last received index of 9 shows
        // 3. Zero or a negative result hides the badge.
        int unread = cursor.getInt(3) - ChannelStateManager.getLastReceivedMessageForRoomId(this, cursor.getString(1));
        TextView unreadView = (TextView) view.findViewById(R.id.channel_room_unread);
        unreadView.setText(String.valueOf(unread));
        unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    protected void onRoomClick(Cursor cursor) {
        User user = new User();
        // Column 6 fills both the id and the user id of the member shown.
        user.setId(cursor.getString(6));
        user.setUserId(cursor.getString(6));
        user.setFirstName(cursor.getString(7));
        user.setLastName(cursor.getString(8));
        startActivity(MessagingActivity.createIntentDirectMessaging(this, cursor.getString(1), 0, user));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the list mode of the group room type gets the new-message menu.
        if (mAdapter != null && RoomTable.TYPE_GROUP.equals(getRoomType())) {
            getMenuInflater().inflate(R.menu.channel_room_list_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_new_message) {
            // Starts this activity again with ACTION_PICK, which takes the attendee-picking branch
            // of onCreate.
            startActivity(createIntent(this).setAction(Intent.ACTION_PICK));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void channelFetchEvent(boolean isFetching) {
        if (!isFetching) {
            reloadRooms();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selection, arguments and sort order are null, so rows come as the content provider
        // returns them for this URI.
        return new CursorLoader(this, RoomTable.buildRoomsForTypeUri(getRoomType()), PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the old cursor; the loader owns and closes it.
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes its cursor.
        mAdapter.swapCursor(null);
    }
}
