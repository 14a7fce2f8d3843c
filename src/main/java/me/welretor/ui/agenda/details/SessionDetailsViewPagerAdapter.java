/*
 * Builds the pages of a session details pager: an about page at position 0, a middle page at
 * position 1 and a polls page at position 2. The third page is counted only when polls were
 * requested at construction. Both getItem and getPageTitle call sessionChannelEnabled each time
 * they run, so the channel-or-activity choice for the middle page follows the current
 * configuration. instantiateItem records, for each position, the fragment the superclass actually
 * attaches.
 */
package me.welretor.ui.agenda.details;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.ui.channels.SessionMessagingFragment;
import me.welretor.util.CloudConfigFileManager;

public class SessionDetailsViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Caps the page count and sizes registeredFragment; getCount returns 3 with polls and 2
     * without, so the pager never asks for position 2 when mHasPolls is false.
     */
    private static final int MAX_FRAGMENT_COUNT = 3;

    public static final int SESSION_CHANNEL_FRAGMENT_POSITION = 1;

    /**
     * Filled by instantiateItem with the fragment attached at each position; nothing in this class
     * removes entries.
     */
    SparseArray<Fragment> registeredFragment = new SparseArray<Fragment>(MAX_FRAGMENT_COUNT);

    private final SessionAboutFragment mSessionAboutFragment;
    private final SessionPollListFragment mSessionPollsFragment;

    /**
     * Only one of these two is set, depending on which constructor was used; the other stays null.
     */
    private SessionActivityFragment mSessionActivityFragment = null;
    private SessionMessagingFragment mSessionMessagingFragment = null;

    private final boolean mHasPolls;

    public SessionDetailsViewPagerAdapter(FragmentManager fm, SessionAboutFragment sessionAboutFragment,
                                          SessionActivityFragment activityFragment, SessionPollListFragment sessionPollsFragment,
                                          boolean isWithPoll) {
        super(fm);
        mSessionAboutFragment = sessionAboutFragment;
        mSessionActivityFragment = activityFragment;
        mSessionPollsFragment = sessionPollsFragment;
        mHasPolls = isWithPoll;
    }

    public SessionDetailsViewPagerAdapter(FragmentManager fm, SessionAboutFragment sessionAboutFragment,
                                          SessionPollListFragment sessionPollsFragment, SessionMessagingFragment sessionMessagingFragment,
                                          boolean isWithPoll) {
        super(fm);
        mSessionAboutFragment = sessionAboutFragment;
        mSessionPollsFragment = sessionPollsFragment;
        mSessionMessagingFragment = sessionMessagingFragment;
        mHasPolls = isWithPoll;
    }

    /**
     * Both the identity service check and the cloud config setting must be on. The method is
     * static and reads the application instance, so callers can query it without an adapter.
     */
    public static boolean sessionChannelEnabled() {
        final Context context = WelreTorApplication.getInstance().getApplicationContext();
        return Utils.isIdentityServiceEnabled(context) &&
                CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.SESSION_CHANNELS_ENABLED);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        switch (position) {
            case 0:
                fragment = mSessionAboutFragment;
                break;
            case SESSION_CHANNEL_FRAGMENT_POSITION:
                // Falls back to the polls fragment when the page's fragment is missing
                if (sessionChannelEnabled()) {
                    fragment = mSessionMessagingFragment != null ? mSessionMessagingFragment : mSessionPollsFragment;
                } else {
                    // Example: an adapter built by the messaging constructor has no activity
                    // fragment, so with channels disabled position 1 shows the polls fragment.
                    fragment = mSessionActivityFragment != null ? mSessionActivityFragment : mSessionPollsFragment;
                }
                break;
            case 2:
                fragment = mSessionPollsFragment;
                break;
            // Any position outside 0 to 2 maps to the about page.
            default:
                fragment = mSessionAboutFragment;
                break;
        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns its own cached fragment for this position when it has one and
        // only otherwise calls getItem, so the registry stores that result rather than calling
        // getItem itself.
        final Fragment result = (Fragment) super.instantiateItem(container, position);
        registeredFragment.put(position, result);

        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        final String title;
        switch (position) {
            case 0:
                title = WelreTorApplication.getInstance().getString(R.string.about);
                break;
            case SESSION_CHANNEL_FRAGMENT_POSITION:
                title = sessionChannelEnabled() ? WelreTorApplication.getInstance().getString(R.string.channel) :
                        WelreTorApplication.getInstance().getString(R.string.activity);
                break;
            case 2:
                title = WelreTorApplication.getInstance().getString(R.string.polls);
                break;
            default:
                title = WelreTorApplication.getInstance().getString(R.string.about);
                break;
        }
        return title;
    }

    @Override
    public int getCount() {
        // Example: mHasPolls true gives 3 pages; false gives 2 (about and the middle page).
        return mHasPolls ? MAX_FRAGMENT_COUNT : MAX_FRAGMENT_COUNT - 1;
    }
}
