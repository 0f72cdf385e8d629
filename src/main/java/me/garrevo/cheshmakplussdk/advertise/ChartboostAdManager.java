/*
 * Starts the Chartboost SDK for an activity and caches an interstitial or a rewarded video,
 * reporting refusals to the listener. The latency clock starts at each cacheAd call and is handed
 * to the delegate.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;

import me.garrevo.cheshmakplussdk.core.PreferenceStore;

public final class ChartboostAdManager {
    public AdEventListener listener;
    public long requestTime;
    /**
     * Chartboost location names, used both to cache ads and to check readiness.
     */
    public String interstitialId = "Default";
    public String rewardedId = "Default";

    /**
     * An adType of 1 caches an interstitial and 2 a rewarded video; other values still start the
     * SDK but cache nothing.
     */
    public final void cacheAd(Activity activity, Object callback, int adType) {
        this.requestTime = AdAnalytics.now();
        // Caching is skipped when AdAnalytics.isAppInBackground() is true, which the message
        // reports as the app being in the background, or when AdAnalytics.isSdkAvailable() is false.
        if (!AdAnalytics.isAppInBackground() && AdAnalytics.isSdkAvailable()) {
            if (!PreferenceStore.init(activity).isAdvertiseEnabled()) {
                if (this.listener != null) {
                    this.listener.onError("ch", "Advertise not enable");
                }

            } else {
                String signature = PreferenceStore.instance.getChartboostAdsAppSignature();
                Chartboost.startWithAppId(activity, PreferenceStore.instance.getChartboostAppId(), signature);
                // Created on first use so the delegate below gets a shared analytics instance.
                if (AdAnalytics.instance == null) {
                    AdAnalytics.instance = new AdAnalytics();
                }

                Chartboost.setDelegate(new ChartboostDelegateAdapter(AdAnalytics.instance, this.listener, this.requestTime));
                // With the SDK's activity callbacks turned off, the lifecycle calls below are made
                // by hand for this activity.
                Chartboost.setActivityCallbacks(false);
                Chartboost.setAutoCacheAds(true);

                Chartboost.onCreate(activity);
                Chartboost.onStart(activity);
                Chartboost.onResume(activity);
                if (adType == 1) {
                    // Caching is skipped when an ad for that location is already ready.
                    if (!Chartboost.hasInterstitial(this.interstitialId)) {
                        Chartboost.cacheInterstitial(this.interstitialId);
                    }
                }

                if (adType == 2) {
                    if (!Chartboost.hasRewardedVideo(this.rewardedId)) {
                        Chartboost.cacheRewardedVideo(this.rewardedId);
                    }
                }

            }
        } else {
            if (this.listener != null) {
                this.listener.onError("ch", AdAnalytics.isAppInBackground() ? "app in background" : "Garrevo not available");
            }

        }
    }

    /**
     * Asks the SDK about the same location that cacheAd fills.
     */
    public final Boolean isRewardedVideoReady() {
        return Chartboost.hasRewardedVideo(this.rewardedId);
    }

    public final Boolean isInterstitialReady() {
        return Chartboost.hasInterstitial(this.interstitialId);
    }
}
