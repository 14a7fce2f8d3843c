/*
 * Shows up to five upcoming sessions as a horizontal card row and reports impression metrics for
 * them. setup tags each item with an algorithm id from the map given earlier through
 * setItemAlgorithmMap, keeps only items whose start is not in the past, hands them to setData and
 * sends one grouped impression. While the card is attached to a window it listens for changes in
 * the visible horizontal items and sends a separate impression for each visible position. Both
 * kinds of metric carry the header UUID created in setup, so setItemAlgorithmMap must be called
 * before setup for the ids to be applied.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.image.Utils;
import me.welretor.model.Item;
import me.welretor.ui.agenda.AgendaCursorAdapter;
import me.welretor.ui.agenda.AgendaViewModel;
import me.welretor.util.DateUtils;

public class SessionRecommendationCard extends AgendaCardView implements ListCardView.VisibleHorizontalItemsListener {
    public static final int MAX_RECOMMENDATION = 5;
    public static final int MIN_RECOMMENDATION = 3;

    /**
     * Maps item id to algorithm id. setItemAlgorithmMap stores the caller's map reference as is.
     */
    Map<String, Integer> mItemAlgorithmMap = new HashMap<>();

    private List<Item> mSessions = new ArrayList<>();
    private List<String> mSessionIds = new ArrayList<>();
    private String mUUID;
    /**
     * Positions visible at the previous scroll callback; compared with the new set so an unchanged
     * view does not send impressions again.
     */
    private Set<Integer> previouslyTrackedItems = new HashSet<>();

    public SessionRecommendationCard(Context context) {
        this(context, null);
    }

    public SessionRecommendationCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SessionRecommendationCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemAlgorithmMap(Map<String, Integer> map) {
        mItemAlgorithmMap = map;
    }

    public List<Item> getSessions() {
        return mSessions;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while attached and removed on detach, so scroll
        // callbacks stop once the card leaves the window.
        addVisibleHorizontalItemsListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeVisibleHorizontalItemsListener();
    }

    @Override
    public View createRowView(Item item, int position) {
        // Every row is built through the agenda adapter's static helpers and gets the same fixed
        // width and height from dimension resources, whatever its position.
        View view = AgendaCursorAdapter.newView(mContext, null);
        AgendaCursorAdapter.bindView(mContext, view, item, true);
        view.setLayoutParams(new FrameLayout.LayoutParams((int)mContext.getResources().getDimension(R.dimen.agenda_list_simple_card_width),
                (int)mContext.getResources().getDimension(R.dimen.agenda_list_simple_card_height)));
        return view;
    }

    public void setup(@NonNull List<AgendaViewModel> agendaViewModels, String fromViewLocation) {
        // A fresh UUID for each setup call links the grouped impression and later per-item
        // impressions to this particular batch.
        mUUID = Utils.generateUUID();
        mSessions = new ArrayList<>();
        mSessionIds = new ArrayList<>();
        int addedCount = 0;

        for (AgendaViewModel session : agendaViewModels) {
            final Item item = session.getItem();
            // Set the algorithm and header ids for tracking
            if (!(mItemAlgorithmMap.isEmpty()) && mItemAlgorithmMap.containsKey(item.getId())) {
                item.setAlgorithmId(mItemAlgorithmMap.get(item.getId()));
                item.setHeaderId(mUUID);
            }

            if (!DateUtils.isInPast(item.getStartDate())) {
                mSessions.add(item);
                mSessionIds.add(item.getId());
                addedCount++;
            }

            // Example: with eight view models whose first two have already started, items three to
            // seven are added and the loop stops after the seventh; the eighth is never visited.
            if (addedCount >= MAX_RECOMMENDATION) {
                // At n sessions break out of loop.
                break;
            }
        }

        setData(mSessions, fromViewLocation);
        trackAllItemsCardImpression(mSessions);
    }

    @Override
    public void onHorizontalScroll(@NonNull Set<Integer> visibleItems) {
        // When the set of visible items changes, track each visible item
        // with its own impression
        if (!visibleItems.equals(previouslyTrackedItems)) {
            for (final int position : visibleItems) {
                // The visible position indexes mSessions directly, relying on the row order
                // matching the list passed to setData.
                Item item = mSessions.get(position);
                trackIndividualItemCardImpression(item);
            }
        }
        previouslyTrackedItems = visibleItems;
    }

    private void trackAllItemsCardImpression(List<Item> items) {
        // Track total impression for the group of sessions recommended.
        List<TrackerHelper.TrackedSessionRecommendation> sessionRecommendations = new ArrayList<>();
        for (final Item item : items) {
            TrackerHelper.TrackedSessionRecommendation
                    trackedSessionRecommendation = new TrackerHelper.TrackedSessionRecommendation(item.getId(), item.getAlgorithmId());
            sessionRecommendations.add(trackedSessionRecommendation);
        }

        // When every session was in the past the list is empty and no header impression is sent.
        if (sessionRecommendations.size() > 0) {
            MetricBuilder.create()
                    .setMetricType("impression")
                    .setIdentifier("sessionRecommendationHeader")
                    .addMetadata("HeaderId", mUUID)
                    .addMetadata("RecommendationObjects", sessionRecommendations)
                    .track();
        }
    }

    /**
     * Sends one card impression with the item id and algorithm id, under the current header UUID.
     */
    private void trackIndividualItemCardImpression(Item item) {
        //Track only a single session recommendation impression

        MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("sessionRecommendationCard")
                .addMetadata("HeaderId", mUUID)
                .addMetadata("ItemId", item.getId())
                .addMetadata("AlgorithmId", item.getAlgorithmId())
                .track();
    }
}
