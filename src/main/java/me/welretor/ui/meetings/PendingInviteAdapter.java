package me.welretor.ui.meetings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.model.Admin;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingModel;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

/**
 * The meetings the user was invited to and has not answered yet, each with Accept and Decline. An answer
 * posts the meeting's new status (5 accepted, 8 declined) and then 6, to take it off this list.
 */
public class PendingInviteAdapter extends RecyclerView.Adapter<PendingInviteAdapter.InviteHolder> {

    private final Context mContext;
    private final List<Meeting> mInvites = new ArrayList<>();

    public PendingInviteAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps, of the given meetings, those that wait for the user's answer.
     */
    public void setMeetings(List<MeetingModel> meetings) {
        mInvites.clear();
        String userId = StateManager.getUserId(mContext);
        for (MeetingModel meeting : meetings) {
            if (meeting.getMembers() == null || meeting.getMembers().isEmpty()) {
                continue;
            }
            MeetingModel.MeetingMember invitee = meeting.getMembers().get(0);
            if (invitee.getInviteStatusID() == ScheduledMeetingsAdapter.PENDING && userId.equals(invitee.getMemberID())) {
                mInvites.add(Meeting.formMeetingObject(meeting));
            }
        }
        notifyDataSetChanged();
    }

    public void removeMeeting(Meeting meeting) {
        for (int index = 0; index < mInvites.size(); index++) {
            if (mInvites.get(index).getMeetingID().equals(meeting.getMeetingID())) {
                mInvites.remove(index);
                notifyItemRemoved(index);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mInvites.size();
    }

    @Override
    public InviteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InviteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_invite_row, parent, false));
    }

    @Override
    public void onBindViewHolder(InviteHolder holder, int position) {
        final Meeting meeting = mInvites.get(position);
        holder.mName.setText(meeting.getMeetingRequestor().getName());
        Admin event = CloudConfigFileManager.getEventConfig(WelreTorApplication.getInstance());
        holder.mTime.setText(DateUtils.getPeriod(meeting.getTime(), meeting.getEndTime(), event.getTimeZone()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new RequestMeetingEvent<>(meeting, 9));
            }
        });
        holder.mAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(meeting, true);
            }
        });
        holder.mDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(meeting, false);
            }
        });
    }

    private void answer(final Meeting meeting, final boolean accept) {
        ServerApi.acceptOrDeclineMeeting(meeting.getMeetingID(), accept, new NetworkRequestCallBack<Boolean>() {
            @Override
            protected void handleResponse(ApiResponse<Boolean> response) {
                meeting.setInviteStatusID(accept ? ScheduledMeetingsAdapter.ACCEPTED : ScheduledMeetingsAdapter.DECLINED);
                EventBus.getDefault().post(new RequestMeetingEvent<>(meeting, accept ? 5 : 8));
                EventBus.getDefault().post(new RequestMeetingEvent<>(meeting, 6));
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                super.handleServerError(exception);
                Toast.makeText(mContext, R.string.trouble_syncing_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    static class InviteHolder extends RecyclerView.ViewHolder {
        TextView mName;
        TextView mTime;
        Button mAccept;
        Button mDecline;

        InviteHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.pending_invite_name);
            mTime = (TextView) itemView.findViewById(R.id.pending_invite_time);
            mAccept = (Button) itemView.findViewById(R.id.pending_invite_accept);
            mDecline = (Button) itemView.findViewById(R.id.pending_invite_decline);
        }
    }
}
