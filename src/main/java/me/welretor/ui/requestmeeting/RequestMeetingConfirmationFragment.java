/*
 * Shows a pending meeting request for confirmation and lets the user send it to the server or
 * cancel it. createInstance stores the Meeting and a retry flag in the arguments. onViewCreated
 * reads them and fills the views with the requestee, reason, location and time window. The confirm
 * button, or onResume when the retry flag is set, calls sendInvite, which calls
 * ServerApi.createMeeting. On success it stores the returned id and animates into a pending state
 * that shows the Done menu item; on failure it moves to RequestErrorFragment. The in-progress and
 * sent flags decide whether back pops the stack or finishes the activity.
 */
package me.welretor.ui.requestmeeting;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.Calendar;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Admin;
import me.welretor.model.CreateMeetingResponse;
import me.welretor.model.Meeting;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.meetings.MeetingCancelFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;
import me.welretor.views.CircularPersonView;

public class RequestMeetingConfirmationFragment extends BaseFragment {

    public static final String REQUEST = "REQUEST";
    public static final String CONFIRM_BUTTON_CLICK_ON_RETRY = "confirmButtonClickOnRetry";
    /**
     * Server error code compared in handleServerError; a match selects the time-slot-taken error
     * screen instead of the generic failure screen.
     */
    public static final int MEETING_SLOT_TAKEN = 10001;
    private ImageView mDoneImage;
    private ProgressBar mProgressBar;
    private View mConfirmButton;
    private TextView mMeetingButtonTitle;
    private Meeting mRequest;
    private TextView mCancelMeeting;
    private ViewGroup mPersonLayout;
    private CircularPersonView mMeetingPerson;
    private CircularPersonView mCurrentUser;
    /**
     * Becomes true only after a successful send; canProceed returns it to decide whether the Done
     * menu item is visible.
     */
    private boolean mMeetingRequestCompleted =false;
    /**
     * Set when sendInvite starts and cleared only by handleServerError; with mMeetingInviteSent it
     * decides what onBackPressed does.
     */
    private boolean mMeetingInviteRequestInProgress;
    private boolean mMeetingInviteSent;
    private boolean mIsRetry;

    /**
     * The Meeting goes into the arguments with putSerializable, so it must be Serializable.
     * Passing isRetry as true makes the fragment send the invite by itself on its next resume.
     */
    public static RequestMeetingConfirmationFragment createInstance(Meeting request, boolean isRetry) {
        Bundle args = new Bundle();
        args.putSerializable(REQUEST, request);
        args.putBoolean(CONFIRM_BUTTON_CLICK_ON_RETRY,isRetry);
        RequestMeetingConfirmationFragment fragment = new RequestMeetingConfirmationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework would not call onCreateOptionsMenu and onPrepareOptionsMenu
        // for this fragment, and the Done item would never be managed here.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mIsRetry is read in onViewCreated, which runs before onResume, so the views sendInvite
        // needs are already bound. The flag is cleared in the field and in the arguments so that a
        // resume or recreation from the same arguments does not send the invite again.
        if(mIsRetry){
            mIsRetry = false;
            getArguments().putBoolean(CONFIRM_BUTTON_CLICK_ON_RETRY, false);
            sendInvite();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.request_confirmation, container, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem doneItem = menu.findItem(R.id.finished);
        if (doneItem != null) {
            // Done stays hidden until the invite succeeds; setupRequestProcessingAnimation calls
            // invalidateOptionsMenu so that this runs again and shows the item.
            doneItem.setVisible(canProceed());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear any leftover menu items coming from other Fragments
        menu.clear();
        inflater.inflate(R.menu.finished_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The metric is recorded before navigating; onBackPressed then either pops this
                // fragment or finishes the activity, depending on the request state.
                trackMetrics("meetingBackButton","meetingSendInvitePrompt");
                onBackPressed();
                break;
            case R.id.finished:
                getActivity().finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setActionBarTitle(R.string.request_confirmation_send_invite_title);
        Bundle args = getArguments();
        mRequest = (Meeting) args.getSerializable(REQUEST);
        mIsRetry = args.getBoolean(CONFIRM_BUTTON_CLICK_ON_RETRY);
        // Without a meeting nothing can be shown, so the screen closes after a toast and none of
        // the view fields are bound.
        if (mRequest == null) {
            Toast.makeText(getContext(), getString(R.string.meeting_missing_error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            mDoneImage = (ImageView) view.findViewById(R.id.done_image);
            mProgressBar = (ProgressBar) view.findViewById(R.id.base_list_progress);

            mConfirmButton = view.findViewById(R.id.meeting_button);
            // The cast requires the layout to give the button a GradientDrawable background; the
            // fill and a 2-pixel stroke both take the primary color.
            GradientDrawable background = ((GradientDrawable) mConfirmButton.getBackground());
            background.setColor(UIUtils.getPrimaryColor(view.getContext()));
            background.setStroke(2, UIUtils.getPrimaryColor(view.getContext()));
            mConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendInvite();
                }
            });

            mMeetingButtonTitle = (TextView) view.findViewById(R.id.meeting_button_title);

            mCancelMeeting = (TextView) view.findViewById(R.id.cancel_meeting);
            mCancelMeeting.setTextColor(UIUtils.getPrimaryColor(view.getContext()));
            mCancelMeeting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelMeeting();
                }
            });
            // Current user info
            mPersonLayout = (ViewGroup) view.findViewById(R.id.frameLayout);
            mMeetingPerson = (CircularPersonView) view.findViewById(R.id.meeting_person);
            User meetingRequestee = mRequest.getMeetingRequestee();
            mCurrentUser = (CircularPersonView) view.findViewById(R.id.current_user);
            // The requestor is always shown. The requestee avatar, name, title and company are
            // filled only when a requestee exists; otherwise the layout's defaults remain.
            mCurrentUser.setUserData(mRequest.getMeetingRequestor(), 1, null);
            if (meetingRequestee != null) {
                mMeetingPerson.setUserData(meetingRequestee, 1, null);
                TextView user_name = (TextView) view.findViewById(R.id.user_name);
                user_name.setText(meetingRequestee.getName());
                TextView title = (TextView) view.findViewById(R.id.title);
                title.setText(meetingRequestee.getTitle());
                TextView company = (TextView) view.findViewById(R.id.company);
                company.setText(meetingRequestee.getCompany());
            }
            TextView reason = (TextView) view.findViewById(R.id.message);
            reason.setText(mRequest.getReason());
            TextView location = (TextView) view.findViewById(R.id.location);
            location.setText(mRequest.getLocation());
            setupMeetingTime(view);
            // The view metric is recorded only when the host is a RequestMeetingActivity, because
            // trackViewMetrics belongs to that class.
            if (isAdded() && getActivity() instanceof RequestMeetingActivity) {
                ((RequestMeetingActivity) getActivity()).trackViewMetrics("meetingSendInvitePrompt");
            }
        }
    }

    /**
     * The end time is the start plus the meeting length; for example, a 14:30 start with
     * getMinutes() of 45 gives 15:15. The day and both times are formatted in the event time zone
     * from the cloud config, and the same string goes into both time views.
     */
    private void setupMeetingTime(View view) {
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView meeting_time = (TextView) view.findViewById(R.id.meeting_time);
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(mRequest.getTime());
        endTime.add(Calendar.MINUTE, mRequest.getMinutes());
        Admin admin = CloudConfigFileManager.getEventConfig(WelreTorApplication.getInstance());
        String timeZone = admin.getTimeZone();
        String date = view.getContext()
                .getString(R.string.short_date_format,
                        DateUtils
                                .getDateString(DateUtils.DATE_FORMAT.SHORT_DATE_MONTH_DAY_FORMAT, mRequest.getDay(), timeZone),
                        DateUtils
                                .getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, mRequest.getTime(), timeZone),
                        DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, endTime.getTime(), timeZone));
        time.setText(date);
        meeting_time.setText(date);
    }

    private boolean canProceed() {
        return mMeetingRequestCompleted;
    }

    private void cancelMeeting() {
        trackCancelMetrics();
        nextFragment(MeetingCancelFragment.createInstance(mRequest), true);
    }

    private void trackCancelMetrics() {
        // Builds the meeting moment from the calendar day of getDay() and the hour and minute of
        // getTime(), with seconds set to zero. For example, day D and time 14:30:45 give D at
        // 14:30:00. Milliseconds keep the value from getDay(), and the fields are read in the
        // device's default zone.
        Calendar requestMeetingTime =  Calendar.getInstance();
        requestMeetingTime.setTime(mRequest.getTime());
        Calendar meetingTime = Calendar.getInstance();
        meetingTime.setTime(mRequest.getDay());
        meetingTime.set(Calendar.HOUR_OF_DAY, requestMeetingTime.get(Calendar.HOUR_OF_DAY));
        meetingTime.set(Calendar.MINUTE, requestMeetingTime.get(Calendar.MINUTE));
        meetingTime.set(Calendar.SECOND, 0);
        MetricBuilder.create("action", "meetingCancelButton")
                .addMetadata("View", "meetingInvitePending")
                .addMetadata("DateTime", meetingTime.getTimeInMillis())
                .addMetadata("Location", mRequest.getLocation())
                .addMetadata("Description", mRequest.getReason())
                .track();
    }

    private void trackMetrics(String actionStr, String viewStr) {
        MetricBuilder.create("action", actionStr)
                .addMetadata("View", viewStr)
                .track();
    }

    private void trackInviteMetrics() {
        // Uses the same day-plus-time combination as trackCancelMetrics. Exhibitor requests also
        // add their item id to the metric.
        if(mRequest!=null) {
            Calendar requestMeetingTime = Calendar.getInstance();
            requestMeetingTime.setTime(mRequest.getTime());
            Calendar meetingTime = Calendar.getInstance();
            meetingTime.setTime(mRequest.getDay());
            meetingTime.set(Calendar.HOUR_OF_DAY, requestMeetingTime.get(Calendar.HOUR_OF_DAY));
            meetingTime.set(Calendar.MINUTE, requestMeetingTime.get(Calendar.MINUTE));
            meetingTime.set(Calendar.SECOND, 0);
            MetricBuilder metricBuilder = MetricBuilder.create("action", "sendInviteButton")
                    .addMetadata("View", "meetingSendInvitePrompt")
                    .addMetadata("DateTime", meetingTime.getTimeInMillis())
                    .addMetadata("Location", mRequest.getLocation())
                    .addMetadata("Description", mRequest.getReason());
            if(mRequest.isExhibitor()){
                metricBuilder.addMetadata("ItemId", mRequest.getExhibitorItemID());
            }
            metricBuilder.track();
        }
    }

    private void sendInvite() {
        trackInviteMetrics();
        // These steps run before the network call: the in-progress flag is set first so that back
        // finishes the activity while the request is pending. The button is disabled to block a
        // second send. Success later hides it, and errors replace this screen, so it is never
        // enabled again here.
        mMeetingInviteRequestInProgress =true;
        setActionBarTitle(R.string.sending);
        mMeetingButtonTitle.setText(R.string.sending);
        mConfirmButton.setEnabled(false);
        mMeetingPerson.setVisibility(View.GONE);
        mCurrentUser.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        ServerApi.createMeeting(mRequest, new NetworkRequestCallBack<CreateMeetingResponse>() {
            @Override
            protected void handleResponse(ApiResponse<CreateMeetingResponse> response) {
                DDLog.e("Response " + response);
                // Only a successful response changes state here; any other response is only
                // logged.
                if (response.isSuccess()) {
                    mMeetingInviteSent =true;
                    CreateMeetingResponse createMeetingResponse = response.getValue();
                    DDLog.d("Response " + createMeetingResponse);
                    // The callback can arrive after the user has left, so the UI is touched only
                    // while the activity is still valid.
                    if (UIUtils.isActivityInValidState(getActivity())) {
                        setActionBarTitle(R.string.pending_meeting);
                        if(mRequest!=null){
                            // Stores the server's id on the meeting object, which is the same
                            // object later passed to MeetingCancelFragment.
                            mRequest.setMeetingID(createMeetingResponse.getValue());
                        }
                        setupRequestProcessingAnimation();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DDLog.e("onErrorResponse " + error);
                if (UIUtils.isActivityInValidState(getActivity())) {
                    mProgressBar.setVisibility(View.GONE);
                    // A transport-level failure leads to the generic trouble-syncing error screen,
                    // which receives the meeting so the request can be retried from there.
                    nextFragment(RequestErrorFragment.createInstance(getString(R.string.trouble_syncing_title),
                            getString(R.string.trouble_syncing_message),
                            mRequest, RequestErrorFragment.REQUEST_FAILED), true);
                }
            }

            @Override
            protected void handleServerError(ResponseException responseException) {
                DDLog.e("handleServerError " + responseException);
                if (UIUtils.isActivityInValidState(getActivity())) {
                    mProgressBar.setVisibility(View.GONE);
                    // Both flags are cleared, so a later back press pops the stack instead of
                    // finishing the activity.
                    mMeetingInviteRequestInProgress =false;
                    mMeetingInviteSent =false;
                    // Error code 10001 opens the time-slot-taken screen; any other server error
                    // opens the generic trouble-syncing screen.
                    if(responseException.getErrorCode()==MEETING_SLOT_TAKEN){
                        nextFragment(RequestErrorFragment.createInstance(getString(R.string.time_slot_gone_message_title),
                                getString(R.string.time_slot_gone_message),
                                mRequest, RequestErrorFragment.TIME_SLOT_TAKEN), true);
                    } else {
                        nextFragment(RequestErrorFragment.createInstance(getString(R.string.trouble_syncing_title),
                                getString(R.string.trouble_syncing_message),
                                mRequest, RequestErrorFragment.REQUEST_FAILED), true);
                    }

                }
            }
        });
    }

    private void setupRequestProcessingAnimation() {
        // One Animation instance is used for the done image now and for both avatars after the
        // delay.
        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        mDoneImage.setVisibility(View.VISIBLE);
        mDoneImage.startAnimation(animation);
        mConfirmButton.setVisibility(View.GONE);
        mCancelMeeting.setText(R.string.cancel_pending_meeting);

        mCancelMeeting.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        // Setting this before invalidateOptionsMenu lets onPrepareOptionsMenu see the completed
        // state and show Done.
        mMeetingRequestCompleted = true;
        // The cast requires the host to be a RequestMeetingActivity, or it throws a
        // ClassCastException; a null host is allowed and skips the delayed step.
        final RequestMeetingActivity activity = ((RequestMeetingActivity) getActivity());
        if(activity!=null && !activity.isFinishing()){
            activity.invalidateOptionsMenu();
            // After 2000 ms the checkmark gives way to both avatars fading back in. The activity
            // is checked again because it may start finishing during the delay, and then the
            // pending-view metric is skipped.
            mCancelMeeting.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDoneImage.setVisibility(View.GONE);
                mMeetingPerson.startAnimation(animation);
                mCurrentUser.startAnimation(animation);
                mMeetingPerson.setVisibility(View.VISIBLE);
                mCurrentUser.setVisibility(View.VISIBLE);
                if(!activity.isFinishing()) {
                    activity.trackViewMetrics("meetingInvitePending");
                }
            }
        }, 2000);
        }
    }

    protected void onBackPressed(){
        // Because && binds tighter than ||, the stack is popped when no invite is in progress or
        // sent, or when the host is not a RequestMeetingActivity. Otherwise the activity finishes;
        // for example, after a successful send in a RequestMeetingActivity, back closes the whole
        // flow instead of returning to a screen that would send again.
        if(!mMeetingInviteRequestInProgress && !mMeetingInviteSent || !(getActivity() instanceof RequestMeetingActivity)) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }
}
