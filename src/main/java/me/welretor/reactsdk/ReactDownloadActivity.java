/*
 * Shows a React root view at once, downloads the plugin bundle on a background thread, then
 * returns to the UI thread to start React Native from the saved file. A download is refused unless
 * its URL has the same scheme and authority as the event API's v2 URL. Any failure ends the
 * activity with a toast. The URL's last path segment names both the saved file and the React
 * component.
 */
package me.welretor.reactsdk;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.external.ReactSDKImpl;
import me.welretor.util.DDLog;

/**
 * Downloads the bundle of a plugin tile (ARGS: the tile's URL before "#plugin") from the event server into the app's
 * files and runs it in React Native, with the app's {@link ReactSDK} as the native module that the plugin calls.
 */
public class ReactDownloadActivity extends FragmentActivity {

    private static final String TAG = "ReactDownloadActivity";

    private ReactRootView mReactRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReactRootView = new ReactRootView(this);
        setContentView(mReactRootView);

        final String url = getIntent().getStringExtra("ARGS");
        // For example, a URL ending in /tiles/agenda.bundle is saved as plugins/agenda.bundle in
        // the app's files.
        final File bundle = new File(new File(getFilesDir(), "plugins"), Uri.parse(url).getLastPathSegment());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean downloaded = download(url, bundle);
                // The download runs off the UI thread, and the view work in onDownloaded must go
                // back to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDownloaded(downloaded ? bundle : null);
                    }
                });
            }
        }).start();
    }

    private static boolean download(String url, File bundle) {
        Uri server = Uri.parse(ServerApi.getProvider().getServiceInfo().getApiV2Url());
        Uri source = Uri.parse(url);
        // Only the authority (host and port) and scheme must match, compared without case; the
        // path may be anything on the event server.
        if (!server.getScheme().equalsIgnoreCase(source.getScheme()) || !server.getAuthority().equalsIgnoreCase(source.getAuthority())) {
            DDLog.e(TAG, "Not the event server's plugin " + url);
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DDLog.e(TAG, "Cannot download the plugin " + url + ": " + connection.getResponseCode());
                return false;
            }
            // Creates the plugins folder on first use; an existing bundle of the same name is
            // replaced by the new download.
            bundle.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(bundle)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            DDLog.e(TAG, "Cannot download the plugin " + url, e);
            return false;
        }
    }

    private void onDownloaded(File bundle) {
        // The user may have left while the download ran, so nothing is started on a finishing
        // activity.
        if (isFinishing()) {
            return;
        }
        if (bundle == null) {
            Toast.makeText(this, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ReactInstanceManager reactInstanceManager = ReactInstanceManager.builder()
                .setJSBundleFile(bundle.getPath())
                .addNativeModule(new ReactSDKImpl(this))
                .build();
        // The module name is the file name cut at its first dot, so agenda.bundle and
        // agenda.android.js both start the component agenda.
        mReactRootView.startReactApplication(reactInstanceManager, bundle.getName().replaceFirst("\\..*", ""), null);
    }
}
