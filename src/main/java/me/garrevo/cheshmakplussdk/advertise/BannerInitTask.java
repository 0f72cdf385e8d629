/*
 * Clears a GarrevoBannerAd container and, when the activity and its resources are available,
 * stores a new GarrevoBannerWebView built with the attributes and listener in the shared state.
 * Attaching is left to BannerAttachTask, which reads state.bannerView.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;
import android.util.AttributeSet;

/**
 * Recreates the banner web view inside a GarrevoBannerAd container.
 */
public final class BannerInitTask implements Runnable {
    public AdViewState state;
    public GarrevoBannerAd banner;
    public Activity activity;
    public AttributeSet attributes;
    public AdEventListener listener;

    public BannerInitTask(final AdViewState state, final GarrevoBannerAd banner, final Activity activity, final AttributeSet attributes, AdEventListener listener) {
        this.state = state;
        this.banner = banner;
        this.activity = activity;
        this.attributes = attributes;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The container is emptied even when no new view is made, so it stays empty if the
        // activity or its resources are missing.
        this.banner.removeAllViews();
        if (this.activity != null && this.activity.getResources() != null) {
            state.bannerView = new GarrevoBannerWebView(this.activity, this.attributes, this.banner, this.listener);
        }

    }
}
