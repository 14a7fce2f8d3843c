package me.welretor.ui.attendeebadge;

import android.support.v4.app.Fragment;

import me.welretor.ui.WebSiteFragment;

/**
 * The attendee's badge: the event's badge page (a web micro-app), which reads the user through the page's bridge.
 */
public class AttendeeBadgeFragment extends WebSiteFragment {

    public static Fragment createInstance(String url) {
        Fragment fragment = new AttendeeBadgeFragment();
        fragment.setArguments(WebSiteFragment.createFragment(url, true).getArguments());
        return fragment;
    }

    @Override
    public String getViewTrackerConstant() {
        return "attendeeBadge";
    }
}
