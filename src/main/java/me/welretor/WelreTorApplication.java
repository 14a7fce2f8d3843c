/*
 * Application start-up: loads the server properties from a raw resource, initializes ServerApi
 * with them, restores the stored credentials of a logged-in user, and then creates the
 * connectivity and crash managers. sInstance is set first, so getInstance returns null only before
 * onCreate. The class also serves as a small reflective injector: inject fills @Inject fields
 * across the target's class hierarchy, and provide caches one object per field type for the life
 * of the process.
 */
package me.welretor;

import android.app.Application;
import android.content.Context;

import org.altbeacon.beacon.BeaconManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.cache.service.CacheManager;
import me.welretor.crashmanager.CrashManager;
import me.welretor.model.User;
import me.welretor.util.DDLog;
import me.welretor.util.offline.NetworkConnectivityManager;

public class WelreTorApplication extends Application {

    private static final String TAG = "WelreTorApplication";
    private static final String SENTRY_DSN = "sentry_dsn";

    private static WelreTorApplication sInstance;

    private final Properties mProperties = new Properties();
    private final Map<Class<?>, Object> mInjectables = new HashMap<>();
    private NetworkConnectivityManager mConnectivityManager;
    private BeaconManager mBeaconManager;

    public static WelreTorApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // A read failure is only logged, so ServerApi is then initialized with empty or partial
        // properties.
        try (InputStream in = getResources().openRawResource(R.raw.server)) {
            mProperties.load(in);
        } catch (IOException e) {
            DDLog.e(TAG, "Cannot read the server properties", e);
        }
        ServerApi.initialize(mProperties, new CacheManager());
        // Hands the stored id and token to ServerApi so requests after a process restart are
        // authenticated without a new log-in.
        if (StateManager.isLoggedIn(this)) {
            ServerApi.setUserCredentials(StateManager.getUserId(this), StateManager.getPasswordToken(this));
        }
        mConnectivityManager = new NetworkConnectivityManager();
        new CrashManager().init(this, CrashManager.CRASH_SYSTEM.SENTRY);
    }

    /**
     * Sets the {@link Inject} fields of the target: the server's ServiceInfo, or the one instance of the
     * field's class (its getInstance(Context), getInstance() or constructor).
     */
    public void inject(Object target) {
        // Walks up to but not including Object, so inherited @Inject fields, private ones
        // included, are filled too.
        for (Class<?> type = target.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!field.isAnnotationPresent(Inject.class)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // Any reflective failure ends in an IllegalStateException naming the field.
                    field.set(target, provide(field.getType()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot inject " + field, e);
                }
            }
        }
    }

    /**
     * Synchronized so two threads cannot create and cache two objects for one type; ServiceInfo is
     * never cached and is asked from the provider each time.
     */
    private synchronized Object provide(Class<?> type) throws ReflectiveOperationException {
        if (type == ServiceInfo.class) {
            return ServerApi.getProvider().getServiceInfo();
        }
        Object instance = mInjectables.get(type);
        if (instance == null) {
            instance = create(type);
            mInjectables.put(type, instance);
        }
        return instance;
    }

    /**
     * Tries public members in order: static getInstance(Context), static getInstance(), a Context
     * constructor, then a no-argument constructor; the first that exists wins, so
     * EventConfigManager is injected as its shared instance. If none exists, the last
     * NoSuchMethodException reaches inject.
     */
    private Object create(Class<?> type) throws ReflectiveOperationException {
        try {
            Method getInstance = type.getMethod("getInstance", Context.class);
            return getInstance.invoke(null, this);
        } catch (NoSuchMethodException e) {
            // no singleton for a context
        }
        try {
            return type.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException e) {
            // no singleton
        }
        try {
            return type.getConstructor(Context.class).newInstance(this);
        } catch (NoSuchMethodException e) {
            return type.getConstructor().newInstance();
        }
    }

    public String getSentryDSN() {
        // A JVM system property "welretor.sentry_dsn" overrides the value from the properties
        // file.
        return System.getProperty("welretor." + SENTRY_DSN, mProperties.getProperty(SENTRY_DSN));
    }

    public NetworkConnectivityManager getConnectivityManager() {
        return mConnectivityManager;
    }

    public void setBeaconManager(BeaconManager beaconManager) {
        mBeaconManager = beaconManager;
    }

    /**
     * Keeps the updated profile of the logged in user.
     */
    public void updateUser(User user) {
        // Keeps the stored password token, replacing only the user.
        StateManager.updateUser(this, user, StateManager.getPasswordToken(this));
    }

    public boolean isToPushToFacebook() {
        return StateManager.isPushToFacebook(this);
    }

    public boolean isToPushToTwitter() {
        return StateManager.isPushToTwitter(this);
    }

    public boolean isPushToLinkedIn() {
        return StateManager.isPushToLinkedIn(this);
    }
}
