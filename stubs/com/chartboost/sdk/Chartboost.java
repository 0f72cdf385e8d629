// Stand-in for the Chartboost SDK (not served by any registry): records calls, never has an ad cached.
package com.chartboost.sdk;

import android.app.Activity;

public final class Chartboost {
    public static String lastCall;
    public static ChartboostDelegate delegate;

    /**
     * Only records the app id here, whereas Chartboost's startWithAppId starts the SDK.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        lastCall = "startWithAppId " + appId;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void setActivityCallbacks(boolean enabled) {
        lastCall = "setActivityCallbacks " + enabled;
    }

    public static void setAutoCacheAds(boolean autoCache) {
        lastCall = "setAutoCacheAds " + autoCache;
    }

    public static void onCreate(Activity activity) {
        lastCall = "onCreate";
    }

    public static void onStart(Activity activity) {
        lastCall = "onStart";
    }

    public static void onResume(Activity activity) {
        lastCall = "onResume";
    }

    /**
     * Always false here; in Chartboost it tells whether an interstitial is cached.
     */
    public static boolean hasInterstitial(String location) {
        return false;
    }

    public static void cacheInterstitial(String location) {
        lastCall = "cacheInterstitial " + location;
    }

    public static void showInterstitial(String location) {
        lastCall = "showInterstitial " + location;
    }

    public static boolean hasRewardedVideo(String location) {
        return false;
    }

    public static void cacheRewardedVideo(String location) {
        lastCall = "cacheRewardedVideo " + location;
    }

    public static void showRewardedVideo(String location) {
        lastCall = "showRewardedVideo " + location;
    }
}
