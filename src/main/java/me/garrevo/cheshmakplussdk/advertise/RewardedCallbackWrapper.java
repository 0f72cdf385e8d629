/*
 * Passes rewarded-video callbacks to an optional inner RewardedCallback and skips each call when
 * that callback is null. Only the loaded callback is filtered: once noAdsAvailable is set on the
 * GarrevoRewardedAd, as RewardedTimeoutTask does, a load that arrives late is not passed on after
 * the failure.
 */
package me.garrevo.cheshmakplussdk.advertise;

public final class RewardedCallbackWrapper implements RewardedCallback {

    public GarrevoRewardedAd ad;
    public RewardedCallback callback;

    public RewardedCallbackWrapper(GarrevoRewardedAd ad, RewardedCallback callback) {
        this.ad = ad;
        this.callback = callback;
    }


    @Override
    public void onRewardedVideoAdLoaded() {
        if (callback != null && !ad.noAdsAvailable) {
            callback.onRewardedVideoAdLoaded();

        }
    }

    @Override
    public void onRewarded() {
        if (callback != null) {
            callback.onRewarded();

        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (callback != null) {
            callback.onRewardedVideoAdClosed();

        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad() {
        if (callback != null) {
            callback.onRewardedVideoAdFailedToLoad();

        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        if (callback != null) {
            callback.onRewardedVideoAdOpened();

        }
    }
}
