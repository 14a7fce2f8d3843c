/*
 * Lists targeted offers fed by a loader and redeems an offer when the user taps it. onCreate
 * builds the adapter and wires the list's click handler, then starts loader 0. onLoadFinished
 * replaces the adapter's rows and swaps the loading spinner for the empty-list text. A tap on an
 * offer not yet redeemed calls redeem. On success, redeem fetches all offers again; on a server
 * error or no network, it shows a toast.
 */
package me.welretor.ui.targetedoffers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.db.spec.TargetedOffer;

/**
 * The targeted offers of the exhibitors; a tap redeems an offer not redeemed yet.
 */
public class TargetedOfferListFragmentActivity extends BaseFragmentActivity
        implements LoaderManager.LoaderCallbacks<List<TargetedOfferViewModel>> {

    /**
     * Created in onCreate before the loader starts, so onLoadFinished and the click listener
     * always find it set.
     */
    private ArrayAdapter<TargetedOfferViewModel> mAdapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, TargetedOfferListFragmentActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_list_fragment);
        setTitle(R.string.targeted_offers);
        ((TextView) findViewById(R.id.empty_list_textview)).setText(R.string.no_targeted_offers);
        // getView is overridden so each row fills two text views from the model; the default
        // ArrayAdapter would show the model's toString in a single TextView.
        mAdapter = new ArrayAdapter<TargetedOfferViewModel>(this, R.layout.item_list_row) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as is; only its two texts are set again below.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_list_row, parent, false);
                TargetedOfferViewModel model = getItem(position);
                TargetedOffer offer = model.getTargetedOffer();
                // When no exhibitor is set, the name is null and the row shows the offer title
                // alone; otherwise the title and the name both go into the targeted_offer_title
                // format.
                String exhibitor = model.getExhibitor() != null ? model.getExhibitor().getName() : null;
                ((TextView) view.findViewById(R.id.item_list_row_name)).setText(exhibitor != null
                        ? getString(R.string.targeted_offer_title, offer.getTitle(), exhibitor) : offer.getTitle());
                ((TextView) view.findViewById(R.id.item_list_row_details)).setText(offer.isRedeemed()
                        ? getString(R.string.offer_redeemed) : offer.getDescription());
                return view;
            }
        };
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redeemed offers ignore taps, so the same redemption is not sent twice from this
                // screen.
                TargetedOffer offer = mAdapter.getItem(position).getTargetedOffer();
                if (!offer.isRedeemed()) {
                    redeem(offer);
                }
            }
        });
        // Loader id 0 is this screen's only loader; initLoader keeps an existing one across
        // re-creation and hands back its last result.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    private void redeem(TargetedOffer offer) {
        // The offer id and the exhibitor item id together identify the offer on the server.
        ServerApi.redeemTargetedOffer(offer.getOfferID(), offer.getExhibitorItemID(), null, new NetworkRequestCallBack<Boolean>() {
            @Override
            protected void handleResponse(ApiResponse<Boolean> response) {
                // The offers are fetched again: the stored one then reads as redeemed and the loader reloads
                ServerApi.getAllTargetedOffers(null);
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                // The base handling runs first, then the user sees a generic message.
                super.handleServerError(exception);
                Toast.makeText(TargetedOfferListFragmentActivity.this, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void handleNoNetwork(ResponseException exception) {
                // Losing the network is reported the same way as a server error, with the same
                // single toast.
                handleServerError(exception);
            }
        });
    }

    @Override
    public Loader<List<TargetedOfferViewModel>> onCreateLoader(int id, Bundle args) {
        // id and args are ignored because only loader 0 is ever started.
        return new TargetedOfferLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<TargetedOfferViewModel>> loader, List<TargetedOfferViewModel> data) {
        // Clearing before adding replaces the rows instead of appending a second copy after each
        // reload.
        mAdapter.clear();
        mAdapter.addAll(data);
        findViewById(R.id.loading_spinner).setVisibility(View.GONE);
        // The empty-list text is shown only once a load has finished, so it does not claim there
        // are no offers while the spinner is still up.
        findViewById(R.id.empty_list_textview).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<List<TargetedOfferViewModel>> loader) {
        // The adapter drops the rows of a loader that no longer exists.
        mAdapter.clear();
    }
}
