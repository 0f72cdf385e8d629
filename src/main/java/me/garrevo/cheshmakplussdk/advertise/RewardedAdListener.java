/*
 * Forwards Google rewarded video events to the app's RewardedCallback and to the advertiser's
 * listener. On load success or failure, it sends an AdAnalytics event with the latency since
 * adManager.loadStartTime, type "rewarded", a success flag and the name "admob". Started,
 * left-application and completed events are ignored.
 */
package me.garrevo.cheshmakplussdk.advertise;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class RewardedAdListener implements RewardedVideoAdListener {
    /**
     * May be null; every forward checks it first.
     */
    public RewardedCallback callback;
    /**
     * Must be non-null: the load, open and failure handlers read its fields without a check.
     */
    public AdMobAdvertiser adManager;

    @Override
    public final void onRewardedVideoAdLoaded() {
        if (callback != null) {
            callback.onRewardedVideoAdLoaded();
        }
        if (adManager.listener != null) {
            // Configuration is signalled with a null second argument once the video has loaded.
            adManager.listener.onConfig("admob", null);
        }

        // Track successful ad load
        AdAnalytics.putEventParam("AdNetworkLatency", AdAnalytics.now() - adManager.loadStartTime);
        // Latency is now minus loadStartTime, in AdAnalytics.now units; a load started at 1000 and
        // finished at 1750 reports 750.
        AdAnalytics.putEventParam("AdType", "rewarded");
        AdAnalytics.putEventParam("AdNetworkSuccess", Boolean.TRUE);
        AdAnalytics.putEventParam("AdNetworkName", "admob");
        // The parameters collected above go out together as one event.
        AdAnalytics.sendEvent();
    }

    @Override
    public final void onRewarded(RewardItem rewardItem) {
        if (callback != null) {
            callback.onRewarded();
        }
    }

    @Override
    public final void onRewardedVideoStarted() {

    }

    @Override
    public final void onRewardedVideoAdOpened() {
        if (callback != null) {
            callback.onRewardedVideoAdOpened();
        }
        if (adManager.listener != null) {
            // Opening the video is reported to the advertiser's listener as content shown.
            adManager.listener.onContent("admob");
        }
    }

    @Override
    public final void onRewardedVideoAdClosed() {
        if (callback != null) {
            callback.onRewardedVideoAdClosed();
        }
    }

    @Override
    public final void onRewardedVideoAdFailedToLoad(int errorCode) {
        if (adManager.listener != null) {
            // The numeric code is appended to the message, so code 3 gives "Failed to load id is
            // :3". The same text goes into the analytics event.
            adManager.listener.onError("admob", "Failed to load id is :" + errorCode);
        }
        AdAnalytics.putEventParam("AdNetworkLatency", AdAnalytics.now() - adManager.loadStartTime);
        AdAnalytics.putEventParam("AdType", "rewarded");
        AdAnalytics.putEventParam("AdNetworkSuccess", Boolean.FALSE);
        AdAnalytics.putEventParam("AdNetworkName", "admob");
        AdAnalytics.putEventParam("ExceptionMessage", "Failed to load id is :" + errorCode);
        AdAnalytics.sendEvent();
    }

    @Override
    public final void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public final void onRewardedVideoCompleted() {

    }

    /**
     * Built by AdMobAdvertiser and RewardedAdLoadTask just before a rewarded load starts.
     */
    public RewardedAdListener(AdMobAdvertiser adManager, RewardedCallback callback) {
        this.adManager = adManager;
        this.callback = callback;
    }
}
