/*
 * Holds mutable state shared by the ad tasks and views, such as the banner and interstitial views,
 * dialogs and the listener. Tasks read and assign these public fields directly.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;
import android.app.AlertDialog;

public final class AdViewState {
    public Activity activity;
    public AdHost activityProvider;
    public GarrevoBannerWebView bannerView;
    public boolean loaded;
    public Boolean visible;
    public AlertDialog dialog;
    public InterstitialWebView webView;
    public AdEventListener listener;

    public AlertDialog adDialog;

    public AdViewState()
    {
        this.visible = Boolean.TRUE;
        this.loaded = false;
    }
}
