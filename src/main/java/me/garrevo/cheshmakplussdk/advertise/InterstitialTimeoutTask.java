/*
 * Runs when the interstitial load timer expires. If the ad has neither failed nor loaded and its
 * activity is not finishing, it sets failed, reports onAdFailedToLoad once by clearing the
 * callback, and sets currentNetwork to "fld".
 */
package me.garrevo.cheshmakplussdk.advertise;

public final class InterstitialTimeoutTask implements Runnable {
    public GarrevoInterstitialAd ad;

    public InterstitialTimeoutTask(GarrevoInterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        if (!ad.failed && !ad.isLoaded() && !ad.activity.isFinishing()) {
            ad.failed = true;
            if (ad.callback != null) {
                ad.callback.onAdFailedToLoad();
                ad.callback = null;
            }
            // mark the load as failed
            ad.currentNetwork = "fld";
        }
    }
}
