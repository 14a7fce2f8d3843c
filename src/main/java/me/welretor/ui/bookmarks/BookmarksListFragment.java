package me.welretor.ui.bookmarks;

import android.support.v4.app.Fragment;

/* SKELETON: to be filled by its owner */
public class BookmarksListFragment extends Fragment {
}
