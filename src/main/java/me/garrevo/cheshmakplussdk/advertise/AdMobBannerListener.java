/*
 * Handles AdMob banner events for one AdView. Opening, closing and loading go to the holder's
 * banner or MREC callback, while load results, opens and clicks go to the tracker's listener.
 * Successful and failed loads also send an analytics event with the latency since the tracker's
 * loadStartTime.
 */
package me.garrevo.cheshmakplussdk.advertise;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Relays load results from one AdView into whichever Garrevo banner or MREC holder was passed as
 * ad. Any other type of ad is ignored by every handler.
 */
public final class AdMobBannerListener extends AdListener {
    /**
     * Its listener field may be null and is checked before every use; its loadStartTime is read
     * for latency.
     */
    public AdMobAdvertiser tracker;
    public Object ad;
    public AdView adView;

    public AdMobBannerListener(AdMobAdvertiser tracker, Object ad, AdView adView) {

        this.tracker = tracker;
        this.ad = ad;
        this.adView = adView;
    }

    @Override
    public final void onAdClosed() {
        //call closed callback
        if (ad instanceof GarrevoBannerAd) {
            GarrevoBannerAd garrevoBannerAd = (GarrevoBannerAd) ad;
            if (garrevoBannerAd.getBannerCallback() != null)
                garrevoBannerAd.getBannerCallback().onAdClosed();
        } else if (ad instanceof GarrevoMrecAd) {
            GarrevoMrecAd garrevoMrecAd = (GarrevoMrecAd) ad;
            if (garrevoMrecAd.getMrecCallback() != null)
                garrevoMrecAd.getMrecCallback().onAdClosed();
        }
    }

    /**
     * A failed load reaches the tracker listener and analytics but not the holder's callback.
     */
    @Override
    public final void onAdFailedToLoad(int errorCode) {
        //show error callback
        if (this.tracker.listener != null) {
            this.tracker.listener.onError("admob", "Failed number is :" + errorCode);
        }
        // Latency is now minus loadStartTime; for example, 1500 minus 1200 gives 300 in the
        // clock's units.
        AdAnalytics.putEventParam("AdNetworkLatency", AdAnalytics.now() - this.tracker.loadStartTime);
        AdAnalytics.putEventParam("AdType", "banner");
        AdAnalytics.putEventParam("AdNetworkSuccess", false);
        AdAnalytics.putEventParam("AdNetworkName", "admob");
        AdAnalytics.putEventParam("ExceptionMessage", "Failed to load id is :" + errorCode);
        AdAnalytics.sendEvent();
    }

    @Override
    public final void onAdImpression() {
    }

    @Override
    public final void onAdLeftApplication() {
    }

    @Override
    public final void onAdLoaded() {
        // The tracker listener hears of config and content before the failed check, so it is told
        // even when the holder is marked failed.
        if (this.tracker.listener != null) {
            this.tracker.listener.onConfig("admob", null);
        }
        if (this.tracker.listener != null) {
            this.tracker.listener.onContent("admob");
        }
        if (ad instanceof GarrevoBannerAd) {
            GarrevoBannerAd garrevoBannerAd = (GarrevoBannerAd) ad;
            // The failed flag is read first because the holder is cleared either way, so a failed
            // holder ends up empty.
            final boolean failed = garrevoBannerAd.isFailed();
            // Clearing also detaches this AdView if an earlier load added it, since adding a view
            // that already has a parent throws.
            garrevoBannerAd.removeAllViews();
            if (failed) return;
            garrevoBannerAd.addView(this.adView);
            //call loaded callback
            if (garrevoBannerAd.getBannerCallback() != null)
                garrevoBannerAd.getBannerCallback().onAdLoaded();
            // Analytics is sent only when the view was attached; a failed holder sends none.
            AdAnalytics.putEventParam("AdType", "banner");
            AdAnalytics.putEventParam("AdNetworkLatency", AdAnalytics.now() - this.tracker.loadStartTime);
            AdAnalytics.putEventParam("AdNetworkSuccess", true);
            AdAnalytics.putEventParam("AdNetworkName", "admob");
            AdAnalytics.sendEvent();
        } else if (ad instanceof GarrevoMrecAd) {
            GarrevoMrecAd garrevoMrecAd = (GarrevoMrecAd) ad;
            final boolean failed = garrevoMrecAd.isFailed();
            garrevoMrecAd.removeAllViews();
            if (failed) return;
            garrevoMrecAd.addView(this.adView);
            //call loaded callback
            if (garrevoMrecAd.getMrecCallback() != null)
                garrevoMrecAd.getMrecCallback().onAdLoaded();
            AdAnalytics.putEventParam("AdType", "banner");
            AdAnalytics.putEventParam("AdNetworkLatency", AdAnalytics.now() - this.tracker.loadStartTime);
            AdAnalytics.putEventParam("AdNetworkSuccess", true);
            AdAnalytics.putEventParam("AdNetworkName", "admob");
            AdAnalytics.sendEvent();
        }
    }

    /**
     * Opening goes to the holder's callback first, then to the tracker listener as an event.
     */
    @Override
    public final void onAdOpened() {
        //call opened callback
        if (ad instanceof GarrevoBannerAd) {
            GarrevoBannerAd garrevoBannerAd = (GarrevoBannerAd) ad;
            if (garrevoBannerAd.getBannerCallback() != null)
                garrevoBannerAd.getBannerCallback().onAdOpened();
        } else if (ad instanceof GarrevoMrecAd) {
            GarrevoMrecAd garrevoMrecAd = (GarrevoMrecAd) ad;
            if (garrevoMrecAd.getMrecCallback() != null)
                garrevoMrecAd.getMrecCallback().onAdOpened();
        }
        if (this.tracker.listener != null) {
            this.tracker.listener.onEvent("admob", null);
        }
    }

    /**
     * Clicks reach only the tracker listener; the holder's callback is not told.
     */
    @Override
    public final void onAdClicked() {
        if (this.tracker.listener != null) {
            this.tracker.listener.onEvent("admob", null);
        }
    }
}
