/*
 * A Runnable that registers a new IronSourceInterstitialListener bound to this task's callback,
 * event listener and activity, then asks IronSource to load an interstitial. The listener is set
 * before the load so that it is in place when IronSource reports ready or failure.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;

public final class IronSourceShowTask implements Runnable {

    public final InterstitialCallback callback;
    public final AdEventListener eventListener;
    public final Activity activity;

    public IronSourceShowTask(IronSourceAdLoader initializer, InterstitialCallback callback, AdEventListener eventListener, Activity activity) {
        this.callback = callback;
        this.eventListener = eventListener;
        this.activity = activity;
    }


    @Override
    public void run() {
        IronSource.setInterstitialListener(new IronSourceInterstitialListener(this));
        IronSource.loadInterstitial();
    }
}
