/*
 * Shows a card of session rows, built by AgendaCursorAdapter's static view code, and opens a
 * tapped session after logging a metric. setSessions sets the title, caps the list when a footer
 * is wanted, and passes the list to ListCardView.setData. setData calls createRowView for each row
 * and routes taps to onRowClicked.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.Item;
import me.welretor.ui.agenda.AgendaCursorAdapter;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/**
 * A card listing sessions; a tap opens the session.
 */
public class AgendaCardView extends ListCardView<Item> {

    public static final int MAX_ROWS = 3;

    /**
     * Sent with the tap metric as AssociatedViewItemId when it is not null.
     */
    private String mParentId;

    public AgendaCardView(Context context) {
        this(context, null);
    }

    public AgendaCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgendaCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the micro-sessions of parentId, the first {@link #MAX_ROWS} of them when a "view all" footer is added.
     */
    public void setSessions(List<Item> sessions, String parentId, String fromViewLocation, boolean addFooter) {
        mParentId = parentId;
        setTitle(mContext.getString(R.string.sessions));
        // Example: 5 sessions with addFooter give the first 3; without addFooter all 5 show and
        // the footer is hidden. With addFooter the footer's visibility is left as it was.
        setData(addFooter && sessions.size() > MAX_ROWS ? sessions.subList(0, MAX_ROWS) : sessions, fromViewLocation);
        if (!addFooter) {
            hideFooter();
        }
    }

    @Override
    public View createRowView(Item item, int position) {
        // This card is passed as the parent for inflation, and the adapter then fills the row from
        // the Item.
        View view = AgendaCursorAdapter.newView(mContext, this);
        AgendaCursorAdapter.bindView(mContext, view, item, true);
        return view;
    }

    @Override
    protected void onRowClicked(Item item, int position) {
        MetricBuilder builder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("itemButton")
                .addMetadata("ItemId", item.getId())
                .addMetadata("Index", position)
                .addMetadata("View", mFromViewLocation);
        if (mParentId != null) {
            builder.addMetadata("AssociatedViewItemId", mParentId);
        }
        // AlgorithmId is left out of the metric when the value is -1.
        if (item.getAlgorithmId() != -1) {
            builder.addMetadata("AlgorithmId", item.getAlgorithmId());
        }
        builder.track();
        mContext.startActivity(ItemDetailsFragmentActivity.createItemDetailsIntent(item.getId(), mContext));
    }
}
