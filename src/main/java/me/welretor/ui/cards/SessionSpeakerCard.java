/*
 * Shows a session's speakers in a list card of at most AgendaCardView.MAX_ROWS rows, each with a
 * photo, a name and an optional title and company line. When there are more speakers, the footer
 * records a metric and opens SpeakerListFragmentActivity with the ids of all of them. setup stores
 * the session id that row taps send in their metric before opening the speaker's details.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.User;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.speaker.SpeakerListFragmentActivity;
import me.welretor.ui.speaker.details.SpeakerViewModel;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * The speakers of a session: the first three, and "view all" for the rest.
 */
public class SessionSpeakerCard extends ListCardView<User> {

    /**
     * Set in setup, then read by onRowClicked as the AssociatedViewItemId metadata.
     */
    private String mSessionId;

    public SessionSpeakerCard(Context context) {
        this(context, null);
    }

    public SessionSpeakerCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SessionSpeakerCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(final List<User> speakers, String fromViewLocation, String listId, final String sessionId) {
        mSessionId = sessionId;
        setTitle(mContext.getString(R.string.speakers));
        // Strict: exactly MAX_ROWS speakers show no footer, and MAX_ROWS + 1 speakers cut the rows
        // to MAX_ROWS.
        boolean hasMore = speakers.size() > AgendaCardView.MAX_ROWS;
        setData(hasMore ? speakers.subList(0, AgendaCardView.MAX_ROWS) : speakers, fromViewLocation);
        if (hasMore) {
            setFooterText(String.format(mContext.getString(R.string.view_items), speakers.size(), mContext.getString(R.string.speakers)));
            setViewAllIntentOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks the full speakers list rather than the shown sublist, so the list
                    // screen gets every id. The list is built again on each tap.
                    ArrayList<String> ids = new ArrayList<>();
                    for (User speaker : speakers) {
                        ids.add(speaker.getId());
                    }
                    MetricBuilder.create()
                            .setMetricType("action")
                            .setIdentifier("sessionDetailButton")
                            .addMetadata("Type", "speakerCardViewAll")
                            .addMetadata("ItemId", sessionId)
                            .track();
                    mContext.startActivity(SpeakerListFragmentActivity.createIntent(mContext, ids, sessionId,
                            mContext.getString(R.string.speakers)));
                }
            });
            showFooter();
        } else {
            hideFooter();
        }
    }

    @Override
    public View createRowView(User speaker, int position) {
        View row = LayoutInflater.from(mContext).inflate(R.layout.card_person_row, this, false);
        ((CircularPersonView) row.findViewById(R.id.card_person_image)).setGenericData(speaker.getImageUrl(), speaker.getUserName());
        ((TextView) row.findViewById(R.id.card_person_name)).setText(speaker.getUserName());
        TextView details = (TextView) row.findViewById(R.id.card_person_details);
        // The details line shows when either the title or the company is non-blank. With both
        // blank it is set to GONE, which is enough because each row is freshly inflated.
        if (StringUtils.isNotBlank(speaker.getTitle()) || StringUtils.isNotBlank(speaker.getCompany())) {
            details.setText(SpeakerViewModel.createSpeakerTitleText(speaker.getTitle(), speaker.getCompany()));
        } else {
            details.setVisibility(GONE);
        }
        return row;
    }

    @Override
    protected void onRowClicked(User speaker, int position) {
        // Index is the position among the shown rows, and View is the location passed to setData.
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("itemButton")
                .addMetadata("ItemId", speaker.getId())
                .addMetadata("AssociatedViewItemId", mSessionId)
                .addMetadata("Index", position)
                .addMetadata("View", mFromViewLocation)
                .track();
        // Opens the details by the speaker's id alone, using none of the other loaded fields.
        mContext.startActivity(ItemDetailsFragmentActivity.createItemDetailsIntent(speaker.getId(), mContext));
    }
}
