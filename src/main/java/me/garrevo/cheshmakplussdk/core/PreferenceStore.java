/*
 * A process-wide settings store over one SharedPreferences file and a single shared editor. init
 * must have run before any getter, since each getter locks on PreferenceStore.instance. Writes
 * commit synchronously under that lock, so the editor is never used by two threads at once. Keys
 * that are absent give defaults: null for the config and app key, "" for network IDs, 0 for counts
 * and times, and true for ADVERTISE_ENABLE.
 */
package me.garrevo.cheshmakplussdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The SDK's settings store. It opens the same file as eventlib's store, so both share their keys.
 * Accessors lock on instance, as the callers do.
 */
public final class PreferenceStore {
    public static PreferenceStore instance;

    /**
     * One editor for all writes, so its staged changes only stay consistent under the lock.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    private final Context context;

    /**
     * Fixed JSON arrays of one unit object each, held in memory and not read from the file.
     */
    public String bannerTestUnits = "[{\"id\":\"ca-app-pub-3940256099942544/6300978111\"}]";
    public String interstitialTestUnits = "[{\"id\":\"ca-app-pub-3940256099942544/1033173712\"}]";
    public String rewardedTestUnits = "[{\"id\":\"ca-app-pub-3940256099942544/5224354917\"}]";

    private PreferenceStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("garrevo_storage_preference", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Locks the class, so two first calls made at once still create only one store. The
     * application context is kept, so no activity is held.
     */
    public static synchronized PreferenceStore init(Context context) {
        if (instance == null)
            instance = new PreferenceStore(context.getApplicationContext());
        return instance;
    }

    public static PreferenceStore getInstance(Context context) {
        return init(context);
    }

    /**
     * Returns null until init has run.
     */
    public static PreferenceStore getInstance() {
        return instance;
    }

    /**
     * Null until an init reply with a config has been stored.
     */
    public final String getPlusConfig() {
        synchronized (PreferenceStore.instance) {
            return preferences.getString("PLUS_CONFIG", null);
        }
    }

    /**
     * "" once with() has run, even without an app key in the meta-data; null before that.
     */
    public final String getAppKey() {
        synchronized (PreferenceStore.instance) {
            return preferences.getString("APPKEY_PREFERENCE", null);
        }
    }

    /**
     * The ANDROID_ID, cached on first use; "" when it cannot be read.
     */
    public final String getDeviceId() {
        synchronized (PreferenceStore.instance) {
            String deviceId = preferences.getString("DEVICE_ID", null);
            // Only a real ID is cached. When ANDROID_ID is null, "" is returned without being
            // stored, so the next call reads it again.
            if (deviceId == null) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (deviceId == null) return "";
                editor.putString("DEVICE_ID", deviceId).commit();
            }
            return deviceId;
        }
    }

    public final boolean isAdvertiseEnabled() {
        synchronized (PreferenceStore.instance) {
            return preferences.getBoolean("ADVERTISE_ENABLE", true);
        }
    }

    public final void markAdsUsed() {
        synchronized (PreferenceStore.instance) {
            editor.putBoolean("ADS_USED", true).commit();
        }
    }

    /**
     * The network IDs here and below are "" until a config stores them.
     */
    public final String getGoogleAdsAppId() {
        synchronized (PreferenceStore.instance) {
            return preferences.getString("GOOGLE_ADS_APPLICATION_ID", "");
        }
    }

    public final String getGoogleAdsNativeUnitId() {
        synchronized (PreferenceStore.instance) {
            return preferences.getString("GOOGLE_ADS_NATIVE_UNIT_ID", "");
        }
    }

    public final String getChartboostAppId() {
        synchronized (PreferenceStore.instance) {
            return preferences.getString("CHARTBOOST_ADS_APP_ID", "");
        }
    }

    public final String getChartboostAdsAppSignature() {
        synchronized (PreferenceStore.instance) {
            return preferences.getString("CHARTBOOST_ADS_APP_SIGNATURE", "");
        }
    }

    public final String getIronSourceAppKey() {
        synchronized (PreferenceStore.instance) {
            return preferences.getString("IRON_SOURCE_APP_KEY", "");
        }
    }

    public final String getUnityGameId() {
        synchronized (PreferenceStore.instance) {
            return preferences.getString("UNITY_ADS_GAME_ID", "");
        }
    }

    public final long getLastInterstitialShowTime() {
        synchronized (PreferenceStore.instance) {
            return preferences.getLong("LAST_INTERSTITIAL_SHOW", 0);
        }
    }

    public final int getInterstitialShowCount() {
        synchronized (PreferenceStore.instance) {
            return preferences.getInt("INTERSTITIAL_SHOW_COUNT", 0);
        }
    }

    /**
     * A count above 0 means an ad was just opened, so the time of that show is stored as well.
     */
    public final void setInterstitialShowCount(int count) {
        // Example: count 0 stores only the count. Count 3 stores the count and the current time in
        // one commit.
        synchronized (PreferenceStore.instance) {
            editor.putInt("INTERSTITIAL_SHOW_COUNT", count);
            if (count > 0)
                editor.putLong("LAST_AD_SHOW_TIME", System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * 0 means no ad has been shown yet.
     */
    public final long getLastAdShowTime() {
        synchronized (PreferenceStore.instance) {
            return preferences.getLong("LAST_AD_SHOW_TIME", 0);
        }
    }
}
