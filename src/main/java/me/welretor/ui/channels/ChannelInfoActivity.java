/*
 * Shows a channel's title, description and notification switch, all read from the extras that
 * createIntent writes. The switch is visible only when the isMember extra is true. It starts from
 * the stored notification setting for the room id and is then given that room id.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.welretor.ChannelStateManager;
import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;

/**
 * The info of a topic channel: its title and description and, for a member, the switch of its notifications.
 */
public class ChannelInfoActivity extends BaseFragmentActivity {

    /**
     * Extra keys shared by createIntent and onCreate; renaming one on only one side would leave
     * the other reading null or false.
     */
    private static final String ARG_ROOM_ID = "roomId";
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_IS_MEMBER = "isMember";

    public static Intent createIntent(Context context, String roomId, String title, String description, boolean isMember) {
        Intent intent = new Intent(context, ChannelInfoActivity.class);
        intent.putExtra(ARG_ROOM_ID, roomId);
        intent.putExtra(ARG_TITLE, title);
        intent.putExtra(ARG_DESCRIPTION, description);
        intent.putExtra(ARG_IS_MEMBER, isMember);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // root_container is looked up after super.onCreate, so the base activity's layout is
        // already set when the channel layout is added into it.
        getLayoutInflater().inflate(R.layout.channel_info, (android.view.ViewGroup) findViewById(R.id.root_container));
        Intent intent = getIntent();
        // Null when the intent has no roomId extra; the same value is then used for both the
        // stored setting and the switch.
        String roomId = intent.getStringExtra(ARG_ROOM_ID);
        setActionBarTitle(R.string.channel_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.channel_info_title)).setText(intent.getStringExtra(ARG_TITLE));
        ((TextView) findViewById(R.id.channel_info_description)).setText(intent.getStringExtra(ARG_DESCRIPTION));

        CustomTopicNotificationSwitch notificationSwitch = (CustomTopicNotificationSwitch) findViewById(R.id.channel_info_notification_switch);
        // A missing extra defaults to false, which hides the switch.
        notificationSwitch.setVisibility(intent.getBooleanExtra(ARG_IS_MEMBER, false) ? View.VISIBLE : View.GONE);
        // The checked state is set from storage before setRoomId is called on the switch.
        notificationSwitch.setChecked(ChannelStateManager.getNotificationSettingForRoomid(this, roomId));
        notificationSwitch.setRoomId(roomId);
    }
}
