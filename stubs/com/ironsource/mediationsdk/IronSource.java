// Stand-in for the IronSource mediation SDK (not served by any registry): records calls, never has an ad,
// and reports each load or show as failed to the listener the SDK set.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Never fetches an ad, unlike the SDK. Init and the lifecycle calls only record lastCall, and both
 * ready checks return false. Each interstitial load or show, and each rewarded show, posts a
 * failure with code 509 to the listener held at call time, on the main thread. Setting a rewarded
 * listener at once posts availability false. With a null listener, nothing is posted.
 */
public final class IronSource {
    public static final int NO_FILL = 509;

    public enum AD_UNIT {
        INTERSTITIAL, REWARDED_VIDEO
    }

    public static String lastCall;
    public static String userId;
    public static InterstitialListener interstitialListener;
    public static RewardedVideoListener rewardedVideoListener;

    public static String getAdvertiserId(Context context) {
        return "";
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        lastCall = "init " + appKey;
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        lastCall = "shouldTrackNetworkState " + track;
    }

    public static void onResume(Activity activity) {
        lastCall = "onResume";
    }

    public static void onPause(Activity activity) {
        lastCall = "onPause";
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        lastCall = "loadInterstitial";
        final InterstitialListener listener = interstitialListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInterstitialAdLoadFailed(new IronSourceError(NO_FILL, "no fill"));
                }
            });
        }
    }

    public static void showInterstitial() {
        lastCall = "showInterstitial";
        final InterstitialListener listener = interstitialListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInterstitialAdShowFailed(new IronSourceError(NO_FILL, "no fill"));
                }
            });
        }
    }

    public static void setRewardedVideoListener(final RewardedVideoListener listener) {
        rewardedVideoListener = listener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedVideoAvailabilityChanged(false);
                }
            });
        }
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void showRewardedVideo() {
        lastCall = "showRewardedVideo";
        final RewardedVideoListener listener = rewardedVideoListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedVideoAdShowFailed(new IronSourceError(NO_FILL, "no fill"));
                }
            });
        }
    }
}
