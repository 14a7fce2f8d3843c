package me.welretor.util;

import android.content.Context;

/**
 * SharedPreferences helpers.
 */
public class SharedPreferenceUtils {

    /** Clears the named preferences file. */
    public static void deleteSharedPreference(Context context, String name) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
