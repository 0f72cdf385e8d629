/*
 * Reports a cancelled interstitial dialog as a closed ad through the owning task's callback's
 * onAdClosed, and does nothing when that callback is null.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.content.DialogInterface;

public final class InterstitialCancelListener
        implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (owner.callback != null)
            owner.callback.onAdClosed();
    }

    public InterstitialDialogTask owner;

    public InterstitialCancelListener(InterstitialDialogTask dialogTask) {
        this.owner = dialogTask;
    }
}
