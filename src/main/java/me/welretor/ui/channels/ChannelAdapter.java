/*
 * Binds chat-message cursor rows to RecyclerView views showing the sender, the body text and a
 * relative time. swapCursor replaces the cursor and redraws. getItemCount reports zero for a
 * missing or closed cursor. onBindViewHolder reads fixed column indices: 3 is the sender id, 5 the
 * message JSON, 6 the time, and 8 and 9 the sender's first and last name.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.api.model.v2.channels.Data;
import me.welretor.api.network.ApiRequest;

/**
 * The messages of a room (rows of UtilCursor.IChannelMessageBlockedUserQuery, the latest first): sender, text and time.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.MessageViewHolder> {

    private final Context mContext;
    /**
     * Never closed in this class; swapCursor only replaces the reference.
     */
    private Cursor mCursor;
    private String mItemId;

    public ChannelAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;
    }

    public void swapCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }

    /**
     * The session whose channel this is.
     */
    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    @Override
    public int getItemCount() {
        // A closed cursor counts as empty, so binding never reads from it.
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.channel_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        mCursor.moveToPosition(position);
        String firstName = mCursor.getString(8);
        String lastName = mCursor.getString(9);
        // The sender line falls back in steps: with no first name it shows the sender id, with a
        // first name alone it shows just that, and with both it shows the first name, a space,
        // then the last name.
        holder.mSender.setText(firstName == null ? mCursor.getString(3)
                : lastName == null ? firstName : firstName + " " + lastName);
        // Column 5 holds JSON parsed into Data. A null column parses to null, which shows as empty
        // text.
        Data data = ApiRequest.GSON.fromJson(mCursor.getString(5), Data.class);
        holder.mBody.setText(data == null ? "" : data.getBody());
        // Column 6 is read as epoch milliseconds and shown relative to now, such as "5 minutes
        // ago". A null time shows nothing.
        holder.mTime.setText(mCursor.isNull(6) ? "" : DateUtils.getRelativeTimeSpanString(mCursor.getLong(6)));
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        final TextView mSender;
        final TextView mBody;
        final TextView mTime;

        MessageViewHolder(View view) {
            super(view);
            mSender = (TextView) view.findViewById(R.id.message_sender);
            mBody = (TextView) view.findViewById(R.id.message_body);
            mTime = (TextView) view.findViewById(R.id.message_time);
        }
    }
}
