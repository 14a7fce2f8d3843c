/*
 * Loads targeted offers in the background and pairs each with the exhibitor item it names.
 * loadInBackground first requests the offer list from the server and then reads all offers from
 * the local DAO. It looks up the exhibitor items they reference through the content resolver and
 * requests any item not found locally from the server. onStartLoading registers a content observer
 * on the offer and item URIs, so a change under either forces a new load. The cached list is
 * handed out on each start and cleared by onReset, and item ids requested from the network are
 * remembered in a static set shared by all instances.
 */
package me.welretor.ui.targetedoffers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.welretor.api.ServerApi;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.db.dao.TargetedOfferDAO;
import me.welretor.db.spec.TargetedOffer;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.Item;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class TargetedOfferLoader extends AsyncTaskLoader<List<TargetedOfferViewModel>> {

    private List<TargetedOfferViewModel> mTargetedOfferViewModelList;
    /**
     * Static and concurrent so every loader instance shares it and the result callbacks can remove
     * ids. An id stays in the set after a request unless that request reports an error, so each
     * exhibitor item is requested at most once at a time per process.
     */
    private static Set<String> mExhibitorItemsNetworkFetched = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Set only after a finished result, so each load on this instance asks the server again until
     * one request succeeds.
     */
    private boolean mIsOfferListFetched = false;
    private Context mContext;
    private Loader<List<TargetedOfferViewModel>>.ForceLoadContentObserver mObserver;

    public TargetedOfferLoader(final Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public List<TargetedOfferViewModel> loadInBackground() {

        ContentResolver cr = mContext.getContentResolver();
        Set<String> itemIdsToFetch = new HashSet<>();
        mTargetedOfferViewModelList = new ArrayList<>();

        fetchOfferListFromNetwork();

        TargetedOfferDAO toDAO = new TargetedOfferDAO();
        List<TargetedOffer> targetedOfferList = toDAO.getAllTargetedOffersAsList();

        // Offers missing either the offer id or the exhibitor id are not looked up; they still
        // produce a view model in the loop below, just without exhibitor details.
        for (TargetedOffer to : targetedOfferList) {
            if (StringUtils.isNotEmpty(to.getOfferID()) && StringUtils.isNotEmpty(to.getExhibitorItemID())) {
                itemIdsToFetch.add(to.getExhibitorItemID());
            }
        }

        Map<String, Item> exhibitorItemMap = new HashMap<>();

        if (!itemIdsToFetch.isEmpty()) {
            exhibitorItemMap = getOfferingExhibitorItemDetails(itemIdsToFetch, cr);
        }

        // Only ids absent from the local result are requested; for ids {A, B, C} with A and C
        // found, the network request covers only B.
        Set<String> itemIdsRequiredToFetchFromNetwork = new HashSet<>(itemIdsToFetch);
        for (String id : itemIdsToFetch) {
            if (exhibitorItemMap.containsKey(id)) {
                itemIdsRequiredToFetchFromNetwork.remove(id);
            }
        }

        fetchExhibitorItemsFromNetwork(itemIdsRequiredToFetchFromNetwork);

        // Keeps the DAO's order and makes one view model per offer, attaching the item when the
        // local lookup found it.
        for (TargetedOffer to : targetedOfferList) {
            TargetedOfferViewModel toViewModel = new TargetedOfferViewModel(to);
            String exhibitorItemID = to.getExhibitorItemID();
            Item item = exhibitorItemMap.get(exhibitorItemID);
            if (item != null) {
                toViewModel.setExhibitorDetails(item);
            }
            mTargetedOfferViewModelList.add(toViewModel);
        }

        return mTargetedOfferViewModelList;
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        // Cancels an in-flight background load when the loader stops.
        cancelLoad();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        if (mTargetedOfferViewModelList != null) {
            // Deliver any previously loaded data immediately
            deliverResult(mTargetedOfferViewModelList);
        }

        if (mObserver == null) {
            mObserver = new ForceLoadContentObserver();
        }

        // Registered on each start with notifyForDescendants true, so changes anywhere under
        // either URI mark the content changed or force a reload.
        getContext().getContentResolver().registerContentObserver(TargetedOffer.CONTENT_URI,
                true, mObserver);

        getContext().getContentResolver().registerContentObserver(ItemTable.CONTENT_URI,
                true, mObserver);

        // Reloads when a change arrived while stopped or when nothing has been loaded yet;
        // otherwise the cached list delivered above is reused.
        if (takeContentChanged() || mTargetedOfferViewModelList == null) {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();

        // Dropping the cache makes the next start run a full load.
        mTargetedOfferViewModelList = null;

        if (mObserver != null) {
            // Unregister for content change events
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    @Override
    public void deliverResult(List<TargetedOfferViewModel> data) {
        super.deliverResult(data);

        // Keep the existing data once the loader has been reset
        if (isReset() && mTargetedOfferViewModelList != null) {
            return;
        }

        // Cached so onStartLoading can hand the same list out again without reloading.
        mTargetedOfferViewModelList = data;

        if (isStarted()) {
            super.deliverResult(mTargetedOfferViewModelList);
        }
    }

    private Map<String, Item> getOfferingExhibitorItemDetails(Set<String> itemIdsToFetch, ContentResolver cr) {
        Map<String, Item> cursorDetailMap = new HashMap<>();
        List<String> itemIds = new ArrayList<>(itemIdsToFetch);

        Uri itemsUri = ItemTable.buildItemListUri(itemIds);

        // Projection columns are read by position: 0 is the id, 1 the company stored as the item
        // name, 2 the avatar URL and 3 the booth identifier.
        Cursor itemsCursor = cr.query(itemsUri, TargetedOfferViewModel.TargetedOfferItemColumn.PROJECTION, null, null, null);

        try {
            while (itemsCursor.moveToNext()) {
                Item item = new Item();
                String id = itemsCursor.getString(0);
                String avatarUrl = itemsCursor.getString(2);
                String company = itemsCursor.getString(1);
                String boothIdentifier = itemsCursor.getString(3);

                item.setId(id);
                item.setImageUrl(avatarUrl);
                item.setName(company);
                item.setBoothIdentifier(boothIdentifier);

                cursorDetailMap.put(id, item);
            }

        } catch (Exception e) {
            // Any failure while reading is logged, and the items read so far are still returned.
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        } finally {
            if (itemsCursor != null)
                itemsCursor.close();
        }

        return cursorDetailMap;
    }

    private void fetchExhibitorItemsFromNetwork(Set<String> itemIdsToFetch) {

        for (final String id : itemIdsToFetch) {
            // Skips ids already requested and not yet failed, whether by this loader or another
            // instance.
            if (!mExhibitorItemsNetworkFetched.contains(id)) {
                mExhibitorItemsNetworkFetched.add(id);
                ServerApi.getItemById(id, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Allow a retry when the request failed
                        if (resultCode == EventDataNetworkRequestCallBack.STATUS_ERROR) {
                            mExhibitorItemsNetworkFetched.remove(id);
                        }
                    }
                });
            }
        }

    }

    private void fetchOfferListFromNetwork() {
        if (!mIsOfferListFetched) {
            ServerApi.getAllTargetedOffers(new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == EventDataNetworkRequestCallBack.STATUS_FINISHED) {
                        mIsOfferListFetched = true;
                    }
                }
            });
        }
    }
}
