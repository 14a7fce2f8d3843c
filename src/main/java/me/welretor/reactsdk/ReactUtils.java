package me.welretor.reactsdk;


/* SKELETON: to be filled by its owner */
public class ReactUtils {
    public interface DataSyncCallback {
        void onFinished();

        void onError();
    }
}
