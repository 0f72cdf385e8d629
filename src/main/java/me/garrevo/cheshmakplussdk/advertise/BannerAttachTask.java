/*
 * Puts the shared banner web view into a GarrevoBannerAd container. state.bannerView should
 * already be set, as BannerInitTask does.
 */
package me.garrevo.cheshmakplussdk.advertise;

public final class BannerAttachTask implements Runnable {
    public AdViewState state;
    public GarrevoBannerAd container;

    public BannerAttachTask(final AdViewState state, GarrevoBannerAd container) {
        this.state = state;
        this.container = container;
    }

    @Override
    public final void run() {
        // Old children are cleared only when there is a banner view to replace them.
        if (this.container != null && state.bannerView!=null) {
            this.container.removeAllViews();
        }

        this.container.addView(state.bannerView);
    }
}
