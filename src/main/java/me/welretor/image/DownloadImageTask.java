/*
 * Downloads the first URL passed to execute into a new file in the app's cache directory, on the
 * AsyncTask background thread, while an indeterminate progress dialog shows on the activity. The
 * callback set through setImageDownloadedCallback receives the file's Uri, or null when the answer
 * is not 200 or reading fails. Set it before the task ends. Cancelling the dialog cancels the
 * task, which stops the copy loop. onCancelled then only dismisses the dialog, and the callback is
 * not called.
 */
package me.welretor.image;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.welretor.util.DDLog;

/**
 * Downloads an image into the cache folder while a progress dialog shows the message, then hands the file on.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Uri> {

    private final Activity mActivity;
    private final String mMessage;
    private final boolean mCancelable;
    private ProgressDialog mProgressDialog;
    private IImageDownloadedCallback mCallback;

    public DownloadImageTask(Activity activity, String message, boolean cancelable) {
        mActivity = activity;
        mMessage = message;
        mCancelable = cancelable;
    }

    public void setImageDownloadedCallback(IImageDownloadedCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(mMessage);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(mCancelable);
        mProgressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                // cancel(true) also interrupts the background thread. onCancelled then runs in
                // place of onPostExecute.
                cancel(true);
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected Uri doInBackground(String... urls) {
        // The current time in milliseconds goes into the name, so downloads started at different
        // moments get different files.
        File file = new File(mActivity.getCacheDir(), "download_" + System.currentTimeMillis());
        InputStream in = null;
        OutputStream out = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Any status other than 200 gives a null Uri. No file has been opened for writing at
            // this point.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Cancellation is checked after each 8 KB chunk so the copy stops early. The Uri of
            // the partial file is still returned, but a cancelled task does not run onPostExecute,
            // so the callback never gets it.
            while ((read = in.read(buffer)) != -1 && !isCancelled()) {
                out.write(buffer, 0, read);
            }
            return Uri.fromFile(file);
        } catch (IOException | RuntimeException e) {
            DDLog.e(DDLog.DEFAULT_TAG, "Could not download " + urls[0], e);
            return null;
        } finally {
            // Both streams are closed however the method exits, and either may still be null here.
            Utils.closeQuietly(in);
            Utils.closeQuietly(out);
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        dismissDialog();
        // With no callback set, the downloaded file stays in the cache unused.
        if (mCallback != null) {
            mCallback.imageDownloaded(uri);
        }
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
    }

    private void dismissDialog() {
        // The dialog is only dismissed while the activity is not finishing, so its window is still
        // there.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !mActivity.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }
}
