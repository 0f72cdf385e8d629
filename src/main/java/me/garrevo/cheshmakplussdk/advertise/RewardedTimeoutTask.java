/*
 * Runs when the rewarded load timer expires. If noAdsAvailable is not yet set, nothing has loaded
 * and the activity is not finishing, it sets noAdsAvailable, reports the failure at most once by
 * clearing the callback, and sets currentNetwork to "fld".
 */
package me.garrevo.cheshmakplussdk.advertise;

public final class RewardedTimeoutTask implements Runnable {
    public GarrevoRewardedAd ad;

    public RewardedTimeoutTask(GarrevoRewardedAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        if (!ad.noAdsAvailable && !ad.isLoaded() && !ad.activity.isFinishing()) {
            ad.noAdsAvailable = true;
            if (ad.callback != null) {
                ad.callback.onRewardedVideoAdFailedToLoad();
                ad.callback = null;
            }
            // mark the load as failed
            ad.currentNetwork = "fld";
        }
    }
}
