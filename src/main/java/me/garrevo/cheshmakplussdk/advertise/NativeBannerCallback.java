package me.garrevo.cheshmakplussdk.advertise;

/**
 * Events in a native banner's life; implementations may leave any of them empty.
 */
public interface NativeBannerCallback {
    void onAdLoaded();

    void onAdFailedToLoad();

    void onAdOpened();

    void onAdClosed();
}
