package me.welretor.ui;

import android.support.v4.app.Fragment;

/* SKELETON: to be filled by its owner */
public class BadgesFragment extends Fragment {
    public static Fragment createFragment(String userId, boolean isListNavigation) {
        return new BadgesFragment();
    }
}
