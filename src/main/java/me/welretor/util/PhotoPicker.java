package me.welretor.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.io.File;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;

/**
 * Lets the user take a photo or pick one from the gallery, crops it where the device can, and hands the
 * result to a {@link CroppedPhotoHandler}. The host passes its activity results (9991-9994) and permission
 * results (123 camera, 124 storage) on to {@link #handleOnActivityResult} and {@link #onRequestPermissionsResult}.
 */
public class PhotoPicker {

    public interface CroppedPhotoHandler {
        void handleCroppedPhoto(Uri imageUri);
    }

    public static final int REQUEST_CAMERA = 9991;
    public static final int REQUEST_GALLERY = 9992;
    public static final int REQUEST_CROP = 9993;
    public static final int REQUEST_SHARED = 9994;

    private static final int PERMISSION_CAMERA = 123;
    private static final int PERMISSION_STORAGE = 124;

    private static final String TAG = LogUtils.getTag(PhotoPicker.class);

    private final Activity mActivity;
    private final Fragment mFragment;
    private final CroppedPhotoHandler mHandler;
    private Uri mCameraUri;

    public PhotoPicker(Activity activity, CroppedPhotoHandler handler) {
        mActivity = activity;
        mFragment = null;
        mHandler = handler;
    }

    public PhotoPicker(Fragment fragment, CroppedPhotoHandler handler) {
        mActivity = null;
        mFragment = fragment;
        mHandler = handler;
    }

    private Activity getActivity() {
        return mFragment != null ? mFragment.getActivity() : mActivity;
    }

    /**
     * Asks whether to take a photo or to pick one; cancelling tracks cancelIdentifier on the given metric.
     */
    public void showSelectPhotoDialog(final String cancelIdentifier, final MetricBuilder metricBuilder) {
        Activity activity = getActivity();
        String[] choices = {activity.getString(R.string.take_photo), activity.getString(R.string.choose_photo)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.add_photo)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePhoto();
                        } else {
                            pickPhoto();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        metricBuilder.setMetricType("action").setIdentifier(cancelIdentifier).track();
                    }
                })
                .show();
    }

    public void takePhoto() {
        if (hasPermission(Manifest.permission.CAMERA, PERMISSION_CAMERA)) {
            File dir = getActivity().getExternalCacheDir() != null ? getActivity().getExternalCacheDir() : getActivity().getCacheDir();
            mCameraUri = Uri.fromFile(new File(dir, "photo_" + System.currentTimeMillis() + ".jpg"));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
            start(intent, REQUEST_CAMERA);
        }
    }

    public void pickPhoto() {
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSION_STORAGE)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            start(intent, REQUEST_GALLERY);
        }
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                crop(mCameraUri);
                break;
            case REQUEST_GALLERY:
                crop(data != null ? data.getData() : null);
                break;
            case REQUEST_CROP:
                mHandler.handleCroppedPhoto(data != null && data.getData() != null ? data.getData() : mCameraUri);
                break;
            case REQUEST_SHARED:
                mHandler.handleCroppedPhoto(data == null ? null : (Uri) data.getParcelableExtra(Intent.EXTRA_STREAM));
                break;
            default:
                break;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            DDLog.w(TAG, "photo permission denied");
        } else if (requestCode == PERMISSION_CAMERA) {
            takePhoto();
        } else if (requestCode == PERMISSION_STORAGE) {
            pickPhoto();
        }
    }

    /**
     * Crops the photo with the device's crop screen, or hands it on as it is when there is none.
     */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        if (uri != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
            mCameraUri = uri;
            start(intent, REQUEST_CROP);
        } else {
            mHandler.handleCroppedPhoto(uri);
        }
    }

    private boolean hasPermission(String permission, int requestCode) {
        Context context = getActivity();
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (mFragment != null) {
            mFragment.requestPermissions(new String[]{permission}, requestCode);
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
        }
        return false;
    }

    private void start(Intent intent, int requestCode) {
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode);
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }
}
