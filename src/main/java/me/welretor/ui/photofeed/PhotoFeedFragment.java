package me.welretor.ui.photofeed;

import android.support.v4.app.Fragment;

/* SKELETON: to be filled by its owner */
public class PhotoFeedFragment extends Fragment {
}
