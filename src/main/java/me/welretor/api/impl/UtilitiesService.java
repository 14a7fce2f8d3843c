/*
 * Miscellaneous calls to the event API: declaring interest, uploading a metric, fetching the
 * emergency JSON into the app's private files, and asking the server for an error of a given code.
 * syncMetric and getOhShitFile take no callback from the caller; the latter handles its own answer
 * by writing the file.
 */
package me.welretor.api.impl;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.util.DDLog;

/**
 * Interest declaration, metrics, the emergency file and error simulation.
 */
public class UtilitiesService extends BaseService {

    /**
     * The file lives in the app's private files directory, and each download rewrites it.
     */
    public static final String EMERGENCY_FILE = "emergency.json";

    public UtilitiesService(ServiceProvider provider) {
        super(provider);
    }

    public void declareInterest(NetworkRequestCallBack<Boolean> callBack) {
        send(POST, "utilities/interest", null, Boolean.class, callBack);
    }

    /**
     * Sends a metric (its JSON form) to the server.
     */
    public void syncMetric(String metric) {
        // Parsing the metric makes it go out as JSON, not as a quoted string. Malformed text
        // throws here before any request is made, and with no callback the answer is not read.
        send(POST, "metrics", new JsonParser().parse(metric), Boolean.class, null);
    }

    /**
     * Downloads the emergency file into the app's files.
     */
    public void getOhShitFile() {
        get("utilities/emergency", JsonElement.class, new NetworkRequestCallBack<JsonElement>() {
            @Override
            protected void handleResponse(ApiResponse<JsonElement> response) {
                try {
                    // MODE_PRIVATE without append replaces the previous content of the file.
                    FileOutputStream out = WelreTorApplication.getInstance().openFileOutput(EMERGENCY_FILE, Context.MODE_PRIVATE);
                    // A JsonElement's string form is its JSON text, and a null value writes the
                    // four letters null; the bytes are UTF-8.
                    out.write(String.valueOf(response.getValue()).getBytes(Charset.forName("UTF-8")));
                    out.close();
                } catch (IOException e) {
                    // A failed write is only logged, and nothing tells the caller.
                    DDLog.e("UtilitiesService", "Could not write " + EMERGENCY_FILE, e);
                }
            }
        });
    }

    /**
     * The error code goes into the path itself, for example utilities/error/500.
     */
    public void simulateError(int errorCode, NetworkRequestCallBack<Boolean> callBack) {
        get("utilities/error/" + errorCode, Boolean.class, callBack);
    }
}
