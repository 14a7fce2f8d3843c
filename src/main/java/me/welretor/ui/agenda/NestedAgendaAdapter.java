/*
 * Turns a list of AgendaViewModel rows into a RecyclerView made of date headers, agenda items and
 * meetings. getItemViewType picks one of three layouts from the row's type and the
 * mHasMicroSessions flag, onCreateViewHolder inflates that layout, and onBindViewHolder fills it
 * from either an Item or a MeetingModel. A tap on a row goes through the ViewHolder's click
 * listener to startItemOnClickActivity, which records an analytics metric and then opens a details
 * screen. The row list from setData is shared with every holder's click listener, and each holder
 * copies mViewTrackerConstant into its bookmark button when the holder is created.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.Item;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingModel;
import me.welretor.ui.meetings.MeetingDetailsFragment;
import me.welretor.ui.meetings.MeetingDetailsFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;
import me.welretor.util.LogUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class NestedAgendaAdapter extends RecyclerView.Adapter<NestedAgendaAdapter.ViewHolder>{

    /**
     * Log tag; trackRespondToInviteMetric uses it when a meeting id cannot be parsed.
     */
    public static final String TAG = LogUtils.getTag(NestedAgendaAdapter.class);

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder, one per
     * inflated layout.
     */
    protected static final int SIMPLE_AGENDA = 0;
    protected static final int NESTED_AGENDA = 1;
    protected static final int DATE_ITEM = 2;

    /**
     * Rows being shown, held by reference from setData; null until then, in which case
     * getItemCount reports 0. The click listener in ViewHolder also reads it by adapter position.
     */
    protected List<AgendaViewModel> mAgendaViewModels;
    /**
     * Sent as the "View" metadata of item-click metrics, and no click metric is sent while it is
     * empty. Each holder passes the value to its bookmark button at creation, so holders that
     * already exist keep the value they were created with.
     */
    private String mViewTrackerConstant;

    /**
     * Lazy match of one img tag up to its first '>', ignoring case. For example, "<IMG src=a>Hi"
     * becomes "Hi".
     */
    private static final Pattern IMG_PATTERN = Pattern.compile("<img.*?>",Pattern.CASE_INSENSITIVE);

    private Context mContext;

    /**
     * Passed to every bookmark button on bind. When it is null, binding falls back to the
     * add_to_agenda and added_to_agenda drawables.
     */
    private Drawable mBookmarkDrawable;

    /**
     * When true, every non-header row uses the card layout. Meeting rows on that layout are not
     * bound.
     */
    protected boolean mHasMicroSessions;

    private boolean mShowAddToMyAgenda;

    /**
     * Keeps the context that binding uses for resources and colors and that meeting clicks use to
     * start activities. The adapter is passed to the application instance's inject method before
     * the remaining fields are set.
     */
    public NestedAgendaAdapter(Context context, Drawable bookmarkDrawable, boolean hasMicroSessions, boolean showAddToMyAgenda){
        this.mContext = context;
        WelreTorApplication.getInstance(). inject(this);

        this.mBookmarkDrawable = bookmarkDrawable;

        this.mHasMicroSessions = hasMicroSessions;
        this.mShowAddToMyAgenda = showAddToMyAgenda;
    }

    /**
     * The row list is replaced by reference. notifyDataSetChanged is called only for a non-null
     * list, so passing null sets getItemCount to 0 without sending a refresh notice.
     */
    public void setData (List<AgendaViewModel> agendaViewModels){
        this.mAgendaViewModels = agendaViewModels;
        if (agendaViewModels != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * trackItemClick reads this at click time. Bookmark buttons only get the new value from
     * holders created after this call.
     */
    public void setViewTrackerConstant (String viewTrackerConstant) {
        this.mViewTrackerConstant = viewTrackerConstant;
    }

    @Override
    public int getItemViewType(int position) {
        // Date header rows always get DATE_ITEM. Every other row shares one layout chosen by
        // mHasMicroSessions, so an item row with the flag set gives NESTED_AGENDA (1).
        return this.mAgendaViewModels.get(position).type == AgendaViewModel.TYPE_DATE_HEADER ? DATE_ITEM : (mHasMicroSessions ? NESTED_AGENDA : SIMPLE_AGENDA);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing before setData.
        return mAgendaViewModels == null ? 0 : mAgendaViewModels.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Stays null for a view type outside the three codes, which getItemViewType never returns.
        ViewHolder holder = null;
        switch (viewType) {
            case SIMPLE_AGENDA:
                // The parent is passed so the layout params from the XML apply, and attachToRoot
                // is false because the RecyclerView attaches the view itself.
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.agenda_list_item, parent, false);
                holder = new ViewHolder(itemView);
                break;
            case NESTED_AGENDA:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.agenda_card_layout, parent, false);
                holder = new ViewHolder(itemView);
                break;
            case DATE_ITEM:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.date_section_header_layouts, parent, false);
                holder = new ViewHolder(itemView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding takes one of three paths: header rows set only the date text, rows with an item
        // fill the item views, and meeting rows fill the meeting views. An item takes priority
        // when a row has both an item and a meeting.
        AgendaViewModel agendaViewModel = mAgendaViewModels.get(position);
        Item item = agendaViewModel.item;

        if(holder.getItemViewType() == DATE_ITEM){
            holder.dateHeaderText.setText(agendaViewModel.dayString);

        }else if(item != null) {
            // The simple layout also hosts the meeting views, and holders are recycled between
            // item and meeting rows. So the meeting views are hidden here, and the bookmark and
            // title are shown again below.
            if(holder.getItemViewType() == SIMPLE_AGENDA) {
                holder.meetingHeader.setVisibility(View.GONE);
                holder.meetingDescription.setVisibility(View.GONE);
                holder.meetingStatus.setVisibility(View.GONE);
                holder.meetingAction.setVisibility(View.GONE);
            }
            // The waitlist label follows the user context cache, looked up by item id on each
            // bind.
            boolean itemIsWailisted = UserContextCacheImpl.getInstance().isWaitlisted(item.getId());
            holder.waitlistTextView.setVisibility(itemIsWailisted ? View.VISIBLE : View.GONE);

            holder.bookmarkButton.setData(item, mBookmarkDrawable);

            // The default drawables apply only when the adapter was given no bookmark drawable.
            if (mBookmarkDrawable == null) {
                holder.bookmarkButton
                        .setDrawables(R.drawable.add_to_agenda, R.drawable.added_to_agenda);
            }

            holder.bookmarkButton.setVisibility(View.VISIBLE);


            holder.titleTextView.setText(item.getName());
            holder.titleTextView.setVisibility(View.VISIBLE);

            // draw item color indicator
            String[] colors = StringUtils.split(item.getColors(),",");
            Date endDate = item.getEndDate();
            Date startDate = item.getStartDate();
            // Removes the stripes left from an earlier binding of a recycled holder before new
            // ones are added.
            holder.colorIndicator.removeAllViews();
            if(colors != null && colors.length > 0) {
                for (String color : colors) {
                    try {
                        View colorIndicator = new View(mContext);
                        colorIndicator.setBackgroundColor(Color.parseColor(color));
                        // Width fills the indicator, while height 0 with weight 1 makes the
                        // stripes share the height equally. For example, three colors each take a
                        // third.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
                        holder.colorIndicator.addView(colorIndicator, layoutParams);
                    } catch (Exception e) {
                        DDLog.e(DDLog.DEFAULT_TAG,e.getMessage(),e);
                    }
                }
            }
            // These keep their defaults when either date is missing, so the row counts as not
            // expired and both layouts hide the time because period stays null.
            boolean isExpired = false;
            String period = null;
            // Upcoming items show a start-to-end period in the event's time zone with a dark
            // title. Past items show a friendly form of the end time with the title in the muted
            // border color.
            if(endDate != null && startDate != null){
                isExpired = DateUtils.isInPast(endDate);
                if(!isExpired) {
                    holder.titleTextView.setTextColor(mContext.getResources().getColor(R.color.dark_text_color));
                    period = DateUtils.getPeriod(startDate, endDate,CloudConfigFileManager.getEventConfig(mContext).getTimeZone());
                    holder.timeTextView.setText(period);
                }else{
                    period = DateUtils.getFriendlyTime(endDate);
                    holder.timeTextView.setText(period);
                    holder.titleTextView.setTextColor(mContext.getResources().getColor(R.color.feed_target_background_border));
                }
            }
            // Text is only replaced when a location exists. For a blank location, the view is
            // hidden below, which keeps stale text from a recycled holder out of sight.
            if (StringUtils.isNotBlank(item.getLocation())) {
                holder.locationTextView.setText(item.getLocation());
            }
            // Card layout: toggles the location and time rows, fills a plain-text description
            // preview and shows the micro session count.
            if(holder.getItemViewType() == NESTED_AGENDA){
                if (StringUtils.isBlank(item.getLocation())) {
                    holder.locationLinearLayout.setVisibility(View.GONE);
                }else{
                    holder.locationTextView.setTextColor(mContext.getResources().getColor(R.color.light_gray_text_color));
                    holder.locationLinearLayout.setVisibility(View.VISIBLE);
                }
                if (StringUtils.isNotBlank(period)) {
                    holder.timeTextView.setTextColor(mContext.getResources().getColor(R.color.light_gray_text_color));
                    holder.timeLinearLayout.setVisibility(View.VISIBLE);
                }else{
                    holder.timeLinearLayout.setVisibility(View.GONE);
                }

                if(StringUtils.isNotEmpty(item.getDescription())){
                    holder.descriptionTextView.setVisibility(View.VISIBLE);
                    String htmlText = item.getDescription();
                    // Image tags are removed before Html.fromHtml so they leave no image
                    // placeholder character in the plain text.
                    Matcher m = IMG_PATTERN.matcher(htmlText);
                    htmlText = m.replaceAll("");
                    // toString keeps only the text of the parsed HTML and drops its formatting
                    // spans.
                    String strippedText = Html.fromHtml(htmlText).toString();
                    holder.descriptionTextView.setText(strippedText);
                }else{
                    holder.descriptionTextView.setVisibility(View.GONE);
                }

                // A count of 0 hides both the details link and the count label. Otherwise the
                // plural string is picked and formatted with the count, so 3 gives the "other"
                // form with 3.
                if(agendaViewModel.microSessionsCount !=0) {
                    holder.viewDetailsLink.setVisibility(View.VISIBLE);
                    holder.microssesionTextView.setVisibility(View.VISIBLE);
                    holder.microssesionTextView.setText(mContext.getResources().getQuantityString(R.plurals.microSessions, agendaViewModel.microSessionsCount, agendaViewModel.microSessionsCount));
                }else{
                    holder.viewDetailsLink.setVisibility(View.GONE);
                    holder.microssesionTextView.setVisibility(View.GONE);
                }
                // The details link takes the app's primary color on every bind.
                holder.viewDetailsTextView.setTextColor(UIUtils.getPrimaryColor(mContext));
            } else if( holder.getItemViewType() == SIMPLE_AGENDA){
                // Simple layout: time and location are muted for past items and hidden when blank,
                // matching the card layout's rules.
                if (!isExpired) {
                    holder.timeTextView.setTextColor(mContext.getResources().getColor(R.color.dark_text_color));
                    holder.locationTextView.setTextColor(mContext.getResources().getColor(R.color.dark_text_color));
                }else{
                    holder.timeTextView.setTextColor(mContext.getResources().getColor(R.color.feed_target_background_border));
                    holder.locationTextView.setTextColor(mContext.getResources().getColor(R.color.feed_target_background_border));
                }
                if (StringUtils.isBlank(item.getLocation())) {
                    holder.locationTextView.setVisibility(View.GONE);
                }else{
                    holder.locationTextView.setVisibility(View.VISIBLE);
                }
                if (StringUtils.isNotBlank(period)) {
                    holder.timeTextView.setVisibility(View.VISIBLE);
                }else{
                    holder.timeTextView.setVisibility(View.GONE);
                }
            }
        }else if( agendaViewModel.meeting != null && holder.getItemViewType() != NESTED_AGENDA){
            MeetingModel meeting = agendaViewModel.meeting;
            // Hides the item views and shows the meeting views, reversing what item binding did to
            // a recycled holder.
            holder.waitlistTextView.setVisibility(View.GONE);
            holder.bookmarkButton.setVisibility(View.GONE);
            holder.titleTextView.setVisibility(View.GONE);
            holder.meetingHeader.setVisibility(View.VISIBLE);
            holder.meetingUserProfilePic.setVisibility(View.VISIBLE);
            holder.meetingUserName.setVisibility(View.VISIBLE);
            holder.meetingUserCompany.setVisibility(View.VISIBLE);
            holder.meetingDescription.setVisibility(View.VISIBLE);
            holder.meetingStatus.setVisibility(View.VISIBLE);

            // Only the first member is used, both for the name shown and for the status.
            MeetingModel.MeetingMember meetingMember = null;
            if(meeting.getMembers() != null && !meeting.getMembers().isEmpty()) {
                meetingMember = meeting.getMembers().get(0);
            }

            // When the current user requested the meeting, the first member is shown as the other
            // party. Otherwise, or when there are no members, the requester is shown.
            String userId = StateManager.getUserId(mContext);
            if(userId.equals(meeting.getRequesterID()) && meetingMember != null){
                String userName = meetingMember.getFirstName() + " " + meetingMember.getLastName();
                holder.meetingUserProfilePic.setGenericData(meetingMember.getImageURL(), userName);
                holder.meetingUserName.setText(userName);

                if(StringUtils.isNotEmpty(meetingMember.getCompany())){
                    holder.meetingUserCompany.setText(meetingMember.getCompany());
                } else  {
                    // This hidden company view is made visible again at the start of the next
                    // meeting bind.
                    holder.meetingUserCompany.setVisibility(View.GONE);
                }

            } else  {
                String userName = meeting.getRequesterFirstName() + " " + meeting.getRequesterLastName();
                holder.meetingUserProfilePic.setGenericData(meeting.getRequesterImageURL(), userName);
                holder.meetingUserName.setText(userName);

                if(StringUtils.isNotEmpty(meeting.getRequesterCompany())){
                    holder.meetingUserCompany.setText(meeting.getRequesterCompany());
                } else  {
                    holder.meetingUserCompany.setVisibility(View.GONE);
                }
            }

            // The status comes from the first member's invite status. With no members, the status
            // line is hidden and the action stays hidden.
            String meetingStatusStr = null;
            if(meetingMember != null) {
                int userMeetingStatus = meetingMember.getInviteStatusID();
                String meetingMemberID = meetingMember.getMemberID();
                meetingStatusStr = MeetingDetailsFragment.getMeetingStatus(mContext, meetingMemberID, userMeetingStatus);

                String status = mContext.getResources().getString(R.string.meeting_status) + ": " + meetingStatusStr;
                holder.meetingStatus.setText(status);
            } else  {
                holder.meetingStatus.setVisibility(View.GONE);
            }

            // The action prompt appears only when the status text equals the your-pending status
            // string, ignoring case.
            if(StringUtils.isNotEmpty(meetingStatusStr) &&
                    StringUtils.equalsIgnoreCase(meetingStatusStr, mContext.getString(R.string.your_pending_meeting_status))){
                holder.meetingAction.setText(mContext.getResources().getString(R.string.meeting_action));
                holder.meetingAction.setTextColor(UIUtils.getPrimaryColor(mContext));
                holder.meetingAction.setVisibility(View.VISIBLE);
            } else  {
                holder.meetingAction.setVisibility(View.GONE);
            }

            // Same period rule as for item rows, but no title color is set because the title is
            // hidden for meetings.
            Date endDate = meeting.getTime().getEndTime();
            Date startDate = meeting.getTime().getStartTime();
            boolean isExpired = false;
            String period = null;
            if(endDate != null && startDate != null){
                isExpired = DateUtils.isInPast(endDate);
                if(!isExpired) {
                    period = DateUtils.getPeriod(startDate, endDate,CloudConfigFileManager.getEventConfig(mContext).getTimeZone());
                    holder.timeTextView.setText(period);
                } else {
                    period = DateUtils.getFriendlyTime(endDate);
                    holder.timeTextView.setText(period);
                }
            }

            if (StringUtils.isNotBlank(meeting.getLocation())) {
                // The location gets a localized label prefix, for example "Location: Room 4".
                String locationStr = mContext.getResources().getString(R.string.location) + ": " + meeting.getLocation();
                holder.locationTextView.setText(locationStr);
            }

            // Always true here, since card-layout meeting rows never reach this branch. Past
            // meetings get the muted color on every text, including the action.
            if( holder.getItemViewType() == SIMPLE_AGENDA){
                if (!isExpired) {
                    holder.timeTextView.setTextColor(mContext.getResources().getColor(R.color.dark_text_color));
                    holder.locationTextView.setTextColor(mContext.getResources().getColor(R.color.dark_text_color));
                    holder.meetingDescription.setTextColor(mContext.getResources().getColor(R.color.dark_text_color));
                    holder.meetingStatus.setTextColor(mContext.getResources().getColor(R.color.dark_text_color));
                    holder.meetingAction.setTextColor(UIUtils.getPrimaryColor(mContext));
                } else {
                    holder.timeTextView.setTextColor(mContext.getResources().getColor(R.color.feed_target_background_border));
                    holder.locationTextView.setTextColor(mContext.getResources().getColor(R.color.feed_target_background_border));
                    holder.meetingDescription.setTextColor(mContext.getResources().getColor(R.color.feed_target_background_border));
                    holder.meetingStatus.setTextColor(mContext.getResources().getColor(R.color.feed_target_background_border));
                    holder.meetingAction.setTextColor(mContext.getResources().getColor(R.color.feed_target_background_border));
                }

                if (StringUtils.isBlank(meeting.getLocation())) {
                    holder.locationTextView.setVisibility(View.GONE);
                } else {
                    holder.locationTextView.setVisibility(View.VISIBLE);
                }
                if (StringUtils.isNotBlank(period)) {
                    holder.timeTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.timeTextView.setVisibility(View.GONE);
                }

                // The description is shown as raw text with no HTML stripping. When empty it is
                // hidden, and the next meeting bind shows it again.
                if(StringUtils.isNotEmpty(meeting.getDescription())){
                    holder.meetingDescription.setText(meeting.getDescription());
                } else  {
                    holder.meetingDescription.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Item rows track a click and open item details with the given context. Meeting rows track the
     * invite metric, convert the MeetingModel to a Meeting and open meeting details with the
     * adapter's own context. Header rows have neither and do nothing.
     */
    private void startItemOnClickActivity(AgendaViewModel agendaViewModel, Context context) {
            if(agendaViewModel.item != null) {
                Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(agendaViewModel.item.getId(), context);
                trackItemClick(agendaViewModel.item);
                context.startActivity(intent);
            } else if(agendaViewModel.meeting != null){
                trackRespondToInviteMetric(agendaViewModel.meeting);
                Meeting meeting = Meeting.formMeetingObject(agendaViewModel.meeting);
                Intent intent = MeetingDetailsFragmentActivity.createIntent(mContext, meeting, true);
                mContext.startActivity(intent);
            }
    }


    /**
     * An id that does not parse is logged and sent as 0. The status is worked out the same way as
     * during binding, and stays null when there are no members.
     */
    private void trackRespondToInviteMetric(MeetingModel meeting) {

        int meetingID = 0;
        try {
            meetingID = Integer.parseInt(meeting.getMeetingID());
        } catch (NumberFormatException e) {
            DDLog.e(TAG, "Problems parsing " + meeting.getMeetingID());
        }
        String meetingStatusStr = null;
        if(meeting.getMembers() != null && !meeting.getMembers().isEmpty()) {
            MeetingModel.MeetingMember meetingMember = meeting.getMembers().get(0);
            int userMeetingStatus = meetingMember.getInviteStatusID();
            String meetingMemberID = meetingMember.getMemberID();
            meetingStatusStr = MeetingDetailsFragment.getMeetingStatus(mContext, meetingMemberID, userMeetingStatus);
        }

        MetricBuilder.create("action", "meetingDetailsSetButton")
                .addMetadata("View", "agenda")
                .addMetadata("MeetingId", meetingID)
                .addMetadata("MeetingStatus", meetingStatusStr)
                .track();

    }

    /**
     * Sends nothing while the view tracker constant is empty. AlgorithmId is left out when it is
     * -1, and HeaderId when it is empty.
     */
    private void trackItemClick(Item item) {
        if (StringUtils.isNotEmpty(mViewTrackerConstant)) {

            MetricBuilder builder = MetricBuilder.create()
                    .setMetricType("action")
                    .setIdentifier("itemButton")
                    .addMetadata("ItemId", item.getId())
                    .addMetadata("View", mViewTrackerConstant);

            if (item.getAlgorithmId() != -1) {
                builder.addMetadata("AlgorithmId", item.getAlgorithmId());
            }

            if (StringUtils.isNotEmpty(item.getHeaderId())) {
                builder.addMetadata("HeaderId", item.getHeaderId());
            }

            builder.track();
        }

    }





    /**
     * Looks up the views of all three layouts. findViewById returns null for ids missing from the
     * inflated layout, so bind code only touches the fields its view type uses.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView waitlistTextView;
        TextView titleTextView;
        TextView timeTextView;
        TextView locationTextView;
        BookmarkButton bookmarkButton;
        LinearLayout colorIndicator;
        TextView descriptionTextView;
        TextView microssesionTextView;
        TextView viewDetailsTextView;
        View locationLinearLayout;
        View timeLinearLayout;
        TextView dateHeaderText;
        TextView viewDetailsLink;
        CircularPersonView meetingUserProfilePic;
        TextView meetingUserName;
        TextView meetingUserCompany;
        TextView meetingDescription;
        TextView meetingStatus;
        TextView meetingAction;
        View meetingHeader;

        public ViewHolder(View v) {
            super(v);
            waitlistTextView = (TextView) v.findViewById(R.id.agenda_list_item_waitlist_text);
            titleTextView = (TextView) v.findViewById(R.id.agenda_list_item_title_text);
            timeTextView = (TextView) v.findViewById(R.id.agenda_list_item_time_text);
            locationTextView = (TextView) v.findViewById(R.id.agenda_list_item_location_text);
            bookmarkButton = (BookmarkButton) v.findViewById(R.id.agenda_list_bookmark_button);
            // The date header layout has no bookmark button, hence the null check.
            if (bookmarkButton != null) {
                bookmarkButton.setViewTrackerConstant(mViewTrackerConstant);
            }
            colorIndicator = (LinearLayout) v.findViewById(R.id.agenda_list_item_side_indicator);
            descriptionTextView = (TextView) v.findViewById(R.id.description_text_view);
            microssesionTextView =(TextView) v.findViewById(R.id.microsession_count_text_view);
            viewDetailsTextView = (TextView)v.findViewById(R.id.see_details_text_view);
            locationLinearLayout = (LinearLayout) v.findViewById(R.id.agenda_location_linear_layout);
            timeLinearLayout = (LinearLayout) v.findViewById(R.id.agenda_time_linear_layout);
            // Set on every row, headers included. getAdapterPosition is read at click time and
            // returns -1 while the position is unknown, which the range check rejects. Header rows
            // carry no item or meeting, so tapping one opens nothing.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position >= 0 && position < mAgendaViewModels.size()) {
                        startItemOnClickActivity(mAgendaViewModels.get(position), mContext);
                    }
                }
            });
            dateHeaderText = (TextView)v.findViewById(R.id.date_text);
            // Same id as viewDetailsTextView, so both fields refer to one view and are toggled and
            // colored together.
            viewDetailsLink =(TextView)v.findViewById(R.id.see_details_text_view);
            meetingUserProfilePic = (CircularPersonView)v.findViewById(R.id.meeting_user_profile_pic);
            meetingUserName = (TextView)v.findViewById(R.id.meeting_user_name);
            meetingUserCompany = (TextView)v.findViewById(R.id.meeting_user_company);
            meetingDescription = (TextView)v.findViewById(R.id.meeting_description);
            meetingStatus = (TextView)v.findViewById(R.id.meeting_status);
            meetingAction = (TextView)v.findViewById(R.id.meeting_action);
            meetingHeader = v.findViewById(R.id.meeting_header);
        }

    }
}
