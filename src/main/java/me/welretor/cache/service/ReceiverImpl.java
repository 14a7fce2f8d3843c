/*
 * onReceiveResult drives a subclass's four hooks from each result. The error frame is shown only
 * for STATUS_ERROR with error code 1000 and hidden for every other result. Then the refresh icon
 * and the empty view of every fragment learn whether the status is STATUS_RUNNING.
 */
package me.welretor.cache.service;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

/**
 * A CResultReceiver.Receiver that turns the sync status codes of EventDataNetworkRequestCallBack into the
 * refresh icon, the network error frame and the empty view of a screen.
 */
public abstract class ReceiverImpl implements CResultReceiver.Receiver {

    protected final FragmentActivity mActivity;

    public ReceiverImpl(FragmentActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // A result that arrives once the activity is finishing is dropped, so no hook runs on it.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Any code other than STATUS_RUNNING, errors included, counts as not syncing.
        boolean isSyncing = resultCode == EventDataNetworkRequestCallBack.STATUS_RUNNING;
        if (resultCode == EventDataNetworkRequestCallBack.STATUS_ERROR
                && resultData.getInt(EventDataNetworkRequestCallBack.ERROR_CODE) == 1000) {
            showNetworkErrorFrame();
        } else {
            hideNetworkErrorFrame();
        }
        updateRefreshIconStatus(isSyncing);
        List<Fragment> fragments = mActivity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    updateCustomEmptyView(fragment, isSyncing);
                }
            }
        }
    }

    public abstract void updateCustomEmptyView(Fragment frag, boolean isSyncing);

    protected abstract void updateRefreshIconStatus(boolean isSyncing);

    protected abstract void showNetworkErrorFrame();

    protected abstract void hideNetworkErrorFrame();
}
