package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;
import android.app.AlertDialog;

import me.garrevo.cheshmakplussdk.core.PreferenceStore;

/**
 * Shows a prepared interstitial dialog and then queues loading of the next one.
 */
public final class GarrevoShowRunnable implements Runnable{

    public AdViewState ad;
    public InterstitialCallback callback;
    public Activity activity;

    public GarrevoShowRunnable(AdViewState ad, InterstitialCallback callback, Activity activity) {
        this.ad = ad;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void run() {
        AlertDialog dialog = ad.dialog;
        // Only a visible ad is shown. visible is cleared below and set again when the next ad is
        // prepared (InterstitialDialogTask).
        if (dialog != null && ad.visible) {
            dialog.show();
            ad.webView.loadUrl("javascript:onShow()");
            ad.webView.fitToScreen();
            ad.webView.setPadding(0, 0, 0, 0);
            if (callback != null) {
                callback.onAdOpened();
            }
            PreferenceStore.instance.setInterstitialShowCount(PreferenceStore.instance.getInterstitialShowCount() + 1);
            ad.visible = false;
            // A fresh ActivityHolder and an InterstitialDialogTask reuse the same listener and
            // callback for the next ad.
            ad.activityProvider = new ActivityHolder(ad, activity);
            activity.runOnUiThread(new InterstitialDialogTask(ad, activity, callback, ad.listener));
        }
    }
}
