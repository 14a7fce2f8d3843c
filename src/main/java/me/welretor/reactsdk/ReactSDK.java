package me.welretor.reactsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app offers to a plugin (a React Native bundle): the user, the event, access tokens, colours,
 * queries of the local database, routes and data sync.
 */
public interface ReactSDK {

    JSONObject getCurrentUser() throws JSONException;

    JSONObject getCurrentEvent() throws JSONException;

    String getApiRootUrl();

    String requestAccessToken();

    void refreshAccessToken() throws Exception;

    String getConfigSetting();

    String getPrimaryColor();

    boolean canOpenURL(String url) throws Exception;

    void openURL(String url) throws Exception;

    JSONArray queryLocal(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder,
                         int offset, int limit) throws Exception;

    void triggerDataSync(ReactUtils.DataSyncCallback syncCallback);
}
