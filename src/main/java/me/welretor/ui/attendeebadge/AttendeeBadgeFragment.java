package me.welretor.ui.attendeebadge;

import android.support.v4.app.Fragment;

/* SKELETON: to be filled by its owner */
public class AttendeeBadgeFragment extends Fragment {
    public static Fragment createInstance(String url) {
        return new AttendeeBadgeFragment();
    }
}
