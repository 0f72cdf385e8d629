package me.garrevo.cheshmakplussdk.advertise;

/**
 * Events in a banner ad's life; implementations may leave any of them empty.
 */
public interface BannerCallback {
    void onAdLoaded();

    void onAdFailedToLoad();

    void onAdOpened();

    void onAdClosed();
}
