package me.welretor.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import me.welretor.R;

/**
 * The settings screen: the user's choices that the app reads from the default preferences (the reminders of
 * bookmarked sessions and the beacon messages, see StateManager).
 */
public class DDPreferencesFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.root_container, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.dd_preferences);
        }
    }
}
