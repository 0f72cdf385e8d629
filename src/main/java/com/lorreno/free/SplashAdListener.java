/*
 * Google Mobile Ads listener for the splash interstitial: it records load success or failure in
 * the activity's flags and moves on to MainActivity when the ad is closed.
 */
package com.lorreno.free;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

public class SplashAdListener extends AdListener {
    public final SplashActivity activity;

    public SplashAdListener(SplashActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onAdLoaded() {
        Log.i("testad", "onAdLoaded");
       activity.adLoaded=true;

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        activity.adLoaded = false;
        activity.adFailed = true;
        Log.i("testad", "onAdFailedToLoad");
    }

    @Override
    public void onAdClicked() {
    }

    /**
     * Once the ad is shown the splash timer has already fired, so closing it is what leads on to
     * the main screen.
     */
    @Override
    public void onAdClosed() {
        // Code to be executed when the interstitial ad is closed.
        SplashActivity.openMainActivity(activity);
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdOpened() {
    }
}
