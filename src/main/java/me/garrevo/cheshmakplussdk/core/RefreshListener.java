package me.garrevo.cheshmakplussdk.core;

/**
 * Told when a new remote config has been applied, so an ad waiting for it can load.
 */
public interface RefreshListener {
    /**
     * Runs on the main thread; see RefreshAds.refresh.
     */
    void onRefresh();
}
