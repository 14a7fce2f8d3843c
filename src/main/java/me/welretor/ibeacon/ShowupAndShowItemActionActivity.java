/*
 * Acts as a screen with no layout of its own. It reads the item id from its intent, sends a showup
 * request for that item, opens the item's details and finishes straight away, all in onCreate. The
 * request's answer is cached by the callback, which may run after this activity has finished.
 */
package me.welretor.ibeacon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.Collections;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.db.dao.ShowUpDAO;
import me.welretor.model.Showup;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.util.DDLog;

/**
 * Checks the user in at the item in ARGS (a showup, from a beacon's or a push's route) and shows the item.
 */
public class ShowupAndShowItemActionActivity extends FragmentActivity {

    /**
     * Stores the item id under BaseFragment.ARGS, the same key onCreate reads it back from.
     */
    public static Intent createIntent(Context context, String itemId) {
        return new Intent(context, ShowupAndShowItemActionActivity.class).putExtra(BaseFragment.ARGS, itemId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback holds the application context because that context stays valid after
        // finish() below.
        final Context context = getApplicationContext();
        String itemId = getIntent().getStringExtra(BaseFragment.ARGS);
        ServerApi.createShowup(itemId, new NetworkRequestCallBack<Showup>() {
            @Override
            protected void handleResponse(ApiResponse<Showup> response) {
                try {
                    // Caches the single showup that was returned. Any exception is logged and does
                    // not leave the callback.
                    new ShowUpDAO().cacheAll(context, Collections.singletonList(response.getValue()));
                } catch (Exception e) {
                    DDLog.e(DDLog.DEFAULT_TAG, "Could not store the showup", e);
                }
            }
        });
        // The details screen opens whatever the showup request's outcome. Finishing keeps this
        // empty activity out of the back stack.
        startActivity(ItemDetailsFragmentActivity.createItemDetailsIntent(itemId, this));
        finish();
    }
}
