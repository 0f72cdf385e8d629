/*
 * Runnable that builds an interstitial into a shared AdViewState: an InterstitialWebView plus a
 * full-screen AlertDialog holding it. When run, it marks the state visible but not loaded, keeps
 * any earlier dialog in adDialog, and makes cancelling the new dialog report onAdClosed through
 * InterstitialCancelListener. The dialog is created but not shown here.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;
import android.app.AlertDialog;

public final class InterstitialDialogTask
        implements Runnable {

    public final AdViewState owner;
    public Activity activity;
    public final InterstitialCallback callback;
    public AdEventListener listener;

    public InterstitialDialogTask(AdViewState owner, Activity activity, InterstitialCallback callback, AdEventListener listener) {
        this.owner = owner;
        this.activity = activity;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public final void run() {
        if(activity != null && activity.getResources() != null)
            owner.webView = new InterstitialWebView(activity, callback, listener, owner.activityProvider);
        owner.visible = true;
        owner.loaded = false;
        if (owner.dialog != null)
            owner.adDialog = owner.dialog;
        owner.dialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen).create();

        owner.dialog.setOnCancelListener(new InterstitialCancelListener(this));
        owner.dialog.setView(owner.webView, 0, 0, 0, 0);
    }
}
