/*
 * Gathers the device owner's own contact card into at most one SigninAccount and hands the list to
 * the listener. getUserAccounts reads at once when READ_CONTACTS is already held; otherwise it
 * asks the activity for it. The permission answer comes back as a
 * PermissionsManager.PermissionGrantedCallback: takeAction reads the profile's data rows and then
 * its photo, and takeCancelAction answers an empty list, so the listener hears back either way.
 */
package me.welretor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import me.welretor.ui.util.PermissionsManager;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Finds what the device knows about its owner (the owner's own contact card: names, title, company, picture),
 * once READ_CONTACTS is granted (request code 125, answered through takeAction / takeCancelAction).
 */
public class SigninAccountHelper implements PermissionsManager.PermissionGrantedCallback {

    /**
     * takeAction and takeCancelAction ignore the code they get, so this constant only tags the
     * permission request.
     */
    public static final int REQUEST_CODE_READ_CONTACTS = 125;

    public interface SigninAccountsListListener {
        void onAccountsRetrieved(List<SigninAccount> signinAccounts);
    }

    private final Context mContext;
    private final Activity mActivity;
    private final SigninAccountsListListener mListener;

    public SigninAccountHelper(Context context, Activity activity, SigninAccountsListListener listener) {
        mContext = context;
        mActivity = activity;
        mListener = listener;
    }

    /**
     * When the permission is missing, the listener hears nothing until the permission answer calls
     * takeAction or takeCancelAction.
     */
    public void getUserAccounts() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            takeAction(REQUEST_CODE_READ_CONTACTS);
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_READ_CONTACTS);
        }
    }

    @Override
    public void takeAction(int requestCode) {
        // The profile queries run on the calling thread, and the list handed over is empty or
        // holds one account.
        mListener.onAccountsRetrieved(readOwnerAccounts());
    }

    @Override
    public void takeCancelAction(int requestCode) {
        mListener.onAccountsRetrieved(new ArrayList<SigninAccount>());
    }

    /**
     * One account collects the fields of every row, so a later row of the same kind overwrites the
     * values of an earlier one.
     */
    private List<SigninAccount> readOwnerAccounts() {
        List<SigninAccount> accounts = new ArrayList<>();
        SigninAccount account = new SigninAccount();
        Uri dataUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
        // The column order fixes the indexes read below: 0 is the MIME type, 1 the given name, 2
        // the family name, 3 the company and 4 the title.
        String[] projection = {ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, ContactsContract.CommonDataKinds.Organization.COMPANY,
                ContactsContract.CommonDataKinds.Organization.TITLE};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(dataUri, projection, null, null, null);
            // Each Data row holds one kind of data, told apart by its MIME type; rows that are
            // neither a structured name nor an organization are skipped.
            while (cursor != null && cursor.moveToNext()) {
                String mimeType = cursor.getString(0);
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    account.setFirstName(cursor.getString(1));
                    account.setLastName(cursor.getString(2));
                } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    account.setCompany(cursor.getString(3));
                    account.setTitle(cursor.getString(4));
                }
            }
            // The first cursor must be closed here because the variable is reused for the photo
            // query, and the finally block only closes the cursor it holds last.
            if (cursor != null) {
                cursor.close();
            }
            cursor = mContext.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                    new String[]{ContactsContract.Profile.PHOTO_URI}, null, null, null);
            // Only the first profile row is read; a null photo URI leaves the picture unset.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                account.setProfilePictureUri(Uri.parse(cursor.getString(0)));
            }
        } catch (RuntimeException e) {
            // A failing query is logged, for example a SecurityException, which is a
            // RuntimeException; the fields read before the failure are kept.
            DDLog.e(DDLog.DEFAULT_TAG, "Could not read the owner's profile", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A title alone does not count. A profile whose only data is an organization row with
        // title "Engineer" and no company gives an empty list.
        if (StringUtils.isNotBlank(account.getFirstName()) || StringUtils.isNotBlank(account.getLastName())
                || StringUtils.isNotBlank(account.getCompany()) || account.getProfilePictureUri() != null) {
            accounts.add(account);
        }
        return accounts;
    }
}
