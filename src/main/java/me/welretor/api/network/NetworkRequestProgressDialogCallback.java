/*
 * Shows a progress dialog from the moment the callback is built and closes it before handing on
 * the outcome. An answer goes to onResult; server errors and unreachable servers are first logged
 * by the base class and then both go to onError.
 */
package me.welretor.api.network;

import android.app.ProgressDialog;
import android.content.Context;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;

/**
 * A request callback that shows a progress dialog until the answer arrives, then hands it to onResult, or
 * any error to onError.
 */
public abstract class NetworkRequestProgressDialogCallback<T> extends NetworkRequestCallBack<T> {

    private final ProgressDialog mProgressDialog;

    public NetworkRequestProgressDialogCallback(Context context, int messageResId) {
        // Zero stands for no title, so the other constructor leaves the title unset.
        this(context, 0, messageResId);
    }

    public NetworkRequestProgressDialogCallback(Context context, int titleResId, int messageResId) {
        mProgressDialog = new ProgressDialog(context);
        if (titleResId != 0) {
            mProgressDialog.setTitle(titleResId);
        }
        mProgressDialog.setMessage(context.getString(messageResId));
        mProgressDialog.setCancelable(false);
        // The dialog is shown inside the constructor, so the callback must be built where a dialog
        // can be shown. Because it cannot be cancelled, only an answer or an error closes it.
        mProgressDialog.show();
    }

    public abstract void onResult(ApiResponse<T> result);

    public abstract void onError(ResponseException exception);

    private void dismiss() {
        // This check makes a repeated dismissal do nothing.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void handleResponse(ApiResponse<T> response) {
        dismiss();
        onResult(response);
    }

    @Override
    protected void handleServerError(ResponseException exception) {
        super.handleServerError(exception);
        dismiss();
        onError(exception);
    }

    @Override
    protected void handleNoNetwork(ResponseException exception) {
        super.handleNoNetwork(exception);
        dismiss();
        onError(exception);
    }
}
