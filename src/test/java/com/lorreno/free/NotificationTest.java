/*
 * Checks that the download-complete receiver declared in the manifest shows a toast that matches
 * the download's status. Each of the two rounds enqueues a request in the shadow DownloadManager
 * and sets its status. It then broadcasts ACTION_DOWNLOAD_COMPLETE with that id and reads the
 * latest toast. Round 0 uses STATUS_SUCCESSFUL and expects the "downloaded" text; round 1 uses
 * STATUS_FAILED and expects the "failed" text.
 */
package com.lorreno.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Test
    public void downloadCompleteToastFollowsStatus() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        int[] statuses = {DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_FAILED};
        String[] toasts = {"byte video downloaded", "byte video download failed"};
        for (int i = 0; i < 2; i++) {
            // The request only gives the shadow a download id. Its status is set on the shadow so
            // the receiver's lookup by id sees it.
            long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/v" + i + ".mp4")));
            shadowOf(shadowOf(dm).getRequest(id)).setStatus(statuses[i]);
            // Sent as the system does; the manifest's receiver entry delivers it.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // Runs the broadcast delivery and the receiver on the main looper, so the toast exists
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }
}
