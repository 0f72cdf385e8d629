/*
 * A Runnable that createRewardedAd posts to the UI thread when it is called from another thread.
 * It performs the same two steps the main-thread path runs inline: attach the listener, then load.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class RewardedAdLoadTask implements Runnable {
    public Activity activity;
    public RewardedVideoAd rewardedAd;
    public RewardedCallback callback;
    public AdMobAdvertiser adManager;

    @Override
    public final void run() {
        // The listener is attached before the load starts, so the load result reaches it.
        rewardedAd.setRewardedVideoAdListener(new RewardedAdListener(adManager, callback));
        AdMobAdvertiser.loadRewardedAd(rewardedAd, activity);
    }

    public RewardedAdLoadTask(AdMobAdvertiser adManager, RewardedCallback callback, RewardedVideoAd rewardedAd, Activity activity) {
        this.adManager = adManager;
        this.callback = callback;
        this.rewardedAd = rewardedAd;
        this.activity = activity;
    }
}
