package me.welretor.api.impl;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.model.Lead;

/**
 * Leads of exhibitors and the information requests of attendees.
 */
public class LeadBaseService extends BaseService {

    private static final Type LEADS = new TypeToken<List<Lead>>() {}.getType();

    public LeadBaseService(ServiceProvider provider) {
        super(provider);
    }

    public void getAllLeads(EventDataNetworkRequestCallBack<List<Lead>> callBack) {
        get("leads", LEADS, callBack);
    }

    public void createLead(Lead lead, NetworkRequestCallBack<List<Lead>> callBack) {
        send(POST, "leads", lead, LEADS, callBack);
    }

    public void updateLead(Lead lead, NetworkRequestCallBack<List<Lead>> callBack) {
        send(PUT, "leads", lead, LEADS, callBack);
    }

    public void sendInformationRequest(String itemId, String notes, NetworkRequestCallBack<List<Lead>> callBack) {
        send(POST, "items/" + enc(itemId) + "/informationrequests", body("notes", notes), LEADS, callBack);
    }

    public void cancelInformationRequest(String itemId, NetworkRequestCallBack<List<Lead>> callBack) {
        send(DELETE, "items/" + enc(itemId) + "/informationrequests", null, LEADS, callBack);
    }
}
