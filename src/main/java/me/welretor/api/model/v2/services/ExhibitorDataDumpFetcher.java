package me.welretor.api.model.v2.services;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;

/**
 * The exhibitor data (leads...) is synced only for exhibitors.
 */
public class ExhibitorDataDumpFetcher {

    public static boolean isExhibitorDataSyncEnabled() {
        return StateManager.isCurrentUserAnExhibitor(WelreTorApplication.getInstance());
    }
}
