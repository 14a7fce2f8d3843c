package me.welretor.ui.poll;

import android.support.v4.app.Fragment;

/* SKELETON: to be filled by its owner */
public class PollListFragment extends Fragment {
}
