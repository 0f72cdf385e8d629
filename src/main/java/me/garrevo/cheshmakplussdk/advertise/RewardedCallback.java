package me.garrevo.cheshmakplussdk.advertise;

/**
 * Events of a rewarded video ad; onRewarded reports the reward separately from closing.
 */
public interface RewardedCallback {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad();

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    void onRewarded();
}
