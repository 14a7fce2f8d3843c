/*
 * Exposes app services to a React-side SDK. It reads rows from the app's content provider and
 * turns each row into a JSON object. It also serializes the current user, event and event
 * configuration with Gson, checks and launches in-app routes, starts a data dump sync and returns
 * the stored access token. The content URI is built once in the constructor, and each local query
 * adds its table name to it as a query parameter.
 */
package me.welretor.external;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.WorkerThread;

import com.google.gson.Gson;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.model.v2.services.DataDumpFetcher;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.image.Utils;
import me.welretor.model.Admin;
import me.welretor.model.Configuration;
import me.welretor.model.Route;
import me.welretor.model.User;
import me.welretor.reactsdk.ReactSDK;
import me.welretor.reactsdk.ReactUtils;
import me.welretor.reactsdk.model.ReactCurrentEvent;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.util.DDLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of ReactSDK.
 */
public class ReactSDKImpl implements ReactSDK {

	/**
	 * Application context, used for the content resolver, the injector, stored state and starting
	 * activities.
	 */
	private Context mContext;

	/**
	 * These values match the Cursor.FIELD_TYPE_* constants that Cursor.getType returns, so
	 * getJsonObjectFromCursor can switch on them.
	 */
	private static final int NULL_TYPE = 0;
	private static final int INT_TYPE = 1;
	private static final int FLOAT_TYPE = 2;
	private static final int STRING_TYPE = 3;
	private static final int BLOB_TYPE = 4;
	private final Uri contentUri;

	private Gson mGson;

	@Inject
	ServiceInfo serviceInfo;

	public ReactSDKImpl(Context context) {
		// The application context must be a WelreTorApplication, otherwise the cast on the next
		// line throws ClassCastException.
		mContext = context.getApplicationContext();
		((WelreTorApplication) mContext).inject(this);
		mGson = Utils.createGsonParser();

		String contentAuthority = mContext.getResources().getString(R.string.provider_authority);
		contentUri = Uri.parse("content://" + contentAuthority).buildUpon().appendPath("react_query_local").build();
	}

	@Override
	public void triggerDataSync(final ReactUtils.DataSyncCallback syncCallback){
		// Only success and error of the dump fetch reach the caller's callback; progress reports
		// are not forwarded.
		DataDumpFetcher.fetchDump(new SyncStatusUpdaterFragment.OnFinishedCallback() {
			@Override
			public void onSuccess(Bundle resultData){
				syncCallback.onFinished();
			}

			@Override
			public void onError(Bundle resultData){
				syncCallback.onError();
			}

			@Override
			public void onRunning(){

			}
		});
	}

    @Override
    public boolean canOpenURL(String route) throws Exception {
        // A route counts as openable when RouteHelper resolves it to any type except ERROR;
        // anything the helper throws reaches the caller.
        return RouteHelper.getRouteModelFromRoute(route).getType() != Route.RouteType.ERROR;
    }

	@WorkerThread
	@Override
	public JSONArray queryLocal(String table, String[] projection, String whereSelection,
			String[] whereSelectionArgs, String sortColumn, int nOffset, int nLimit) throws Exception {
		Uri newUri = contentUri.buildUpon().appendQueryParameter("Table", table).build();

		// Paging is appended to the sort order argument: sortColumn name, nLimit 20 and nOffset 40
		// give the sort order name LIMIT 20 OFFSET 40.
		Cursor cursor = mContext.getContentResolver()
				.query(newUri,
						projection, whereSelection, whereSelectionArgs, sortColumn + " LIMIT " + nLimit + " OFFSET " + nOffset);

        JSONArray jsonArray;
        // A null cursor yields null rather than an empty array, so callers can tell a failed query
        // from zero rows.
        if(cursor == null){
            jsonArray = null;
        }else {
            jsonArray = new JSONArray();
            try {
                while(cursor.moveToNext()){
                    JSONObject jsonObject = getJsonObjectFromCursor(cursor);
                    jsonArray.put(jsonObject);
                }
            }finally {
                cursor.close();
            }
        }


		return jsonArray;
	}

	/**
	 * Builds one object per row, keyed by column name, with each value read according to the
	 * column's storage type.
	 */
	private JSONObject getJsonObjectFromCursor(Cursor cursor) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		int nCount = cursor.getColumnCount();
		String[] columns = cursor.getColumnNames();

		for (int nIndex = 0; nIndex < nCount; nIndex++) {
			int valueType = cursor.getType(nIndex);
			switch (valueType) {
				case NULL_TYPE:
					// Android's JSONObject.put with a null value removes the key, so NULL columns
					// are left out of the object instead of appearing as JSON null.
					jsonObject.put(columns[nIndex], null);
					break;
				case INT_TYPE:
					jsonObject.put(columns[nIndex], cursor.getLong(nIndex));
					break;
				case FLOAT_TYPE:
					// Real values are read with getFloat, so they are narrowed to float precision.
					jsonObject.put(columns[nIndex], cursor.getFloat(nIndex));
					break;
				case STRING_TYPE:
					jsonObject.put(columns[nIndex], cursor.getString(nIndex));
					break;
				case BLOB_TYPE:
					jsonObject.put(columns[nIndex], cursor.getBlob(nIndex));
					break;
			}
		}

		return jsonObject;
	}

	@Override
	public String requestAccessToken() {
		// A new credential store is created on every call, and the token comes from the
		// credentials it currently holds.
		IdentityCredentialStore identityCredentialStore = new SharedPrefIdentityCrendentialStore(mContext);
		DDLog.d("DD", "returning access token");
		return identityCredentialStore.get().getAccessToken();
	}

	@Override
	public void refreshAccessToken() throws Exception {

	}

    @Override
    public void openURL(String route) throws Exception {
        if(canOpenURL(route)) {
            Intent launchIntent = RouteHelper.getIntentFromRoute(route, mContext, null);
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK;
            // the launched screen is also kept out of recents. Routes that fail canOpenURL are
            // ignored without error.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            mContext.startActivity(launchIntent);
        }
    }

	@Override
	public JSONObject getCurrentUser() throws JSONException {
		User user = StateManager.getUser(mContext);
		// The User is wrapped in a WebUser and serialized with Gson, then parsed again so callers
		// receive a JSONObject.
		WebUser webUser = new WebUser(user);
		return new JSONObject(mGson.toJson(webUser, WebUser.class));
	}

	@Override
	public JSONObject getCurrentEvent() throws JSONException {
		Admin currentEvent = EventConfigManager.getInstance(mContext).getEventConfig();

        return new JSONObject(mGson.toJson(toReactCurrentEvent(currentEvent)));
    }

	/**
	 * Copies only the bundle id, id (as eventId), description, name and start and end dates from
	 * the event config.
	 */
	private ReactCurrentEvent toReactCurrentEvent(Admin admin) {
        ReactCurrentEvent currentEvent = new ReactCurrentEvent();
        currentEvent.setBundleId(admin.getBundleId());
        currentEvent.setEventId(admin.getId());
        currentEvent.setDescription(admin.getDescription());
        currentEvent.setName(admin.getName());
        currentEvent.setStartDate(admin.getStartDate());
        currentEvent.setEndDate(admin.getEndDate());
        return currentEvent;
	}

	@Override
	public String getApiRootUrl() {
		return serviceInfo.getApiV2Url();
	}

	@Override
	public String getConfigSetting() {
		// Returns the configuration as a Gson JSON string, unlike getCurrentUser and
		// getCurrentEvent, which return JSONObjects.
		Admin admin = EventConfigManager.getInstance(mContext).getEventConfig();
		Configuration config = admin.getConfiguration();
		return mGson.toJson(config);
	}

	@Override
	public String getPrimaryColor() {
		return StateManager.getPrimaryColor(mContext);
	}
}
