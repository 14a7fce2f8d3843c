package me.welretor.ui.meetings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.model.Meeting;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ColoredButton;

/**
 * Ends a meeting (decline or cancel) with a reason the user writes; back returns to the meeting. Once ended, the
 * meeting's event is posted and the screen returns to the meeting list, or closes outside it.
 */
public abstract class MeetingReasonFragment extends BaseFragment {

    private Meeting mMeeting;
    private EditText mReason;
    private ColoredButton mButton;

    protected abstract int getButtonText();

    protected abstract void send(Meeting meeting, String reason);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meeting_reason, container, false);
        mMeeting = (Meeting) getArguments().getSerializable("REQUEST");
        mReason = (EditText) view.findViewById(R.id.meeting_reason_text);
        mButton = (ColoredButton) view.findViewById(R.id.meeting_reason_button);
        mButton.setData(getString(getButtonText()), UIUtils.getPrimaryColor(getActivity()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButton.showProgress();
                send(mMeeting, mReason.getText().toString());
            }
        });
        return view;
    }

    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    protected class ReasonCallback extends NetworkRequestCallBack<Boolean> {

        private final int mStatus;
        private final int mEventType;

        public ReasonCallback(int status, int eventType) {
            mStatus = status;
            mEventType = eventType;
        }

        @Override
        protected void handleResponse(ApiResponse<Boolean> response) {
            mMeeting.setInviteStatusID(mStatus);
            EventBus.getDefault().post(new RequestMeetingEvent<>(mMeeting, mEventType));
            if (isAdded()) {
                if (getActivity() instanceof MeetingActivity) {
                    ((MeetingActivity) getActivity()).onFragmentReturn();
                } else {
                    getActivity().finish();
                }
            }
        }

        @Override
        protected void handleServerError(ResponseException e) {
            if (e.getErrorCode() == ServerApi.API_ERROR_CODE_MEETING_ALREADY_CANCELED) {
                handleResponse(null);
            } else if (isAdded()) {
                mButton.hideProgress();
                Toast.makeText(getActivity(), R.string.trouble_syncing_message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
