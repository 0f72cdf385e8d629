/*
 * Wraps Unity Ads start-up in a lazily created singleton and offers static helpers for random
 * ints, a reflective SDK version, the current time and UUIDs. initialize calls UnityAds.initialize
 * at most once per instance. It does so only when Unity is not yet initialized, wiring in a
 * UnityAdsListenerWrapper that carries the listener, the rewarded flag and the Unity activity.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;

import com.unity3d.ads.UnityAds;

import java.lang.reflect.Method;
import java.util.Random;

import me.garrevo.cheshmakplussdk.core.GarrevoPlus;
import me.garrevo.cheshmakplussdk.core.PreferenceStore;
import me.garrevo.cheshmakplussdk.core.RemoteConfigManager;

public class UnityAdsManager {
    public static UnityAdsManager instance;
    public boolean initialized = false;

    public UnityAdsManager() {
        RemoteConfigManager.getUnityInterstitialId();
        PreferenceStore preferenceStore = PreferenceStore.instance;
        // The rewarded ID is read under the preference store's lock and skipped entirely in test
        // mode.
        synchronized (preferenceStore) {
            if (!GarrevoPlus.isTestMode()) {
                preferenceStore.preferences.getString("UNITY_ADS_REWARDED_ID", "");
            }
        }
        RemoteConfigManager.getUnityBannerId();
    }

    /**
     * Random.nextInt throws for a limit of 0 or less, so such a limit yields 0; a limit of 3
     * yields 0, 1 or 2.
     */
    public static int randomInt(int limit) {
        try {
            return new Random().nextInt(limit);
        } catch (Throwable e) {
            return 0;
        }
    }

    public static UnityAdsManager getInstance() {
        if (instance == null) {
            instance = new UnityAdsManager();
        }
        return instance;
    }

    public static int getSdkVersion() {
        try {
            Class<?> garrevoSdk = Class.forName("me.garrevo.android.sdk.core.Garrevo");
            Method method = garrevoSdk.getDeclaredMethod("getGarrevoVersion");
            // Returns 0 when the Garrevo SDK class or method is absent or the call fails.
            return (int) method.invoke(null);
        } catch (Exception ignored) {

        }
        return 0;
    }

    public static long currentTimeMillis() {
        // The Date round trip returns the same value as System.currentTimeMillis.
        java.util.Date date = new java.util.Date(System.currentTimeMillis());
        return date.getTime();
    }

    public static String randomUuid() {
        return java.util.UUID.randomUUID().toString();
    }

    public final void initialize(Activity activity, String gameId, AdEventListener listener, long startTime, boolean rewarded, Activity unityActivity) {
        // After the first call, later listeners and rewarded flags are ignored, so the first
        // caller's setup stays in place.
        if (initialized) {
            return;
        }
        if (!UnityAds.isInitialized()) {
            // The last argument turns on Unity test mode whenever Garrevo test mode is on.
            UnityAds.initialize(activity, gameId, new UnityAdsListenerWrapper(this, listener, rewarded, unityActivity), GarrevoPlus.isTestMode());
        }
        // The flag is set even when Unity was already initialized elsewhere, in which case no
        // wrapper from this class is installed.
        initialized = true;
    }

    public final void bindCallback(Object callback) {
        if (callback != null) {
            if (callback instanceof InterstitialCallback) {
                InterstitialCallback interstitialCallback = (InterstitialCallback) callback;
            }
            if (callback instanceof RewardedCallback) {
                RewardedCallback rewardedCallback = (RewardedCallback) callback;
            }
        }
    }
}
