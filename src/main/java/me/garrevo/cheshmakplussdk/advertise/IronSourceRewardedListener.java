/*
 * Connects IronSource rewarded-video callbacks to a RewardedCallback and to the loader's
 * AdEventListener, each of which may be null. Availability turning true counts as a finished load
 * and triggers onRewardedVideoAdLoaded plus onConfig. Opening pauses IronSource and reports
 * onContent, and closing resumes it. A show failure reports onError and a click reports onEvent,
 * always under the network name "is". eventListener is read from the loader on each callback, so
 * replacing it on the IronSourceAdLoader redirects later events.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public final class IronSourceRewardedListener implements RewardedVideoListener {
    public IronSourceAdLoader initializer;
    public Activity activity;
    public RewardedCallback callback;

    public IronSourceRewardedListener(IronSourceAdLoader initializer, Activity activity, RewardedCallback callback) {
        this.initializer = initializer;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        IronSource.onPause(activity);
        if (callback != null) {
            callback.onRewardedVideoAdOpened();
        }
        if (initializer.eventListener != null) {
            initializer.eventListener.onContent("is");
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        IronSource.onResume(activity);
        if (callback != null) {
            callback.onRewardedVideoAdClosed();
        }
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        new StringBuilder("onRewardedVideoAvailabilityChanged ").append(available);

        // A change to unavailable reports nothing. Each change back to true reports a load again,
        // so the callback can see more than one load.
        if (available) {
            if (callback != null) {
                callback.onRewardedVideoAdLoaded();
            }
            if (initializer.eventListener != null) {
                initializer.eventListener.onConfig("is", null);
            }
        }
    }

    @Override
    public void onRewardedVideoAdStarted() {

    }

    @Override
    public void onRewardedVideoAdEnded() {

    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {

    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        new StringBuilder("onRewardedVideoAdShowFailed ").append(ironSourceError.getErrorMessage());
        if (initializer.eventListener != null) {
            // A show failure is passed only to the event listener, not to the RewardedCallback.
            initializer.eventListener.onError("is", ironSourceError.getErrorMessage());
        }
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {

        if (initializer.eventListener != null) {
            initializer.eventListener.onEvent("is", null);
        }
    }
}
