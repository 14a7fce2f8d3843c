package me.welretor.ui.user.profilev2;

import me.welretor.ui.ActivityFeedFragment;

/**
 * The posts of the user shown on a profile (ARGS: the user's URI); the profile offers no new post button.
 */
public class ProfileV2ActivityFeedFragment extends ActivityFeedFragment {
}
