package me.welretor.ui.channels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * The button that makes the user a member of a topic or session channel; it shows its progress until the
 * TopicChannelJoinEvent.
 */
public class ChannelJoinButton extends Button {

    private String mRoomId;
    private String mType;
    private String mItemId;

    public ChannelJoinButton(Context context) {
        super(context);
    }

    public ChannelJoinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param roomId the channel, null while it is not known yet (the button is then disabled)
     * @param type what the button does, tracked with its taps ("join")
     */
    public void setChannelJoinButton(String roomId, String type) {
        mRoomId = roomId;
        mType = type;
        // The button stays disabled until the room id is known.
        setEnabled(roomId != null);
        setText(R.string.join_channel);
        // Each call replaces the previous listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once so a second tap cannot start another join.
                // hideProgress enables it again.
                showProgress();
                // The room id is sent as an integer.
                MessagingManager.getInstance(getContext()).joinTopicChannel(Integer.parseInt(mRoomId));
                trackClick();
            }
        });
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    public void showProgress() {
        setEnabled(false);
        setText(R.string.joining_channel);
    }

    public void hideProgress() {
        setEnabled(true);
        setText(R.string.join_channel);
    }

    private void trackClick() {
        try {
            MetricBuilder builder = MetricBuilder.create()
                    .setMetricType("action")
                    .setIdentifier("chatButton")
                    .addMetadata("ChannelId", Integer.parseInt(mRoomId))
                    .addMetadata("Type", mType);
            // The item id is tracked only when one was set, as for a session channel.
            if (StringUtils.isNotEmpty(mItemId)) {
                builder.addMetadata("ItemId", mItemId);
            }
            builder.track();
        } catch (NumberFormatException e) {
            DDLog.e(e.getMessage(), e);
        }
    }
}
