package me.welretor.ui.meetings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.model.Admin;
import me.welretor.model.Meeting;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;
import me.welretor.views.CircularPersonView;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.StringUtils;

/**
 * One meeting: the other person, time, place, reason and status; the invitee accepts or declines a pending
 * meeting, and either side cancels it.
 */
public class MeetingDetailsFragment extends BaseFragment {

    /** The invite status of a canceled meeting (pending, accepted and declined: ScheduledMeetingsAdapter's). */
    public static final int CANCELED = 3;

    private Meeting mMeeting;
    private TextView mStatus;
    private ColoredButton mAcceptButton;
    private ColoredButton mDeclineButton;
    private ColoredButton mCancelButton;

    public static MeetingDetailsFragment createInstance(Meeting meeting, boolean isCalledFromMyAgenda) {
        MeetingDetailsFragment fragment = new MeetingDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("REQUEST", meeting);
        args.putBoolean("isCalledFromMyAgenda", isCalledFromMyAgenda);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param memberId the invitee
     * @param inviteStatus the invitee's answer (ScheduledMeetingsAdapter.PENDING, ACCEPTED, DECLINED; CANCELED)
     */
    public static String getMeetingStatus(Context context, String memberId, int inviteStatus) {
        switch (inviteStatus) {
            case ScheduledMeetingsAdapter.PENDING:
                return context.getString(StringUtils.equals(memberId, StateManager.getUserId(context))
                        ? R.string.your_pending_meeting_status : R.string.their_pending_meeting_status);
            case ScheduledMeetingsAdapter.ACCEPTED:
                return context.getString(R.string.meeting_confirmed_status);
            case ScheduledMeetingsAdapter.DECLINED:
                return context.getString(R.string.meeting_declined_status);
            default:
                return context.getString(R.string.meeting_canceled_status);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMeeting = (Meeting) getArguments().getSerializable("REQUEST");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meeting_details, container, false);
        String userId = StateManager.getUserId(getActivity());
        User other = mMeeting.getMeetingRequestor() != null && StringUtils.equals(userId, mMeeting.getMeetingRequestor().getUserId())
                ? mMeeting.getMeetingRequestee() : mMeeting.getMeetingRequestor();
        if (other != null) {
            ((CircularPersonView) view.findViewById(R.id.meeting_person)).setGenericData(other.getImageUrl(), other.getName());
            ((TextView) view.findViewById(R.id.meeting_person_name)).setText(other.getName());
            ((TextView) view.findViewById(R.id.meeting_person_company)).setText(other.getCompany());
        }
        if (mMeeting.getTime() != null && mMeeting.getEndTime() != null) {
            Admin event = CloudConfigFileManager.getEventConfig(getActivity());
            ((TextView) view.findViewById(R.id.meeting_time)).setText(DateUtils.getPeriod(mMeeting.getTime(), mMeeting.getEndTime(),
                    event != null ? event.getTimeZone() : null));
        }
        ((TextView) view.findViewById(R.id.meeting_location)).setText(mMeeting.getLocation());
        ((TextView) view.findViewById(R.id.meeting_reason)).setText(mMeeting.getReason());
        mStatus = (TextView) view.findViewById(R.id.meeting_status);
        mAcceptButton = (ColoredButton) view.findViewById(R.id.meeting_accept_button);
        mDeclineButton = (ColoredButton) view.findViewById(R.id.meeting_decline_button);
        mCancelButton = (ColoredButton) view.findViewById(R.id.meeting_cancel_button);
        int color = UIUtils.getPrimaryColor(getActivity());
        mAcceptButton.setData(getString(R.string.accept), color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
        mDeclineButton.setData(getString(R.string.decline), color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReasonFragment(MeetingDeclineFragment.createInstance(mMeeting));
            }
        });
        mCancelButton.setData(getString(R.string.cancel_meeting), color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReasonFragment(MeetingCancelFragment.createInstance(mMeeting));
            }
        });
        updateStatus();
        return view;
    }

    /**
     * Opens the decline or cancel screen under the tag that MeetingDetailsFragmentActivity routes the back key by.
     */
    private void showReasonFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(getId(), fragment, "main").addToBackStack(null).commit();
    }

    private void updateStatus() {
        String inviteeId = mMeeting.getMeetingRequestee() != null ? mMeeting.getMeetingRequestee().getUserId() : null;
        int status = mMeeting.getInviteStatusID();
        mStatus.setText(getString(R.string.meeting_status) + ": " + getMeetingStatus(getActivity(), inviteeId, status));
        boolean pendingForMe = status == ScheduledMeetingsAdapter.PENDING
                && StringUtils.equals(inviteeId, StateManager.getUserId(getActivity()));
        boolean open = status == ScheduledMeetingsAdapter.PENDING || status == ScheduledMeetingsAdapter.ACCEPTED;
        mAcceptButton.setVisibility(pendingForMe ? View.VISIBLE : View.GONE);
        mDeclineButton.setVisibility(pendingForMe ? View.VISIBLE : View.GONE);
        mCancelButton.setVisibility(open && !pendingForMe ? View.VISIBLE : View.GONE);
    }

    private void accept() {
        mAcceptButton.showProgress();
        ServerApi.acceptOrDeclineMeeting(mMeeting.getMeetingID(), true, new NetworkRequestCallBack<Boolean>() {
            @Override
            protected void handleResponse(ApiResponse<Boolean> response) {
                mMeeting.setInviteStatusID(ScheduledMeetingsAdapter.ACCEPTED);
                EventBus.getDefault().post(new RequestMeetingEvent<>(mMeeting, 5));
                if (isAdded()) {
                    mAcceptButton.hideProgress();
                    updateStatus();
                }
            }

            @Override
            protected void handleServerError(ResponseException e) {
                if (isAdded()) {
                    mAcceptButton.hideProgress();
                    Toast.makeText(getActivity(), R.string.trouble_syncing_message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
