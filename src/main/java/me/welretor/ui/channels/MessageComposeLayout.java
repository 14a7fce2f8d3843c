/*
 * Compose bar for a chat room: a text field, a send button, and a join button for channel rooms
 * the user has not joined. setInfo stores the room state, then sets up the join button, the text
 * field and the send button in that order. Draft text is restored per room id from
 * ChannelStateManager and saved back on detach. A connectivity receiver, registered while the view
 * is attached, reports network changes to onReceive, which updates the send button. Sending builds
 * a text Message with the room's stored message index, hands it to the injected MessagingManager,
 * clears the field and tracks a metric.
 */
package me.welretor.ui.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.Calendar;

import javax.inject.Inject;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.channels.Data;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.ui.util.DDActionMode;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class MessageComposeLayout extends FrameLayout implements NetworkStateReceiver.NetworkChangeEventListener {

    private static final String TAG = LogUtils.getTag(MessageComposeLayout.class);

    /**
     * Filled by the application's injector in init.
     */
    @Inject
    MessagingManager mChannelCache;

    /**
     * Bound by ButterKnife right after the layout is inflated in init.
     */
    @InjectView(R.id.topic_join_button)
    protected ChannelJoinButton mChannelJoinButton;

    @InjectView(R.id.message_post_button)
    protected ImageButton mSendButton;

    @InjectView(R.id.input_msg_text)
    protected EditText mInputMsgEditText;

    private BroadcastReceiver mNetworkStateReceiver;
    private String mRoomId;
    private String mItemId;
    private Context mContext;
    private String mRoomType;
    private boolean mIsRoomOpen;
    private boolean mIsOnline;
    private User mSender;
    private boolean mIsMember;
    /**
     * Makes the typing metric fire once per message; it is reset after each send.
     */
    private boolean mIsTextTypingTracked = false;

    public MessageComposeLayout(Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MessageComposeLayout(Context context) {
        // Both shorter constructors chain into the three-argument one, so init always runs.
        this(context, null);
    }

    public MessageComposeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputMsgEditText.getWindowToken(), 0);
    }

    /**
     * When online, it only activates the button if there is a saved draft or current text and
     * never deactivates it; when offline, it always deactivates it.
     */
    public void setSendButtonState() {
        if (mIsOnline) {
            if ((StringUtils.isNotBlank(ChannelStateManager.geEditTextStateForRoomid(mContext, mRoomId)) || (StringUtils.isNotBlank(mInputMsgEditText.getText())))) {
                makeSendButtonActive();
            }
        } else {
            makeSendButtonInActive();
        }
    }

    @Override
    public void onReceive(boolean isConnected) {
        mIsOnline = isConnected;
        setSendButtonState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and unregistered on detach, so each attach needs a matching detach.
        mContext.registerReceiver(mNetworkStateReceiver
                , new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The draft is saved before the receiver is removed, so typed text survives leaving the
        // screen.
        saveState();
        if (mNetworkStateReceiver != null) {
            mContext.unregisterReceiver(mNetworkStateReceiver);
        }
    }

    protected void setRoomId(String roomId) {
        mRoomId = roomId;
    }

    protected void setIsRoomOpen(boolean isRoomOpen) {
        mIsRoomOpen = isRoomOpen;
        // Needs mRoomType set by setInfo first, because enableEdiText compares it directly.
        enableEdiText();
    }

    protected void setItemId(String itemId) {
        mItemId = itemId;
        mChannelJoinButton.setItemId(itemId);
    }

    /**
     * The order matters: the text field setup reads the member flag and room type, and the send
     * button setup resets the button to inactive.
     */
    protected void setInfo(String roomId, String roomType, boolean isOnline, User sender, boolean isRoomOpen, boolean isMember) {
        mRoomId = roomId;
        mRoomType = roomType;
        mIsOnline = isOnline;
        mSender = sender;
        mIsRoomOpen = isRoomOpen;
        mIsMember = isMember;
        setUpTopicChannelJoinButton();
        setUpEditText();
        setUpSendButton();
    }

    private void init(Context context) {
        // The layout must be inflated before ButterKnife binds the views inside it.
        inflate(context, R.layout.msg_compose_layout, this);
        ButterKnife.inject(this);
        mContext = context;
        WelreTorApplication.getInstance().inject(this);

        mNetworkStateReceiver = new NetworkStateReceiver(this);
    }

    protected void saveState() {
        // Stores the trimmed text under the current room id; an all-space draft is stored as
        // empty.
        ChannelStateManager.setEditTextStateForRoomId(mContext, mRoomId, mInputMsgEditText.getText().toString().trim());
    }

    protected void sendMessage(Message message) {
        mChannelCache.sendChatMessage(message);
    }

    protected void setUpSendButton() {
        makeSendButtonInActive();
        mSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Data data = new Data();
                data.setBody(mInputMsgEditText.getText().toString().trim());
                // The room id must parse as an int; the message uses the stored max index for the
                // room before that index is updated on the next line.
                Message message = new Message(ChannelStateManager.getCurrentMaxMessageIndex(mContext, mRoomId),
                        Integer.parseInt(mRoomId),
                        StateManager.getUserId(mContext),
                        "TEXT", data, Calendar.getInstance().getTime(), 0);
                ChannelStateManager.setCurrentMaxMessageIndex(mContext, mRoomId);
                sendMessage(message);
                // Clearing the text fires the watcher while the typing flag is still set, so the
                // clear is not tracked as typing; the flag is reset only afterwards.
                mInputMsgEditText.setText("");
                setHintText();
                makeSendButtonInActive();
                trackSendButton();
                mIsTextTypingTracked = false;
            }
        });
    }

    /**
     * A non-numeric room id is logged and the submit metric is skipped.
     */
    private void trackSendButton() {
        try {
            MetricBuilder builder = MetricBuilder.create().setMetricType("action")
                    .setIdentifier("chatTextButton")
                    .addMetadata("ChannelId", Integer.parseInt(mRoomId))
                    .addMetadata("Type", "submit");

            setItemIdMetric(builder);
            builder.track();
        } catch (NumberFormatException e) {
            DDLog.e(e.getMessage(), e);
        }
    }

    /**
     * ItemId is added only when an item id has been set.
     */
    private void setItemIdMetric(final MetricBuilder builder) {
        if (StringUtils.isNotEmpty(mItemId)) {
            builder.addMetadata("ItemId", mItemId);
        }
    }

    protected void setUpEditText() {
        // A restored draft activates the send button only when online; with no draft, the hint is
        // shown instead.
        String typedData = ChannelStateManager.geEditTextStateForRoomid(mContext, mRoomId);
        enableEdiText();
        if (StringUtils.isNotBlank(typedData)) {
            mInputMsgEditText.setText(typedData);
            if (mIsOnline) {
                makeSendButtonActive();
            }
        } else {
            setHintText();
        }

        mInputMsgEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank text, including only spaces, keeps the button inactive.
                if (StringUtils.isNotBlank(s)) {
                    makeSendButtonActive();
                } else {
                    makeSendButtonInActive();
                }

                if (!mIsTextTypingTracked) {
                    trackMessageTyping();
                    mIsTextTypingTracked = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Text selection uses a custom action mode.
        mInputMsgEditText.setCustomSelectionActionModeCallback(new DDActionMode(mInputMsgEditText));
    }

    /**
     * Entry metric sent on the first text change after setup or a send; a non-numeric room id is
     * logged and the metric skipped.
     */
    private void trackMessageTyping() {
        try {
            MetricBuilder builder = MetricBuilder.create().setMetricType("action")
                    .setIdentifier("chatTextButton")
                    .addMetadata("ChannelId", Integer.parseInt(mRoomId))
                    .addMetadata("Type", "entry");

            setItemIdMetric(builder);
            builder.track();
        } catch (NumberFormatException e) {
            DDLog.e(e.getMessage(), e);
        }


    }

    /**
     * Open GROUP rooms are always writable, while open TOPIC or SESSION rooms are writable only
     * for members; for example, an open TOPIC room for a non-member is disabled.
     */
    private void enableEdiText() {
        if (mIsRoomOpen && mRoomType.equals("GROUP")) {
            mInputMsgEditText.setEnabled(true);
        } else if (mIsRoomOpen && mIsMember && isRoomTypeChannel()) {
            mInputMsgEditText.setEnabled(true);
        } else {
            mInputMsgEditText.setEnabled(false);
        }
    }

    /**
     * Channel members get the joined hint at size 16, non-members get a preview hint in a
     * different color at size 14, and other rooms get a generic hint at size 16.
     */
    private void setHintText() {
        if (isRoomTypeChannel()) {
            if (mIsMember) {
                mInputMsgEditText.setHint(R.string.joined_channel_text);
                mInputMsgEditText.setHintTextColor(getResources().getColor(R.color.text_color));
                mInputMsgEditText.setTextSize(16);
            } else {
                mInputMsgEditText.setHint(R.string.join_channel_preview_text);
                mInputMsgEditText.setHintTextColor(getResources().getColor(R.color.chnanel_join_preview_text));
                mInputMsgEditText.setTextSize(14);
            }
        } else {
            mInputMsgEditText.setHint(R.string.write_something);
            mInputMsgEditText.setTextSize(16);
        }
    }

    /**
     * Disabled look: the chat icon on a muted background with a muted tint.
     */
    protected void makeSendButtonInActive() {
        mSendButton.setEnabled(false);
        mSendButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat));
        mSendButton.getBackground().setColorFilter(getResources().getColor(R.color.send_message_button_background), PorterDuff.Mode.SRC_ATOP);
        UIUtils.tintDrawable(mSendButton.getDrawable(), getResources().getColor(R.color.send_message_button));
    }

    protected void makeSendButtonActive() {
        // Needs a network connection, and in GROUP rooms the sender must have a user id; otherwise
        // the button keeps its current state.
        if (Utils.isNetworkConnected(mContext)) {
            if (!(mRoomType.equals("GROUP") && StringUtils.isBlank(mSender.getUserId()))) {
                mSendButton.setEnabled(true);
                mSendButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat));
                mSendButton.getBackground().setColorFilter(UIUtils.getPrimaryColor(mContext), PorterDuff.Mode.SRC_ATOP);
                UIUtils.tintDrawable(mSendButton.getDrawable(), Color.WHITE);
            }
        }
    }

    private void setUpTopicChannelJoinButton() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mInputMsgEditText.getLayoutParams();
        // A non-member in a channel room sees the join button, with the text field placed left of
        // it and send hidden; everyone else gets the text field left of the send button.
        if (!mIsMember && isRoomTypeChannel()) {
            mChannelJoinButton.setVisibility(VISIBLE);
            mChannelJoinButton.setChannelJoinButton(mRoomId, "join");
            params.addRule(RelativeLayout.LEFT_OF, R.id.topic_join_button);
            mSendButton.setVisibility(GONE);
        } else {
            params.addRule(RelativeLayout.LEFT_OF, R.id.message_post_button);
            mChannelJoinButton.setVisibility(GONE);
            mSendButton.setVisibility(VISIBLE);
        }
    }

    private boolean isRoomTypeChannel() {
        // TOPIC and SESSION both count as channels; the comparison also works when the room type
        // is null.
        return StringUtils.equals("TOPIC", mRoomType) || StringUtils.equals("SESSION", mRoomType);
    }
}
