/*
 * Shows the user's meetings in two lists, scheduled meetings and pending invites, and reacts to
 * meeting events posted on the default EventBus. onCreate registers for events and starts the
 * server request. A successful response is cached, filtered, sorted and handed to both adapters. A
 * failure sets a flag and posts event type 10, which this same fragment receives and answers by
 * opening an error screen. When the view is rebuilt, onViewCreated replays the cached list, or
 * retries once if the last request failed.
 */
package me.welretor.ui.meetings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingModel;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.requestmeeting.RequestErrorFragment;
import me.welretor.ui.util.DividerItemDecoration;
import me.welretor.util.DDLog;

public class MeetingListFragment extends BaseFragment {
    @InjectView(R.id.scheduledMeetings)
    RecyclerView scheduledMeetingsList;

    @InjectView(R.id.pendingInvites)
    RecyclerView pendingInvites;

    private TextView mEmptyView;
    private ProgressBar mLoadingView;
    /**
     * Last successful server list. It lives on the fragment rather than the view, so a rebuilt
     * view can show it without another request.
     */
    private List<MeetingModel> meetingListResponse;
    private ScheduledMeetingsAdapter scheduledMeetingsAdapter;
    private PendingInviteAdapter adapter;
    /**
     * Set by either error callback and cleared in onViewCreated just before the retry, so each
     * failure leads to at most one retry per view creation.
     */
    private boolean mSyncFailed;


    public static MeetingListFragment createInstance() {
        return new MeetingListFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Guards against registering twice, for example when onCreate runs again on an instance
        // that is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The request starts here, before onCreateView, so the callbacks may run either before or
        // after the views are injected.
        triggerDataSync();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meetings_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setActionBarTitle(R.string.meetings_title);
        ButterKnife.inject(this, view);

        mLoadingView = (ProgressBar) view.findViewById(R.id.base_list_progress);
        // The spinner stays visible until makeListVisible or an error callback hides it.
        mLoadingView.setVisibility(View.VISIBLE);

        mEmptyView = (TextView) view.findViewById(R.id.empty_view);

        scheduledMeetingsList.setLayoutManager(new LinearLayoutManager(scheduledMeetingsList.getContext(), LinearLayoutManager.VERTICAL, false));
        // Only the scheduled list gets dividers. The pending invites list below is set up without
        // them.
        scheduledMeetingsList.addItemDecoration(new DividerItemDecoration(scheduledMeetingsList.getContext().getResources().getDrawable(R.drawable.grey_horizontal_line), false, false));

        scheduledMeetingsAdapter = new ScheduledMeetingsAdapter(getActivity());
        scheduledMeetingsList.setAdapter(scheduledMeetingsAdapter);

        pendingInvites.setLayoutManager(new LinearLayoutManager(pendingInvites.getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new PendingInviteAdapter(getActivity());
        pendingInvites.setAdapter(adapter);

        // Cached data wins over a retry. The retry runs only when no list was ever received and
        // the last attempt failed.
        if(meetingListResponse!=null){
            makeListVisible();
            setupListAdapter(meetingListResponse);
            checkEmpty(meetingListResponse);
        } else if (mSyncFailed) {
            mSyncFailed = false;
            triggerDataSync();
        }

    }



    private void triggerDataSync() {
        ServerApi.getAllMeetings(new MeetingListApiCallBack());
    }

    private class MeetingListApiCallBack extends NetworkRequestCallBack<MeetingModel> {
        @Override
        protected void handleResponse(final ApiResponse<MeetingModel> response) {
            DDLog.d("handleResponse");
            // The response value is cast unchecked to a list of MeetingModel. It is stored before
            // the views are updated, so a later view rebuild can reuse it.
            meetingListResponse = (List<MeetingModel>) response.getValue();
            makeListVisible();
            setupListAdapter(meetingListResponse);
            checkEmpty(meetingListResponse);
        }

        @Override
        public void onErrorResponse(final VolleyError error) {
            DDLog.d("onErrorResponse");
            // The flag is set before posting type 10 so that a view rebuilt after the error screen
            // retries the request.
            mSyncFailed = true;
            mLoadingView.setVisibility(View.GONE);
            super.onErrorResponse(error);
            // Type 10 carries no data. The onEvent handler below turns it into the error fragment.
            EventBus.getDefault().post(new RequestMeetingEvent<Meeting>(null, 10));
        }

        @Override
        protected void handleServerError(final ResponseException error) {
            DDLog.d("handleServerError");
            mSyncFailed = true;
            mLoadingView.setVisibility(View.GONE);
            super.handleServerError(error);
            EventBus.getDefault().post(new RequestMeetingEvent<Meeting>(null, 10));
        }
    }

    private void checkEmpty(final List<MeetingModel> meetingListResponse) {
        // The adapter count always includes one header row, so a count of 1 or less means no
        // meetings survived filtering. For example, three meetings that were all declined give an
        // empty filtered list and a count of 1, so the empty view is shown. This method only ever
        // shows the empty view and never hides it.
        if (meetingListResponse==null||meetingListResponse.isEmpty()||(scheduledMeetingsAdapter!=null&&scheduledMeetingsAdapter.getItemCount() <= 1)) {
            mEmptyView.setVisibility(View.VISIBLE);
            scheduledMeetingsList.setVisibility(View.GONE);
        }
    }

    private void makeListVisible() {
        mLoadingView.setVisibility(View.GONE);
        scheduledMeetingsList.setVisibility(View.VISIBLE);
    }

    private void setupListAdapter(final List<MeetingModel> meetingListResponse) {
        List<MeetingModel> filteredMeetingList = new ArrayList<>();
        for (final MeetingModel meeting : meetingListResponse) {
            final boolean noMember = meeting.getMembers() == null || meeting.getMembers().isEmpty();
            // && binds tighter than ||, so a meeting is kept when (it has no members, or its first
            // member's status is neither DECLINED nor CANCELED) and its status ID is not 1. The
            // noMember check short-circuits before get(0). Example: first member status 2 is
            // dropped, and an empty member list with status 0 is kept.
            if ((noMember || meeting.getMembers().get(0).getInviteStatusID() != ScheduledMeetingsAdapter.DECLINED &&
                    meeting.getMembers().get(0).getInviteStatusID() != MeetingDetailsFragment.CANCELED) &&
                    meeting.getStatusID() !=1) {
                filteredMeetingList.add(meeting);
            }
        }
        // Orders the meetings by start date using the model's comparator.
        Collections.sort(filteredMeetingList, new MeetingModel.MeetingStartDateComparator());
        // The same filtered list instance goes to both adapters. ScheduledMeetingsAdapter keeps it
        // by reference, not as a copy.
        scheduledMeetingsAdapter.setAllMeetings(filteredMeetingList);
        adapter.setMeetings(filteredMeetingList);
        // Hides the pending section entirely when its adapter reports no items.
        pendingInvites.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * EventBus delivers RequestMeetingEvent posts here by the onEvent method name. Types 5 to 9
     * dereference getData(), so those posts must carry a meeting. Only type 10 is posted with null
     * data.
     */
    public void onEvent(RequestMeetingEvent<Meeting> event) {
        switch (event.getEventType()) {
            case 5:
                // Types 5, 8 and 7 change the first member's invite status in place and refresh
                // the scheduled list. They do not remove the row.
                scheduledMeetingsAdapter.updateMeetingInviteStatus(event.getData().getMeetingID(), ScheduledMeetingsAdapter.ACCEPTED);
                break;

            case 8:
                scheduledMeetingsAdapter.updateMeetingInviteStatus(event.getData().getMeetingID(), ScheduledMeetingsAdapter.DECLINED);
                break;

            case 6:
                adapter.removeMeeting(event.getData());
                ((MeetingActivity) getActivity()).onFragmentReturn();
                break;

            case 7:
                scheduledMeetingsAdapter.updateMeetingInviteStatus(event.getData().getMeetingID(), MeetingDetailsFragment.CANCELED);
                break;

            case 9:
                // Type 9 is posted by ScheduledMeetingsAdapter when a row is tapped.
                nextFragment(MeetingDetailsFragment.createInstance(event.getData(), true), true);
                break;

            case 10:
                RequestErrorFragment errorFragment = RequestErrorFragment.createInstance(getString(R.string.trouble_syncing_title), getString(R.string.trouble_syncing_message), 3);
                nextFragment(errorFragment,false);
                break;

        }
    }
}
