/*
 * Passes interstitial callbacks on to an optional inner callback and skips each call when that
 * callback is null. Only onAdLoaded is filtered: it is dropped once the GarrevoInterstitialAd has
 * failed, so a load reported after the failure does not reach the caller.
 */
package me.garrevo.cheshmakplussdk.advertise;

public final class InterstitialCallbackWrapper implements InterstitialCallback {

    public GarrevoInterstitialAd ad;
    public InterstitialCallback callback;

    public InterstitialCallbackWrapper(GarrevoInterstitialAd ad, InterstitialCallback callback) {
        this.ad = ad;
        this.callback = callback;
    }

    @Override
    public void onAdLoaded() {
        if (callback != null && !ad.failed) {
            callback.onAdLoaded();

        }
    }

    @Override
    public void onAdOpened() {
        if (callback != null) {
            callback.onAdOpened();

        }
    }

    @Override
    public void onAdClosed() {
        if (callback != null) {
            callback.onAdClosed();

        }
    }

    @Override
    public void onAdFailedToLoad() {
        if (callback != null) {
            callback.onAdFailedToLoad();

        }
    }
}
