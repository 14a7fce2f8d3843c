package me.welretor.action;

import android.widget.Toast;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.services.ResponseException;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Tells the user about a failed request of a screen. A lost connection is shown by the screen's network error
 * frame, so only the errors that the server answered are shown here.
 */
public class ApiErrorHandler {

    private static final String TAG = LogUtils.getTag(ApiErrorHandler.class);
    private static final int NO_NETWORK_ERROR_CODE = 1000;

    private final BaseFragmentActivity mActivity;

    public ApiErrorHandler(BaseFragmentActivity activity) {
        mActivity = activity;
    }

    public void onError(ResponseException exception) {
        DDLog.e(TAG, exception.getMessage(), exception);
        // The error is logged in every case. A lost connection is left to the network error frame,
        // and nothing is shown on a finishing activity.
        if (exception.getErrorCode() == NO_NETWORK_ERROR_CODE || mActivity.isFinishing()) {
            return;
        }
        // A blank server message falls back to the generic text.
        String message = StringUtils.isNotBlank(exception.getMessage()) ? exception.getMessage()
                : mActivity.getString(R.string.generic_error_message);
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }
}
