/*
 * Shows or hides the no-network banner and remembers the last choice, so a call made before the
 * view exists is applied once the view is created.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;

/**
 * A banner saying that there is no network connection, shown while a screen's sync fails for that reason.
 */
public class NoNetworkConnectionFragment extends Fragment {

    private boolean mShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.no_network_connection, container, false);
        // Applies the state that was set while there was no view.
        view.setVisibility(mShown ? View.VISIBLE : View.GONE);
        return view;
    }

    public void showNoNetworkErrorFrame() {
        setShown(true);
    }

    public void hideNoNetworkErrorFrame() {
        setShown(false);
    }

    private void setShown(boolean shown) {
        mShown = shown;
        // Before onCreateView, or after the view is destroyed, only the flag changes.
        if (getView() != null) {
            getView().setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
