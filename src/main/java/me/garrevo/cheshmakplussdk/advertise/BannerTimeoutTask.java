/*
 * Runs when the banner's load timer expires. If no network has loaded and the banner has not
 * already failed, it marks the banner failed, reports onAdFailedToLoad at most once by clearing
 * the callback afterward, empties the view and sets networkName to "fld".
 */
package me.garrevo.cheshmakplussdk.advertise;

public final class BannerTimeoutTask implements Runnable {
    public GarrevoBannerAd ad;

    public BannerTimeoutTask(GarrevoBannerAd ad) {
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
            ad.removeAllViews();
            // mark the load as failed
            ad.networkName = "fld";
        }
    }
}
