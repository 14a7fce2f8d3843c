/*
 * Wraps the targeted-offer endpoints of the v2 API on top of BaseService. It has two calls: a GET
 * of the whole offer list, read through the OFFERS list type, and a POST that redeems one offer.
 */
package me.welretor.api.impl;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.model.TargetedOffer;

/**
 * Targeted offers of exhibitors and redeeming them.
 */
public class TargetedOfferService extends BaseService {

    /**
     * The TypeToken keeps the generic element type at runtime, which List.class would lose, so
     * Gson builds TargetedOffer objects rather than maps.
     */
    private static final Type OFFERS = new TypeToken<List<TargetedOffer>>() {}.getType();

    public TargetedOfferService(ServiceProvider provider) {
        super(provider);
    }

    public void getAllTargetedOffers(EventDataNetworkRequestCallBack<List<TargetedOffer>> callBack) {
        get("targetedoffers", OFFERS, callBack);
    }

    public void redeemTargetedOffer(String offerId, String exhibitorId, String collateralId,
                                    NetworkRequestCallBack<Boolean> callBack) {
        // The offer id is URL-encoded into the path, while the exhibitor and collateral ids travel
        // as fields of a body map.
        send(POST, "targetedoffers/" + enc(offerId) + "/redeem",
                body("exhibitorId", exhibitorId, "collateralId", collateralId), Boolean.class, callBack);
    }
}
