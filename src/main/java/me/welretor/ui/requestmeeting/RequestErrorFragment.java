package me.welretor.ui.requestmeeting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.model.Meeting;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ColoredButton;

/**
 * Tells that a meeting request or sync failed; "OK" goes back.
 */
public class RequestErrorFragment extends BaseFragment {

    public static RequestErrorFragment createInstance(String title, String message, int type) {
        return createInstance(title, message, null, type);
    }

    public static RequestErrorFragment createInstance(String title, String message, Meeting meeting, int type) {
        RequestErrorFragment fragment = new RequestErrorFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putSerializable("REQUEST", meeting);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.request_error, container, false);
        ((TextView) view.findViewById(R.id.request_error_title)).setText(getArguments().getString("title"));
        ((TextView) view.findViewById(R.id.request_error_message)).setText(getArguments().getString("message"));
        ((ColoredButton) view.findViewById(R.id.request_error_button)).setData(getString(R.string.ok),
                UIUtils.getPrimaryColor(getActivity()), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
        return view;
    }
}
