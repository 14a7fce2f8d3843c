package me.welretor.reactsdk;

/**
 * What the plugins share with the app.
 */
public class ReactUtils {

    /** Hears the end of a data sync that a plugin asked for. */
    public interface DataSyncCallback {
        void onFinished();

        void onError();
    }
}
