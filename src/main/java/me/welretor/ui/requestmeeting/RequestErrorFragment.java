/*
 * Shows a meeting request error with a title, a message and one button whose label and action
 * depend on the type argument. TIME_SLOT_TAKEN and REQUEST_FAILED both clear the fragment back
 * stack. REQUEST_FAILED then opens RequestMeetingConfirmationFragment again with the meeting saved
 * in the arguments, and any other type simply goes back.
 */
package me.welretor.ui.requestmeeting;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
 * Tells that a meeting request or sync failed. Its button picks another time when the time was taken, sends the
 * request again when it failed, else goes back.
 */
public class RequestErrorFragment extends BaseFragment {

    public static final int TIME_SLOT_TAKEN = 1;
    public static final int REQUEST_FAILED = 2;

    public static RequestErrorFragment createInstance(String title, String message, int type) {
        // The "REQUEST" argument is then null, and a REQUEST_FAILED retry would pass that null on
        // to the confirmation fragment.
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
        final int type = getArguments().getInt("type");
        // For example, type 2 (REQUEST_FAILED) labels the button try_again, and any type other
        // than 1 or 2 falls through to ok.
        int text = type == TIME_SLOT_TAKEN ? R.string.pick_another_time : type == REQUEST_FAILED ? R.string.try_again : R.string.ok;
        ((ColoredButton) view.findViewById(R.id.request_error_button)).setData(getString(text),
                UIUtils.getPrimaryColor(getActivity()), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type == TIME_SLOT_TAKEN || type == REQUEST_FAILED) {
                            // back to the times of RequestMeetingActivity, and for a retry on to the request sent again
                            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            if (type == REQUEST_FAILED) {
                                // The retry rebuilds the confirmation from the serialized meeting
                                // in this fragment's arguments.
                                nextFragment(RequestMeetingConfirmationFragment.createInstance(
                                        (Meeting) getArguments().getSerializable("REQUEST"), true), true);
                            }
                        } else {
                            // Other types leave the screen as the Back key would.
                            getActivity().onBackPressed();
                        }
                    }
                });
        return view;
    }
}
