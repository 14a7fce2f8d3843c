package me.welretor.ui;

import android.support.v4.app.Fragment;

/* SKELETON: to be filled by its owner */
public class AboutFragment extends Fragment {
}
