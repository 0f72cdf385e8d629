/*
 * Runs when the native banner load timer expires. If the ad has neither failed nor loaded, it sets
 * failed, reports onAdFailedToLoad at most once by clearing the callback, and sets currentNetwork
 * to "fld".
 */
package me.garrevo.cheshmakplussdk.advertise;

public final class NativeTimeoutTask implements Runnable {
    public GarrevoNativeBannerAd ad;

    public NativeTimeoutTask(GarrevoNativeBannerAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        if (!ad.failed && !ad.isLoaded) {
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
