/*
 * A Switch that tints itself by checked state and, once bound to a room with setRoomId, saves each
 * checked change as that room's notification setting and reports it as a metric.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Switch;

import me.welretor.ChannelStateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class CustomTopicNotificationSwitch extends Switch {

    private String mRoomId;

    public CustomTopicNotificationSwitch(Context context) {
        super(context);
    }

    public CustomTopicNotificationSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTopicNotificationSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoomId(String roomId) {
        this.mRoomId = roomId;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        changeColor(checked);

        // Saving and tracking happen only while visible and after setRoomId has given a non-empty
        // id, so calls before binding leave the stored setting untouched.
        if (getVisibility() == VISIBLE && StringUtils.isNotEmpty(mRoomId)) {
            ChannelStateManager.setNotificationSettingForRoomId(getContext(), mRoomId, checked);
            trackNotificationSwitchClick(checked);
        }
    }

    /**
     * For room "42" toggled on, the metric carries ChannelId 42 and ToggledTo "on"; a non-integer
     * room id logs the exception and sends nothing.
     */
    private void trackNotificationSwitchClick(boolean isChecked) {
        try {
            MetricBuilder.create()
                    .setMetricType("action")
                    .setIdentifier("chatButton")
                    .addMetadata("ChannelId", Integer.parseInt(mRoomId))
                    .addMetadata("Type", "notifications")
                    .addMetadata("ToggledTo", isChecked ? "on" : "off")
                    .track();
        } catch (NumberFormatException e) {
            DDLog.e(e.getMessage(), e);
        }
    }

    /**
     * Tinting applies only on Jelly Bean or later and while visible; the thumb always uses the
     * primary color, and the track uses it when checked or gray otherwise, both multiplied over
     * the drawable.
     */
    private void changeColor(boolean isChecked) {
        // set color of switch
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && getVisibility() == VISIBLE) {
            int thumbColor = UIUtils.getPrimaryColor(getContext());
            int trackColor;

            if (isChecked) {
                trackColor = UIUtils.getPrimaryColor(getContext());
            } else {
                trackColor = Color.GRAY;
            }

            try {
                getTrackDrawable().setColorFilter(trackColor, PorterDuff.Mode.MULTIPLY);
                getThumbDrawable().setColorFilter(thumbColor, PorterDuff.Mode.MULTIPLY);
            } catch (NullPointerException ex) {
                DDLog.e(ex.toString(), ex);
            }

        }
    }
}
