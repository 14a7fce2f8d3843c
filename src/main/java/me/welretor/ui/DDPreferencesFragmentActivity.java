/*
 * Shows the settings as a platform preference screen inside the drawer activity. Turning the
 * agenda reminder preference on or off starts the alarm service, which creates or cancels the
 * reminders. The log-out entry sends two server log-outs without waiting for them, then logs out
 * locally.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.image.Utils;

/**
 * The settings screen: the user's choices that the app reads from the default preferences (the reminders of
 * bookmarked sessions and the beacon messages, see StateManager), and the log-out.
 */
public class DDPreferencesFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    private static final String LOGOUT = "logout";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the SettingsFragment itself, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            // The platform fragment manager is needed because PreferenceFragment is a platform
            // fragment, not a support one.
            getFragmentManager().beginTransaction().replace(R.id.root_container, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.dd_preferences);
            findPreference(StateManager.AGENDA_NOTIFICATION_ENABLED).setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object enabled) {
                            // The new value arrives as a Boolean: true asks the alarm service to
                            // create the reminders, false asks it to cancel them.
                            getActivity().startService(AgendaAlarmService.createIntent(getActivity(),
                                    (Boolean) enabled ? AgendaAlarmService.CREATE : AgendaAlarmService.CANCEL));
                            // Returning true lets the preference store the new value.
                            return true;
                        }
                    });
            findPreference(LOGOUT).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The device's Android id goes with the log-out; the empty callbacks ignore
                    // the server's answer.
                    ServerApi.logout(Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID),
                            new NetworkRequestCallBack<Boolean>() {
                                @Override
                                protected void handleResponse(ApiResponse<Boolean> response) {
                                }
                            });
                    ServerApi.logoutIS(new IdentityRequestCallback<String>() {
                        @Override
                        protected void handleResponse(ApiResponse<String> response) {
                        }
                    });
                    // Runs at once without waiting for either request, so the local log-out
                    // happens whatever their outcome.
                    Utils.logout((FragmentActivity) getActivity());
                    return true;
                }
            });
        }
    }
}
