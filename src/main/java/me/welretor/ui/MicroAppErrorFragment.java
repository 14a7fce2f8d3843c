package me.welretor.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.util.DDLog;

/**
 * Says that a micro-app or a route (ARGS, if any) cannot be opened by this version of the app.
 */
public class MicroAppErrorFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            DDLog.w(DDLog.DEFAULT_TAG, "Cannot open " + getArguments().getString(ARGS));
        }
        TextView message = new TextView(getActivity());
        message.setGravity(Gravity.CENTER);
        message.setPadding(32, 32, 32, 32);
        message.setText(R.string.microapp_error);
        return message;
    }
}
