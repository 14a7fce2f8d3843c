/*
 * Lists the rooms of the topic type in the channel screen and opens the messaging screen for a
 * tapped room. It supplies the room type, title, row binding and tap action that
 * ChannelsRoomListActivity asks for, and it reads every cursor column by its position.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.db.tables.channnel.RoomTable;

/**
 * The topic channels with their member counts and unread messages; a tap opens the channel.
 */
public class TopicListActivity extends ChannelsRoomListActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, TopicListActivity.class);
    }

    @Override
    protected int getTitleId() {
        return R.string.channels;
    }

    @Override
    protected String getRoomType() {
        return RoomTable.TYPE_TOPIC;
    }

    @Override
    protected void bindRoom(View view, Cursor cursor) {
        ((TextView) view.findViewById(R.id.channel_room_title)).setText(cursor.getString(2));
        ((TextView) view.findViewById(R.id.channel_room_subtitle)).setText(cursor.getInt(4) + " " + getString(R.string.joined));
        // The unread badge is bound by the parent class from the same cursor row.
        bindUnread(view, cursor);
    }

    @Override
    protected void onRoomClick(Cursor cursor) {
        // Columns 1 and 2 are passed on in that order. Column 5 becomes a boolean that is true
        // only when it holds 1. Column 4 is the same count that the subtitle shows.
        startActivity(MessagingActivity.createIntentChannel(this, cursor.getString(1), cursor.getString(2), 0,
                cursor.getInt(5) == 1, cursor.getInt(4), false));
    }
}
