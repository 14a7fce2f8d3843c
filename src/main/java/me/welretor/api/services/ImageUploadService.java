/*
 * Reads a photo's bytes off the main thread with ReadImageTask, then, back on the main thread in
 * onPostExecute, hands them to ServerApi and reacts to the server's answer. A check-in photo's
 * success is posted on the default EventBus. A profile photo's success is sent as a local
 * broadcast holding the returned Image. Server errors and lost connectivity fall to the logging
 * defaults of NetworkRequestCallBack, so callers hear only of success.
 */
package me.welretor.api.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import de.greenrobot.event.EventBus;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.events.PhotoUploadedEvent;
import me.welretor.model.Image;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Uploads photos to the event API: the photo of a check-in (then {@link PhotoUploadedEvent} is posted) and the
 * user's profile photo (then the broadcast {@link #PHOTO_UPLOADED_ACTION} carries the {@link Image}).
 */
public class ImageUploadService {

    /**
     * Receivers register for this action with LocalBroadcastManager, so the broadcast stays inside
     * the app's process; its PHOTO_UPLOAD_RESULT extra holds the uploaded Image.
     */
    public static final String PHOTO_UPLOADED_ACTION = "me.welretor.photo_uploaded";
    public static final String PHOTO_UPLOAD_RESULT = "photoUploadResult";

    private static final String TAG = LogUtils.getTag(ImageUploadService.class);

    public static void uploadCheckinPhoto(Context context, final String checkinId, Uri photoUri) {
        new ReadImageTask(context) {
            @Override
            protected void onPostExecute(byte[] image) {
                // A null array means the photo could not be read: nothing is uploaded and nothing
                // is posted, and the failure shows only in the log.
                if (image != null) {
                    ServerApi.uploadImage(checkinId, image, new NetworkRequestCallBack<Image>() {
                        @Override
                        protected void handleResponse(ApiResponse<Image> response) {
                            EventBus.getDefault().post(new PhotoUploadedEvent());
                        }
                    });
                }
            }
        }.execute(photoUri);
    }

    public static void uploadProfilePhotos(final Activity activity, String userId, Uri photoUri) {
        new ReadImageTask(activity) {
            @Override
            protected void onPostExecute(byte[] image) {
                if (image != null) {
                    ServerApi.uploadProfileImage(image, new NetworkRequestCallBack<Image>() {
                        @Override
                        protected void handleResponse(ApiResponse<Image> response) {
                            Intent intent = new Intent(PHOTO_UPLOADED_ACTION);
                            intent.putExtra(PHOTO_UPLOAD_RESULT, response.getValue());
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                    });
                }
            }
        }.execute(photoUri);
    }

    /**
     * Reads the bytes of a photo given as a content or file URI, or as a plain path.
     */
    private abstract static class ReadImageTask extends AsyncTask<Uri, Void, byte[]> {

        private final Context mContext;

        ReadImageTask(Context context) {
            // The application context is kept instead of the caller's, so the task can still reach
            // the content resolver after the calling activity is gone.
            mContext = context.getApplicationContext();
        }

        @Override
        protected byte[] doInBackground(Uri... uris) {
            Uri uri = uris[0];
            try (InputStream in = uri.getScheme() == null ? new FileInputStream(uri.getPath())
                    : mContext.getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream; the whole
                // photo ends up in memory.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } catch (IOException | RuntimeException e) {
                DDLog.e(TAG, "Could not read the photo " + uri, e);
                return null;
            }
        }
    }
}
