package me.welretor.ui;

import android.support.v4.app.Fragment;

/* SKELETON: to be filled by its owner */
public class ConnectionsTabFragment extends Fragment {
    public static Fragment createInstance(String userId, int tab) {
        return new ConnectionsTabFragment();
    }
}
