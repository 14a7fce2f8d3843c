/*
 * Reads an item's collateral list and asks the server to e-mail an exhibitor's collateral, either
 * all of it or one file. Ids pass through enc before they go into the relative paths given to the
 * base class.
 */
package me.welretor.api.impl;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.model.Collateral;

/**
 * The collateral (files) of exhibitors, and e-mailing it to the current user.
 */
public class CollateralService extends BaseService {

    /**
     * Gson TypeToken for List<Collateral>, since a plain class literal cannot carry the element
     * type.
     */
    private static final Type COLLATERAL = new TypeToken<List<Collateral>>() {}.getType();

    public CollateralService(ServiceProvider provider) {
        super(provider);
    }

    public void getCollateralByItemId(String itemId, EventDataNetworkRequestCallBack<List<Collateral>> callBack) {
        get("items/" + enc(itemId) + "/collateral", COLLATERAL, callBack);
    }

    /**
     * Sends a POST with no body and expects no value back (Void), so the callback only signals
     * success or failure.
     */
    public void sendAllCollateralEmail(String exhibitorUID, NetworkRequestCallBack<Void> callBack) {
        send(POST, "exhibitors/" + enc(exhibitorUID) + "/collateral/email", null, Void.class, callBack);
    }

    /**
     * Same as sendAllCollateralEmail, with the collateral id as one more path segment before
     * "/email".
     */
    public void sendCollateralEmailById(String exhibitorUID, String collateralId, NetworkRequestCallBack<Void> callBack) {
        send(POST, "exhibitors/" + enc(exhibitorUID) + "/collateral/" + enc(collateralId) + "/email", null, Void.class,
                callBack);
    }
}
