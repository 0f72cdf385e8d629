package me.garrevo.cheshmakplussdk.advertise;

/**
 * Closes the ad dialog. adDialog must be set before this runs. Cancelling (rather than dismissing)
 * runs the dialog's InterstitialCancelListener, so a close from the page reports onAdClosed.
 */
public final class DismissDialogTask implements Runnable {
    public ActivityHolder activityHolder;

    public DismissDialogTask(ActivityHolder activityHolder) {
        this.activityHolder = activityHolder;
    }

    @Override
    public final void run() {
        activityHolder.state.adDialog.cancel();
    }
}
