package me.welretor.image;

import android.net.Uri;

/**
 * Told when a DownloadImageTask ends.
 */
public interface IImageDownloadedCallback {

    /**
     * @param downloadedImageFileUri the file holding the image, or null when it could not be downloaded
     */
    void imageDownloaded(Uri downloadedImageFileUri);
}
