package me.garrevo.cheshmakplussdk.advertise;

/**
 * Events in an interstitial ad's life; implementations may leave any of them empty.
 */
public interface InterstitialCallback {
    void onAdLoaded();

    void onAdFailedToLoad();

    void onAdOpened();

    void onAdClosed();
}
