/*
 * Turns IronSource interstitial callbacks into calls on the show task's InterstitialCallback and
 * AdEventListener; either may be null. Ready maps to onAdLoaded plus onConfig. Load failure maps
 * to onError. Opening maps to onAdOpened, a show-count increment and onContent. A click maps to
 * onEvent. Every event-listener call uses the network name "is". Opening pauses IronSource on the
 * task's activity, and closing resumes it and then requests the next interstitial.
 */
package me.garrevo.cheshmakplussdk.advertise;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import me.garrevo.cheshmakplussdk.core.PreferenceStore;

public final class IronSourceInterstitialListener implements InterstitialListener {
    public IronSourceShowTask loader;

    public IronSourceInterstitialListener(IronSourceShowTask loader) {
        this.loader = loader;
    }

    @Override
    public void onInterstitialAdReady() {
        if (loader.callback != null) {
            loader.callback.onAdLoaded();
        }
        if (loader.eventListener != null) {
            loader.eventListener.onConfig("is", null);
        }
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        new StringBuilder("onInterstitialAdLoadFailed ").append(ironSourceError.getErrorMessage());
        if (loader.eventListener != null) {
            // A load failure goes only to the event listener; the InterstitialCallback receives no
            // onAdFailedToLoad here, so fallback and failure reporting rest with that listener.
            loader.eventListener.onError("is", ironSourceError.getErrorMessage());
        }
    }

    @Override
    public void onInterstitialAdOpened() {
        IronSource.onPause(loader.activity);

        if (loader.callback != null) {
            loader.callback.onAdOpened();
        }

        // The same show count is incremented here as for dialogs shown by GarrevoShowRunnable.
        PreferenceStore.instance.setInterstitialShowCount(PreferenceStore.instance.getInterstitialShowCount() + 1);

        if (loader.eventListener != null) {
            loader.eventListener.onContent("is");
        }
    }

    @Override
    public void onInterstitialAdClosed() {

        IronSource.onResume(loader.activity);

        if (loader.callback != null) {
            loader.callback.onAdClosed();
        }

        // Loading again right after the close prepares the next interstitial without running
        // IronSourceShowTask again.
        IronSource.loadInterstitial();
    }

    @Override
    public void onInterstitialAdShowSucceeded() {

    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        new StringBuilder("onInterstitialAdShowFailed ").append(ironSourceError.getErrorMessage());
    }

    @Override
    public void onInterstitialAdClicked() {

        if (loader.eventListener != null) {
            loader.eventListener.onEvent("is", null);
        }
    }
}
