/*
 * Receives download-manager broadcasts: it logs receipts and clicks, and shows a long toast when a
 * download completes or fails.
 */
package com.lorreno.free;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import ir.siaray.downloadmanagerplus.receivers.NotificationBroadcastReceiver;

public class Notification extends NotificationBroadcastReceiver {
    @Override
    public void onDownloadClicked(Context context, Intent intent, long[] ids) {
        Log.i("test", "on clicked ");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("test", "on recieve");
        // Logs first, then defers to the superclass's handling of the broadcast.
        super.onReceive(context, intent);
    }

    @Override
    public void onDownloadCompleted(Context context, Intent intent, long id) {
        Log.i("test", "on completed");
        // The toast uses the broadcast's context, since a receiver has no window of its own.
        Toast.makeText(context, "byte video downloaded", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDownloadFailed(Context context, Intent intent, long id) {
        Toast.makeText(context, "byte video download failed", Toast.LENGTH_LONG).show();

    }
}
