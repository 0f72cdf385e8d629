/*
 * Callback for the Garrevo interstitial that mirrors SplashAdListener: it sets the activity's
 * adLoaded and adFailed flags and opens MainActivity when the ad is closed.
 */
package com.lorreno.free;

import me.garrevo.cheshmakplussdk.advertise.InterstitialCallback;

public class SplashInterstitialCallback implements InterstitialCallback {
    public final SplashActivity activity;

    public SplashInterstitialCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.adLoaded = true;
    }

    @Override
    public void onAdFailedToLoad() {
        activity.adLoaded = false;
        activity.adFailed = true;
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
        SplashActivity.openMainActivity(activity);
    }
}
