// Stand-in for the Unity Ads SDK (not served by any registry): records calls, never has an ad ready.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {
    public static boolean initialized;
    public static String lastCall;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        lastCall = "initialize " + gameId;
        initialized = true;
    }

    /**
     * Always false here, unlike Unity Ads once loaded.
     */
    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
        lastCall = "show " + placementId;
    }

    public static void load(String placementId) {
        lastCall = "load " + placementId;
    }
}
