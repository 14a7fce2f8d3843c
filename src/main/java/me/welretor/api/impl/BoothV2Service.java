/*
 * Fetches the venue map's booths by passing the relative path "booths" and a list type to the base
 * class's get; the answer comes back through an event-data callback.
 */
package me.welretor.api.impl;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.model.Booth;

/**
 * The booths of the venue map.
 */
public class BoothV2Service extends BaseService {

    /**
     * A class literal cannot express List<Booth>, so Gson's TypeToken captures the full generic
     * type the answer is parsed into.
     */
    private static final Type BOOTHS = new TypeToken<List<Booth>>() {}.getType();

    public BoothV2Service(ServiceProvider provider) {
        super(provider);
    }

    public void getBooths(EventDataNetworkRequestCallBack<List<Booth>> callBack) {
        get("booths", BOOTHS, callBack);
    }
}
