/*
 * Lets the user pick one of the staff members passed in the arguments, fetches that person's free
 * slots from the server, and turns a tapped slot into a Meeting for the confirmation step.
 * onViewCreated fills the spinner and loads slots for the first member. Each later spinner choice
 * calls loadTimes, which clears the list and sends a new request. Its callback fills mTimes and
 * the adapter in the same order, so a tapped row's position picks the matching slot. mStaffIndex
 * is shared by these steps: it names the current member, lets late answers for another member be
 * dropped, and picks the requestee in request.
 */
package me.welretor.ui.requestmeeting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Admin;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingModel;
import me.welretor.model.MeetingRequestResponse;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

/**
 * The first step of a meeting request: whom to meet, a message, and one of the free times that the server
 * answers for both; a time goes on to the invite.
 */
public class RequestMeetingTimeFragment extends BaseFragment {

    /**
     * The length is sent to the server as the string "30" when asking for availability, and it is
     * stored on the Meeting, so the offered slots and the requested meeting have the same length.
     */
    static final int MEETING_MINUTES = 30;

    /**
     * Spinner positions index straight into this list, because the names are added in the same
     * order.
     */
    private List<User> mStaff;
    /**
     * Parallel to mTimesAdapter: row i shows the period of mTimes.get(i). It is replaced, not
     * cleared, on each load.
     */
    private List<MeetingModel.MeetingTime> mTimes = new ArrayList<>();
    private ArrayAdapter<String> mTimesAdapter;
    /**
     * Starts at 0 to match the first loadTimes(0). The spinner's own selection event for position
     * 0 therefore finds it equal and does not load a second time.
     */
    private int mStaffIndex;
    private EditText mMessage;
    private ProgressBar mProgress;
    private TextView mEmptyView;

    /**
     * The arguments must hold STAFF. BOOTH, EXHIBITOR_ITEM_ID and EXHIBITOR_NAME are read later,
     * in request.
     */
    public static RequestMeetingTimeFragment createInstance(Bundle args) {
        RequestMeetingTimeFragment fragment = new RequestMeetingTimeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.request_meeting_time, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setActionBarTitle(R.string.request_meeting_title);
        // The unchecked cast is why the method suppresses the warning.
        mStaff = (List<User>) getArguments().getSerializable(RequestMeetingActivity.STAFF);
        mMessage = (EditText) view.findViewById(R.id.request_meeting_message);
        mProgress = (ProgressBar) view.findViewById(R.id.base_list_progress);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);

        List<String> names = new ArrayList<>();
        for (User user : mStaff) {
            names.add(user.getName());
        }
        Spinner staff = (Spinner) view.findViewById(R.id.request_meeting_staff);
        staff.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item, names));
        staff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the member already shown sends no new request.
                if (position != mStaffIndex) {
                    loadTimes(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ListView times = (ListView) view.findViewById(R.id.request_meeting_times);
        // Starts empty and is filled only by the loadTimes callback.
        mTimesAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        times.setAdapter(mTimesAdapter);
        times.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid in mTimes because rows were added from that list in the
                // same order.
                request(mTimes.get(position));
            }
        });
        // With no staff nothing is requested, since loadTimes(0) would call mStaff.get(0) on an
        // empty list.
        if (!mStaff.isEmpty()) {
            loadTimes(0);
        }
    }

    private void loadTimes(final int staffIndex) {
        // The index is set before the request so that the callback can compare its own staffIndex
        // with it.
        mStaffIndex = staffIndex;
        // Emptied together with the adapter so both stay parallel while the answer is pending.
        mTimes = new ArrayList<>();
        mTimesAdapter.clear();
        mEmptyView.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        ServerApi.getMeetingAvailability(mStaff.get(staffIndex).getUserId(), String.valueOf(MEETING_MINUTES),
                new NetworkRequestCallBack<MeetingRequestResponse>() {
                    @Override
                    protected void handleResponse(ApiResponse<MeetingRequestResponse> response) {
                        // Drops answers that no longer apply. Example: a load for member 0 is
                        // sent, then member 2 is chosen. The late answer has staffIndex 0, which
                        // is not 2, so it returns without touching the list, and member 2's slots
                        // are not mixed with member 0's.
                        if (!isAdded() || staffIndex != mStaffIndex) {
                            return;
                        }
                        mProgress.setVisibility(View.GONE);
                        MeetingRequestResponse availability = response.getValue();
                        // If the person is unavailable or no list comes back, mTimes stays the
                        // empty list from loadTimes and the empty view shows.
                        if (availability.isAvailable() && availability.getAvailableTimes() != null) {
                            mTimes = availability.getAvailableTimes();
                        }
                        // Periods are formatted in the event's time zone from the cloud
                        // configuration, not the device's.
                        Admin event = CloudConfigFileManager.getEventConfig(getActivity());
                        for (MeetingModel.MeetingTime time : mTimes) {
                            mTimesAdapter.add(DateUtils.getPeriod(time.getStartTime(), time.getEndTime(), event.getTimeZone()));
                        }
                        mEmptyView.setVisibility(mTimes.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    protected void handleServerError(ResponseException exception) {
                        // On error the list stays empty and the empty view stays hidden; only a
                        // toast tells the user.
                        super.handleServerError(exception);
                        if (isAdded()) {
                            mProgress.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), R.string.trouble_syncing_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void request(MeetingModel.MeetingTime time) {
        Bundle args = getArguments();
        String booth = args.getString(RequestMeetingActivity.BOOTH);
        String itemId = args.getString(RequestMeetingActivity.EXHIBITOR_ITEM_ID);
        Meeting meeting = new Meeting();
        // The signed-in user asks, and the staff member currently chosen in the spinner is asked.
        meeting.setMeetingRequestor(StateManager.getUser(getActivity()));
        meeting.setMeetingRequestee(mStaff.get(mStaffIndex));
        // Both day and time come from the slot's start time; the end time is kept separately.
        meeting.setDay(time.getStartTime());
        meeting.setTime(time.getStartTime());
        meeting.setEndTime(time.getEndTime());
        meeting.setMinutes(MEETING_MINUTES);
        meeting.setReason(mMessage.getText().toString());
        // With a booth, the location is the booth_x string formatted with it; otherwise it is the
        // exhibitor's name from the arguments.
        meeting.setLocation(booth != null ? getString(R.string.booth_x, booth) : args.getString(RequestMeetingActivity.EXHIBITOR_NAME));
        meeting.setExhibitorItemID(itemId);
        // The meeting counts as an exhibitor meeting only when an exhibitor item id was passed.
        meeting.setExhibitor(itemId != null);
        nextFragment(RequestMeetingConfirmationFragment.createInstance(meeting, false), true);
    }
}
