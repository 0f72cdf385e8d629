/*
 * Forwards AdMob events for a native banner to the holder's callback and to the tracker's
 * listener. A failed load reports an error only, with no analytics event.
 */
package me.garrevo.cheshmakplussdk.advertise;

import com.google.android.gms.ads.AdListener;

public final class NativeBannerListener extends AdListener {

    public AdMobAdvertiser tracker;
    public GarrevoNativeBannerAd nativeBannerAd;

    public NativeBannerListener(AdMobAdvertiser tracker, GarrevoNativeBannerAd nativeBannerAd) {
        this.tracker = tracker;
        this.nativeBannerAd = nativeBannerAd;
    }

    @Override
    public final void onAdClosed() {
        //calls onClosed
        if (nativeBannerAd.getNativeBannerCallback() != null)
            nativeBannerAd.getNativeBannerCallback().onAdClosed();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        //show error callback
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
        // Config and content are reported before the failed check, so the tracker listener hears
        // of the load even when the holder is marked failed.
        if (this.tracker.listener != null) {
            this.tracker.listener.onConfig("admob", null);
        }
        if (this.tracker.listener != null) {
            this.tracker.listener.onContent("admob");
        }
        // A holder marked failed gets no loaded callback; this listener never touches any views.
        if (nativeBannerAd.isFailed()) return;
        if (nativeBannerAd.getNativeBannerCallback() != null)
            nativeBannerAd.getNativeBannerCallback().onAdLoaded();
    }

    @Override
    public final void onAdOpened() {
        // Opening notifies the holder's callback before the tracker listener's event.
        if (nativeBannerAd.getNativeBannerCallback() != null) {
            nativeBannerAd.getNativeBannerCallback().onAdOpened();
        }
        if (this.tracker.listener != null) {
            this.tracker.listener.onEvent("admob", null);
        }
    }

    /**
     * Clicks reach only the tracker listener, not the holder's callback.
     */
    @Override
    public final void onAdClicked() {
        if (this.tracker.listener != null) {
            this.tracker.listener.onEvent("admob", null);
        }
    }

}
