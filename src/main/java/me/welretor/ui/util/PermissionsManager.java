package me.welretor.ui.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.welretor.R;

/**
 * Asks for runtime permissions on a fragment's behalf. The fragment's onRequestPermissionsResult gets the answer.
 */
public class PermissionsManager {

    public interface PermissionGrantedCallback {
        /** The permissions are granted (they were already). */
        void takeAction(int requestCode);

        /** The user declined to be asked. */
        void takeCancelAction(int requestCode);
    }

    /**
     * @param permissionNames each permission asked for, with the name shown to the user
     * @param rationale why the app needs them, shown before asking again a user who declined once
     */
    public static void askMultiplePermissions(Map<String, String> permissionNames, final Fragment fragment,
                                              final int requestCode, final PermissionGrantedCallback callback,
                                              Activity activity, String rationale) {
        final List<String> missing = new ArrayList<>();
        List<String> names = new ArrayList<>();
        boolean showRationale = false;
        for (Map.Entry<String, String> permission : permissionNames.entrySet()) {
            if (ContextCompat.checkSelfPermission(activity, permission.getKey()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission.getKey());
                names.add(permission.getValue());
                showRationale |= fragment.shouldShowRequestPermissionRationale(permission.getKey());
            }
        }
        if (missing.isEmpty()) {
            callback.takeAction(requestCode);
        } else if (showRationale) {
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.permission_required, rationale, TextUtils.join(", ", names)))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fragment.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.takeCancelAction(requestCode);
                        }
                    })
                    .show();
        } else {
            fragment.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
        }
    }
}
