/*
 * RecyclerView adapter that puts a header at position 0 and one row per meeting below it. Rows
 * show the start date, start and end time in the event's configured time zone, the other party's
 * name, the location, and the first member's invite status as text plus a coloured dot.
 * setAllMeetings must be called to supply both the list and the time zone.
 * updateMeetingInviteStatus edits that list in place. Tapping a row records two metrics and posts
 * event type 9 with a Meeting built from the row's model.
 */
package me.welretor.ui.meetings;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.model.Admin;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingModel;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

import org.apache.commons.lang3.StringUtils;

public class ScheduledMeetingsAdapter extends RecyclerView.Adapter<ScheduledMeetingsAdapter.RowHolder> {
    /**
     * View types returned by getItemViewType: the header is type 0 at position 0, and every other
     * position is type 1.
     */
    public static final int SCHEDULED_TITLE = 0;
    public static final int SCHEDULE = 1;

    /**
     * Invite status IDs compared against the first member's getInviteStatusID. MeetingListFragment
     * also uses DECLINED for filtering and ACCEPTED/DECLINED in its event handling.
     */
    public static final int PENDING=0;
    public static final int ACCEPTED=1;
    public static final int DECLINED=2;

    /**
     * Starts empty, so before any data arrives getItemCount is 1 and only the header shows.
     */
    private List<MeetingModel> allMeetings = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * Null until setAllMeetings runs. It is passed to DateUtils for every formatted time.
     */
    private String timeZone;

    public ScheduledMeetingsAdapter(Context context) {
        mContext = context;
    }

    /**
     * Linear search by meeting ID. Only the first match is changed, and only its first member. No
     * match does nothing. The matching meeting must have at least one member, and stored IDs must
     * be non-null because equals is called on them.
     */
    public void updateMeetingInviteStatus(String meetingId, int inviteStatus) {
        for (int index = 0; index < allMeetings.size(); index++) {
            if (allMeetings.get(index).getMeetingID().equals(meetingId)) {
                allMeetings.get(index).getMembers().get(0).setInviteStatusID(inviteStatus);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Stores the caller's list itself, so later changes to that list by the caller show up here
     * after a notify. The time zone is re-read from the event config on every call.
     */
    public void setAllMeetings(List<MeetingModel> meetings) {
        allMeetings = meetings;
        Admin admin = CloudConfigFileManager.getEventConfig(WelreTorApplication.getInstance());
        timeZone = admin.getTimeZone();

        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The inflater is created from the first parent's context and reused. onBindViewHolder
        // also reads its context, which works because RecyclerView always creates a holder before
        // binding it.
        if (layoutInflater == null) {
            final Context context = parent.getContext();
            layoutInflater = LayoutInflater.from(context);
        }
        View inflatedView = null;
        switch (viewType) {
            case SCHEDULED_TITLE:
                inflatedView = layoutInflater.inflate(R.layout.scheduled_meeting_header, parent, false);
                break;
            case SCHEDULE:
                inflatedView = layoutInflater.inflate(R.layout.scheduled_meeting_row, parent, false);
                break;
        }
        return new RowHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, final int position) {
        // Position 0 maps to null, so the header row is inflated but never bound.
        final MeetingModel meetingListItem = getMeeting(position);
        if (meetingListItem != null) {
            final MeetingModel.MeetingTime meetingTime = meetingListItem.getTime();
            if (meetingTime != null) {
                // Fills the scheduled_date_time string with three parts: the start date, the start
                // time, and the end time, each formatted in the event time zone.
                holder.mDateTime.setText(layoutInflater.getContext().getString(R.string.scheduled_date_time,
                        DateUtils.getDateString(DateUtils.DATE_FORMAT.DATE_MONTH_DAY_FORMAT, meetingTime.getStartTime(), timeZone),
                        DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, meetingTime.getStartTime(), timeZone),
                        DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, meetingTime.getEndTime(), timeZone)));
            }

            final List<MeetingModel.MeetingMember> meetingMemberList = meetingListItem.getMembers();
            MeetingModel.MeetingMember meetingMember = null;
            if (meetingMemberList != null && !meetingMemberList.isEmpty()) {
                meetingMember = meetingMemberList.get(0);
                if (meetingMember != null) {
                    setMeetingStatusIndicatorColor(holder, meetingMember);
                    final int statusId = meetingMember.getInviteStatusID();
                    final String meetingMemberId = meetingMember.getMemberID();
                    final String meetingStatus = MeetingDetailsFragment.getMeetingStatus(layoutInflater.getContext(),meetingMemberId, statusId);
                    holder.mMeetingStatus.setText(meetingStatus);
                }
            }
            // meetingMember may still be null here, and setupMeetingMemberName handles that case.
            setupMeetingMemberName(holder, meetingListItem, meetingMember);
            holder.mLocation.setText(meetingListItem.getLocation());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                // The Meeting is built once per bind, when the listener is created, not on each
                // click.
                Meeting meeting = Meeting.formMeetingObject(meetingListItem);
                @Override
                public void onClick(View v) {
                    if (meeting != null) {
                        trackMetricOnMeetingListItemClick(meeting.getMeetingID(), meeting.getInviteStatusID(),
                                meeting.getMeetingRequestee() != null ? meeting.getMeetingRequestee().getUserId() : null);
                        EventBus.getDefault().post(new RequestMeetingEvent<>(meeting, 9));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header row. An empty list therefore gives 1, which
        // MeetingListFragment.checkEmpty treats as empty.
        return allMeetings.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return SCHEDULED_TITLE;
        } else {
            return SCHEDULE;
        }
    }

    /**
     * Shows the requester's name unless the current user is the requester, in which case it shows
     * the first member's name. If the current user is the requester and there is no member, the
     * title is set to null.
     */
    private void setupMeetingMemberName(final RowHolder holder, final MeetingModel meetingListItem, final MeetingModel.MeetingMember meetingMember) {
        final String currentUserId = StateManager.getUserId(mContext);
        String meetingMemberDetails = null;
        if (!currentUserId.equals(meetingListItem.getRequesterID())) {
            meetingMemberDetails = createMeetingDisplayName(meetingListItem.getRequesterFirstName(), meetingListItem.getRequesterLastName(), meetingListItem.getRequesterCompany());
        } else if (meetingMember != null) {
            meetingMemberDetails = createMeetingDisplayName(meetingMember.getFirstName(), meetingMember.getLastName(), meetingMember.getCompany());
        }
        holder.mMeetingTitle.setText(meetingMemberDetails);
    }

    @Nullable
    private String createMeetingDisplayName(final String firstName, final String lastName, final String companyName) {
        final StringBuilder nameBuilder = new StringBuilder();

        if (StringUtils.isNotBlank(firstName)) {
            nameBuilder.append(firstName).append(" ").append(lastName);
        } else {
            nameBuilder.append(lastName);
        }

        if (StringUtils.isNotBlank(nameBuilder.toString()) && StringUtils.isNotBlank(companyName)) {
            nameBuilder.append(" ").append(mContext.getString(R.string.from).toLowerCase()).append(" ").append(companyName);
        }
        return nameBuilder.toString();
    }

    // Position 0 is the header row, so meetings start at position 1.
    private MeetingModel getMeeting(final int position) {
        return (position == 0) ? null : allMeetings.get(position - 1);
    }

    private void setMeetingStatusIndicatorColor(@NonNull final RowHolder rowHolder, @NonNull final MeetingModel.MeetingMember meetingMember) {
        final String currentUserId = StateManager.getUserId(mContext);
        final int status = meetingMember.getInviteStatusID();
        final String meetingMemberId = meetingMember.getMemberID();
        // Sets the colour on the row's existing GradientDrawable. The layout's icon must be a
        // GradientDrawable for this cast to work. Statuses other than 0, 1 and 2 leave the colour
        // as it already was.
        final GradientDrawable statusIcon = (GradientDrawable) rowHolder.mStatusIndicatorIcon.getDrawable();
        switch (status) {
            case PENDING:
                // A pending invite shows orange only when the first member is the current user,
                // meaning the reply is theirs. Otherwise it shows grey.
                if (StringUtils.isNotBlank(meetingMemberId) && currentUserId.equals(meetingMemberId)) {
                    statusIcon.setColor(mContext.getResources().getColor(android.R.color.holo_orange_dark));
                } else {
                    statusIcon.setColor(mContext.getResources().getColor(R.color.dark_gray_text_color));
                }
                break;
            case ACCEPTED:
                statusIcon.setColor(mContext.getResources().getColor(android.R.color.holo_green_dark));
                break;
            case DECLINED:
                statusIcon.setColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
                break;

        }
        rowHolder.mStatusIndicatorIcon.setImageDrawable(statusIcon);
    }

    /**
     * Maps the status to a metric label. Pending is split by whether the requestee is the current
     * user, accepted becomes "confirmed", and any other status sends null. The same metadata is
     * then tracked twice, once as an action and once as a view.
     */
    private void trackMetricOnMeetingListItemClick(final String meetingID, final int meetingStatusID, final String meetingUserId) {
        final String currentUserId = StateManager.getUserId(layoutInflater.getContext());
        String meetingStatus = null;
        switch (meetingStatusID) {
            case PENDING:
                if (StringUtils.isNotBlank(meetingUserId) && currentUserId.equals(meetingUserId)) {
                    meetingStatus = "pendingYourResponse";
                } else {
                    meetingStatus = "pendingTheirResponse";
                }
                break;
            case ACCEPTED:
                meetingStatus = "confirmed";
                break;
        }
        MetricBuilder.create().setMetricType("action").setIdentifier("meetingDetailsSetButton")
                .addMetadata("MeetingId", meetingID)
                .addMetadata("MeetingStatus", meetingStatus)
                .track();
        MetricBuilder.create().setMetricType("view").setIdentifier("meetingDetailsSet")
                .addMetadata("MeetingId", meetingID)
                .addMetadata("MeetingStatus", meetingStatus)
                .track();
    }

    /**
     * Holds both header and row layouts. Any ID missing from the inflated layout leaves its field
     * null. mNumScheduled is looked up here but not read by this adapter.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        TextView mMeetingTitle;

        TextView mDateTime;

        TextView mLocation;

        TextView mMeetingStatus;

        ImageView mStatusIndicatorIcon;

        TextView mNumScheduled;

        public RowHolder(final View itemView) {
            super(itemView);
            mMeetingTitle = (TextView) itemView.findViewById(R.id.meeting_title);
            mDateTime = (TextView) itemView.findViewById(R.id.date_time);
            mLocation = (TextView) itemView.findViewById(R.id.location);
            mMeetingStatus = (TextView) itemView.findViewById(R.id.meeting_status);
            mStatusIndicatorIcon = (ImageView) itemView.findViewById(R.id.status_indicator_icon);
            mNumScheduled = (TextView) itemView.findViewById(R.id.num_scheduled);
        }
    }
}
