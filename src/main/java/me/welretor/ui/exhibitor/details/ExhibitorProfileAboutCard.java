/*
 * Shows an exhibitor's "about" card: request-information and request-meeting buttons, category
 * labels, a booth button and an HTML description. The constructors inflate the layout and wire the
 * click handlers once. setData then stores the view model and calls updateViews, which shows or
 * hides each section and hides the whole card when no section has content. The request buttons
 * call the server or start another screen. A successful request flips the model's flag and reruns
 * updateViews. Impression and button-tap metrics go through MetricBuilder, and the impression is
 * sent at most once per card instance.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.responses.MeetingAvailability;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.model.Lead;
import me.welretor.ui.ItemDetailsWebView;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.ui.itemlists.RequestInformationHelper;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Custom View class which represents an exhibitor profile about card view.
 * 
 */
public class ExhibitorProfileAboutCard extends BaseCardView {
    /**
     * Bound by ButterKnife.inject in init, so these are only usable after the layout has been
     * inflated there.
     */
    @InjectView(R.id.exhibitor_profile_card_labels_view) CategoryLabelsLayout mLabelsLayout;
    @InjectView(R.id.exhibitor_profile_card_request_meeting_button) Button mRequestMeetingButton;
    @InjectView(R.id.exhibitor_profile_card_request_information_button) Button mRequestInformationButton;
    @InjectView(R.id.exhibitor_profile_card_request_layout) LinearLayout mRequestLayout;
    @InjectView(R.id.exhibitor_profile_card_labels_view_divider) View mLabelsDivider;
    @InjectView(R.id.exhibitor_card_booth_button_divider) View mBoothButtonDivider;
    @InjectView(R.id.exhibitor_card_description_webview_divider) View mDescriptionDivider;
    @InjectView(R.id.exhibitor_profile_card_booth_button) Button mBoothButton;
    @InjectView(R.id.exhibitor_profile_card_description_webview) ItemDetailsWebView mDescriptionWebView;
    
    private Context mContext;
    /**
     * Shared by the click handlers, updateViews and the tracking methods. It stays null until
     * setData is called, which is why the handlers check it before use.
     */
    private ExhibitorDetailsViewModel mData;
    /**
     * Set on the first impression so later updateViews calls, such as the one after an information
     * request succeeds, do not send a second impression metric.
     */
    private boolean mHasBeenTracked = false;
    @ColorInt private int mPrimaryColor;
    @ColorInt private int mDisabledColor;
    
    /**
     * All three constructors call init, so the views and listeners are ready whatever inflation
     * path creates the card.
     */
    public ExhibitorProfileAboutCard(Context context) {
        super(context);
        init(context);
    }

    public ExhibitorProfileAboutCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExhibitorProfileAboutCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    /**
     * updateViews reads mData's fields without a null check, so the model passed here must be
     * non-null.
     */
    public void setData(ExhibitorDetailsViewModel data) {
        mData = data;
        updateViews();
    }
    
    private void init(Context context) {
        mContext = context;
        // Inflating with this as root attaches the layout's children to the card, and
        // ButterKnife.inject then binds the fields from them. The inject call must come after the
        // inflate.
        inflate(context, R.layout.card_exhibitor_profile_about, this);
        ButterKnife.inject(this);
        
        mPrimaryColor = UIUtils.getPrimaryColor(context);
        // Gray used for the information button once a request has been sent, replacing the primary
        // color.
        mDisabledColor = context.getResources().getColor(R.color.scanned_lead_gray_color);
        
        mRequestInformationButton.setTextColor(mPrimaryColor);
        UIUtils.updateTextViewDrawableTint(mRequestInformationButton, mPrimaryColor);
        mRequestInformationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData != null) {
                    // Chooses send or cancel from the model's current flag. The server callback
                    // flips the flag, so the next tap takes the other branch.
                    if(!mData.hasRequestedInformation) {
                        sendInformationRequest();
                    } else {
                        cancelInformationRequest();
                    }
                }

                // The tap is tracked even when mData is null, but
                // trackExhibitorProfileButtonAction itself skips the metric in that case.
                trackExhibitorProfileButtonAction("requestInfo");
            }
        });
        
        mRequestMeetingButton.setTextColor(mPrimaryColor);
        UIUtils.updateTextViewDrawableTint(mRequestMeetingButton, mPrimaryColor);
        mRequestMeetingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData != null) {
                    trackExhibitorProfileButtonAction("requestMeeting");
                    // Passes null as the first argument and EXHIBITOR_PROFILE as the caller, along
                    // with the exhibitor's id, booth, staff and name.
                    Intent requestMeetingIntent = RequestMeetingActivity.createRequestMeetingActivityIntent(mContext,
                            null, mData.itemId,
                            mData.boothIdentifier, mData.boothStaff,
                            mData.name, RequestMeetingActivity.CALLING_ACTIVITY.EXHIBITOR_PROFILE);
                    mContext.startActivity(requestMeetingIntent);
                }
            }
        });
        
        mBoothButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performViewOnMapsOperation();
                
                trackExhibitorProfileButtonAction("map");
            }
        });
        
        // Done once at construction, before any description is loaded in updateViews.
        mDescriptionWebView.loadCardBackgroundColor();
    }
    
    private void updateViews() {
        // Each section that has something to show sets this. If it stays false, the whole card is
        // hidden at the end.
        boolean showCard = false;
        
        // Request Information button
        mRequestInformationButton.setVisibility(shouldShowRequestInfo() ? View.VISIBLE : View.INVISIBLE);
        // The sent state overrides the normal look: gray text and tint, a "request sent" label,
        // and the button made non-clickable. It also counts as content on its own.
        if(mData.hasRequestedInformation) {
             mRequestInformationButton.setText(R.string.request_sent);
             mRequestInformationButton.setTextColor(mDisabledColor);
             UIUtils.updateTextViewDrawableTint(mRequestInformationButton, mDisabledColor);
             mRequestInformationButton.setClickable(false);
             showCard = true;
        } else {
             mRequestInformationButton.setText(R.string.request_information);
             mRequestInformationButton.setTextColor(mPrimaryColor);
             UIUtils.updateTextViewDrawableTint(mRequestInformationButton, mPrimaryColor);
             mRequestInformationButton.setClickable(true);
        }
        
        // Request Meeting button
        mRequestMeetingButton.setVisibility(shouldShowRequestMeeting() ? View.VISIBLE : View.INVISIBLE);
        
        // Toggle the request buttons layout
        if(shouldShowRequestInfo() || shouldShowRequestMeeting()) {
            // The request layout is only ever set to GONE here and never made visible again, so
            // its visibility comes from the inflated layout until both buttons are hidden.
            showCard = true;
        } else {
            mRequestLayout.setVisibility(View.GONE);
        }
        
        // Labels
        if (mData.categoryList != null && !mData.categoryList.isEmpty()) {            
            // Labels get both the categories and the exhibitor id. An empty or null list hides the
            // labels and their divider.
            mLabelsLayout.setData(mData.categoryList, mData.itemId);
            showCard = true;
        } else {
            mLabelsLayout.setVisibility(View.GONE);
            mLabelsDivider.setVisibility(View.GONE);
        }
        
        // Booth Button
        if(mData.isLinkedToBooth()) {
            mBoothButton.setVisibility(View.VISIBLE);
            mBoothButtonDivider.setVisibility(View.VISIBLE);
            mBoothButton.setTextColor(mPrimaryColor);
            // Fills the booth_x format string with the booth identifier.
            mBoothButton.setText(mContext.getString(R.string.booth_x, mData.boothIdentifier));
            UIUtils.updateTextViewDrawableTint(mBoothButton, mPrimaryColor);
            showCard = true;
        } else {
            mBoothButton.setVisibility(View.GONE);
            mBoothButtonDivider.setVisibility(View.GONE);
            // Remove icon from the booth button
            mBoothButton.setCompoundDrawables(null, null, null, null);
        }
        
        // Description
        if(StringUtils.isNotBlank(mData.description)) {
            mDescriptionWebView.setVisibility(View.VISIBLE);
            mDescriptionDivider.setVisibility(View.VISIBLE);
            mDescriptionWebView.loadDataWithoutDefaultPadding(mData.description);
            showCard = true;
        }else {
            mDescriptionWebView.setVisibility(View.GONE);
            mDescriptionDivider.setVisibility(View.GONE);
        }
        
        // If nothing to show, don't show an empty card
        if (!showCard) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            // Only a visible card reports an impression, and trackCardImpression further limits it
            // to once.
            trackCardImpression();
        }
    }
    
    /**
     * Both the cloud config switch and the model's own permission flag must be true.
     */
    private boolean shouldShowRequestInfo() {
        return CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.EXHIBITOR_REQUEST_INFORMATION_ENABLED)
                && mData.canRequestInformation;
    }
    
    private boolean shouldShowRequestMeeting() {
        // Get the availability from the cloud config and check if there is booth staff
        // to meet with
        String availabilityString = CloudConfigFileManager.getSetting(getContext(), CloudConfigSetting.MEETING_AVAILABILITY_ENABLED);
        // The setting string is parsed on every call. Only the "with anyone" and "with exhibitors"
        // values allow a meeting, and only when the booth staff list is non-empty.
        MeetingAvailability meetingAvailability = MeetingAvailability.parseAvailability(availabilityString);
        return mData != null && mData.boothStaff != null && !mData.boothStaff.isEmpty() 
                && (meetingAvailability == MeetingAvailability.MEETING_AVAILABILITY_WITH_ANYONE 
                    || meetingAvailability == MeetingAvailability.MEETING_AVAILABILITY_WITH_EXHIBITORS);
    }
    
    private void sendInformationRequest()
    {
        // The callback is built with a progress message and a success message. On success it marks
        // the model as requested, redraws the card and updates the item through
        // RequestInformationHelper.
        ServerApi.sendInformationRequest(mData.itemId, null, new NetworkRequestProgressDialogCallback<List<Lead>>(mContext, R.string.sending_information_request_, R.string.request_sent) {
            @Override
            public void onResult(ApiResponse<List<Lead>> response) {
                mData.hasRequestedInformation = true;
                updateViews();
                RequestInformationHelper.updateItem(ExhibitorProfileAboutCard.this.mContext, mData.itemId, true);
            }

            // An error leaves the flag and the views unchanged.
            @Override
            public void onError(ResponseException ex) {}
        });
    }
    
    private void cancelInformationRequest() {
        ServerApi.cancelInformationRequest(mData.itemId, new NetworkRequestProgressDialogCallback<List<Lead>>(mContext, R.string.cancelling_information_request_, R.string.request_cancelled) {
            @Override
            public void onResult(ApiResponse<List<Lead>> response) {
                // Mirrors the send path with the flag cleared, so updateViews restores the
                // clickable primary-color button.
                mData.hasRequestedInformation = false;
                updateViews();
                RequestInformationHelper.updateItem(ExhibitorProfileAboutCard.this.mContext, mData.itemId, true);
            }

            @Override
            public void onError(ResponseException ex) {}
        });
    }
    
    private void performViewOnMapsOperation() {
        if(mData != null) {
            Intent mapsIntent = new Intent(mContext, MapsActivity.class);
            // MapsActivity receives the exhibitor id under the extra key "ARGS".
            mapsIntent.putExtra("ARGS", mData.itemId);
            mContext.startActivity(mapsIntent);
        }
    }
    
    /*******************************************************************
     *                           Tracking Logic                        *
     *******************************************************************/
    
    private void trackCardImpression() {
        // Example: with a booth linked, information requests enabled and no booth staff, Display
        // becomes ["map", "requestInfo"]. CategoryDisplay then lists each category's categoryId in
        // list order.
        if(mData != null && !mHasBeenTracked) {
            mHasBeenTracked = true;
            
            List<String> displayStates = new ArrayList<>();
            if (mData.isLinkedToBooth()) {
                displayStates.add("map");
            }
            if (shouldShowRequestInfo()) {
                displayStates.add("requestInfo");
            }
            if (shouldShowRequestMeeting()) {
                displayStates.add("requestMeeting");
            }

            List<String> categoryIdList = new ArrayList<>();
            if (mData.categoryList != null) {
                for (ExhibitorDetailsViewModel.Category category : mData.categoryList) {
                    categoryIdList.add(category.categoryId);
                }
            }

            MetricBuilder.create().setMetricType("impression")
                    .setIdentifier("exhibitorAboutCard")
                    .addMetadata("Display", displayStates)
                    .addMetadata("ItemId", mData.itemId)
                    .addMetadata("CategoryDisplay", categoryIdList)
                    .track();
        }
    }
    
    /**
     * Type is one of the strings passed by the click handlers: "requestInfo", "requestMeeting" or
     * "map".
     */
    private void trackExhibitorProfileButtonAction(@NonNull String type) {
        if (mData != null) {
            MetricBuilder.create().setMetricType("action")
                    .setIdentifier("exhibitorProfileButton")
                    .addMetadata("ItemId", mData.itemId)
                    .addMetadata("Type", type).track();
        }
    }
}
