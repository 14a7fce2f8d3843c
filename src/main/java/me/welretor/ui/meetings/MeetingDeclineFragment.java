package me.welretor.ui.meetings;

import android.os.Bundle;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.model.Meeting;

/**
 * Declines a meeting the user was invited to.
 */
public class MeetingDeclineFragment extends MeetingReasonFragment {

    public static MeetingDeclineFragment createInstance(Meeting meeting) {
        MeetingDeclineFragment fragment = new MeetingDeclineFragment();
        Bundle args = new Bundle();
        args.putSerializable("REQUEST", meeting);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getButtonText() {
        return R.string.decline;
    }

    @Override
    protected void send(Meeting meeting, String reason) {
        ServerApi.acceptOrDeclineMeeting(meeting.getMeetingID(), false, reason, new ReasonCallback(ScheduledMeetingsAdapter.DECLINED, 8));
    }
}
