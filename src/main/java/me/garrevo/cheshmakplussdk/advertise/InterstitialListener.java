/*
 * Forwards AdMob interstitial events to the app callback and to the tracker's listener. It sends
 * an analytics event with latency on load and counts each opening in preferences.
 */
package me.garrevo.cheshmakplussdk.advertise;

import com.google.android.gms.ads.AdListener;

import me.garrevo.cheshmakplussdk.core.PreferenceStore;

public final class InterstitialListener extends AdListener {
    public AdMobAdvertiser tracker;
    public InterstitialCallback callback;
    public PreferenceStore preferences;

    public InterstitialListener(AdMobAdvertiser tracker, InterstitialCallback callback, PreferenceStore preferences) {
        this.tracker = tracker;
        this.callback = callback;
        this.preferences = preferences;
    }

    @Override
    public final void onAdClosed() {
        if (this.callback != null) {
            this.callback.onAdClosed();
        }
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        // Failures reach only the tracker listener; no analytics event is sent.
        if (this.tracker.listener != null) {
            this.tracker.listener.onError("admob", "Failed to load id is :" + errorCode);
        }
    }

    @Override
    public final void onAdImpression() {
    }

    @Override
    public final void onAdLeftApplication() {
    }

    @Override
    public final void onAdLoaded() {
        if (this.callback != null) {
            this.callback.onAdLoaded();
        }

        // For interstitials, onContent waits until the ad is opened, and a load reports only
        // onConfig.
        if (this.tracker.listener != null) {
            this.tracker.listener.onConfig("admob", null);
        }

        // Latency counts from the tracker's loadStartTime, so the figure means something only if
        // that was set when the request started.
        AdAnalytics.putEventParam("AdNetworkLatency", AdAnalytics.now() - this.tracker.loadStartTime);
        AdAnalytics.putEventParam("AdType", "interstitial");
        AdAnalytics.putEventParam("AdNetworkSuccess", true);
        AdAnalytics.putEventParam("AdNetworkName", "admob");
        AdAnalytics.sendEvent();
    }

    @Override
    public final void onAdOpened() {
        if (this.callback != null) {
            this.callback.onAdOpened();
        }
        // The stored show count is read, incremented and written back on every opening, before the
        // listener hears of it.
        this.preferences.setInterstitialShowCount(this.preferences.getInterstitialShowCount() + 1);
        if (this.tracker.listener != null) {
            this.tracker.listener.onContent("admob");
        }
    }

    @Override
    public final void onAdClicked() {
        if (this.tracker.listener != null) {
            this.tracker.listener.onEvent("admob", null);
        }
    }
}
