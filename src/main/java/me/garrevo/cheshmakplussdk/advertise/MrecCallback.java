package me.garrevo.cheshmakplussdk.advertise;

/**
 * Events in an mrec ad's life; implementations may leave any of them empty.
 */
public interface MrecCallback {
    void onAdLoaded();

    void onAdFailedToLoad();

    void onAdOpened();

    void onAdClosed();
}
