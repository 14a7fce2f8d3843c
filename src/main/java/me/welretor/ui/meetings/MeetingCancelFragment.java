package me.welretor.ui.meetings;

import android.os.Bundle;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.model.Meeting;

/**
 * Cancels a meeting, with a reason.
 */
public class MeetingCancelFragment extends MeetingReasonFragment {

    public static MeetingCancelFragment createInstance(Meeting meeting) {
        MeetingCancelFragment fragment = new MeetingCancelFragment();
        Bundle args = new Bundle();
        args.putSerializable("REQUEST", meeting);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getButtonText() {
        return R.string.cancel_meeting;
    }

    @Override
    protected void send(Meeting meeting, String reason) {
        ServerApi.cancelMeeting(meeting.getMeetingID(), reason, false, new ReasonCallback(MeetingDetailsFragment.CANCELED, 7));
    }
}
