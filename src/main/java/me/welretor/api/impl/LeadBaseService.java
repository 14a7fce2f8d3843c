/*
 * Reads, creates and updates exhibitor leads, and sends or cancels an attendee's information
 * request for an item. Each write expects the server to answer with a list of leads. For
 * information requests, the callback is wrapped so the answer replaces the current user's rows in
 * the local lead table before the caller sees it.
 */
package me.welretor.api.impl;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.db.dao.LeadDAO;
import me.welretor.db.tables.LeadsTable;
import me.welretor.model.Lead;
import me.welretor.util.DDLog;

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
        // createLead and updateLead hit the same "leads" path; only the method differs, POST to
        // create and PUT to update.
        send(POST, "leads", lead, LEADS, callBack);
    }

    public void updateLead(Lead lead, NetworkRequestCallBack<List<Lead>> callBack) {
        send(PUT, "leads", lead, LEADS, callBack);
    }

    public void sendInformationRequest(String itemId, String notes, NetworkRequestCallBack<List<Lead>> callBack) {
        // The notes travel in the JSON body under "notes". Cancelling uses the same path with
        // DELETE and no body.
        send(POST, "items/" + enc(itemId) + "/informationrequests", body("notes", notes), LEADS, keepInformationRequests(callBack));
    }

    public void cancelInformationRequest(String itemId, NetworkRequestCallBack<List<Lead>> callBack) {
        send(DELETE, "items/" + enc(itemId) + "/informationrequests", null, LEADS, keepInformationRequests(callBack));
    }

    /** The server answers the user's information requests: they replace the user's own leads in the lead table, then the answer goes on. */
    private NetworkRequestCallBack<List<Lead>> keepInformationRequests(final NetworkRequestCallBack<List<Lead>> callBack) {
        // Only a successful answer touches the lead table; on error it is left as it was and the
        // error is passed on.
        return new NetworkRequestCallBack<List<Lead>>() {
            @Override
            public void onResponse(ApiResponse<List<Lead>> response) {
                Context context = WelreTorApplication.getInstance();
                // Deletes every lead row whose user id matches the current user before caching the
                // answer. This makes the answer replace the old rows instead of adding to them.
                context.getContentResolver().delete(LeadsTable.CONTENT_URI, LeadsTable.USER_ID + " = ?",
                        new String[]{String.valueOf(StateManager.getUserId(context))});
                // A caching failure is only logged, so the caller is still told about the
                // response. The rows deleted above stay deleted in that case.
                try {
                    new LeadDAO().cacheAll(context, response.getValue());
                } catch (Exception e) {
                    DDLog.e(DDLog.DEFAULT_TAG, "Could not store the information requests", e);
                }
                callBack.onResponse(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onErrorResponse(error);
            }

            // Empty because onResponse does all the work itself.
            @Override
            protected void handleResponse(ApiResponse<List<Lead>> response) {
            }
        };
    }
}
