/*
 * Keeps the credentials as one Gson-written JSON string under a single key of a private
 * preferences file and reads them back into IdentityCredentials.
 */
package me.welretor.api.network.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the Identity Service token in SharedPreferences.
 */
public class SharedPrefIdentityCrendentialStore extends IdentityCredentialStore {

    private static final String PREFS_NAME = "IdentityCredentials";
    private static final String CREDENTIALS = "credentials";

    private final SharedPreferences mPrefs;
    private final Gson mGson = new Gson();

    public SharedPrefIdentityCrendentialStore(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public IdentityCredentials get() {
        String json = mPrefs.getString(CREDENTIALS, null);
        // With no saved entry it returns new, empty credentials instead of null, as the base class
        // requires.
        return json == null ? new IdentityCredentials() : mGson.fromJson(json, IdentityCredentials.class);
    }

    @Override
    public void save(IdentityCredentials credentials) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a get() right after save() sees the new token.
        mPrefs.edit().putString(CREDENTIALS, mGson.toJson(credentials)).apply();
    }

    @Override
    public void clear() {
        mPrefs.edit().remove(CREDENTIALS).apply();
    }
}
