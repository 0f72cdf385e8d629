package me.garrevo.cheshmakplussdk.advertise;

import me.garrevo.cheshmakplussdk.core.GarrevoPlus;
import me.garrevo.cheshmakplussdk.core.PreferenceStore;

public final class AdUtils {

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return now();
    }

    public static long currentTimeMillis() {
        return now();
    }

    //a network is kept when this value does not exceed its probability
    public static double randomValue() {
        // In [0, 1). A probability of 1 always keeps the network; 0 keeps it only when the value
        // is exactly 0.
        return Math.random();
    }

    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public static boolean isClassPresent(String className) {
        return isClassAvailable(className);
    }

    /**
     * True when no activity is started and one has already stopped, so a cold start counts as
     * foreground. Always false when the background check is turned off in the config.
     */
    public static boolean isAppInBackground() {
        PreferenceStore preferenceStore = PreferenceStore.instance;
        if (preferenceStore != null) {
            // Read under the store lock, like every other store access.
            synchronized (preferenceStore) {
                if (!preferenceStore.preferences.getBoolean("GARREVO_BACKGROUND_CHECK_ENABLE", true)) {
                    return false;
                }
            }
        }
        // Example: one activity stopped and none started gives 0 and true, so the app is in the
        // background.
        return GarrevoPlus.startedActivities == 0 && GarrevoPlus.activityStopped;
    }

    public static boolean isInBackground() {
        return isAppInBackground();
    }

    //the maker's core SDK is on the class path
    public static boolean isGarrevoAvailable() {
        return isClassAvailable("me.garrevo.android.sdk.core.Garrevo");
    }

    public static boolean isAvailable() {
        return isGarrevoAvailable();
    }

    public static int getGarrevoVersion() {
        return UnityAdsManager.getSdkVersion();
    }
}
