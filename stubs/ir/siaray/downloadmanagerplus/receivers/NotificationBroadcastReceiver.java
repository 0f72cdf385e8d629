// Stand-in for DownloadManagerPlus's notification receiver (not served by any registry): turns the platform
// DownloadManager broadcasts into the click, completed and failed hooks.
package ir.siaray.downloadmanagerplus.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * A completion broadcast goes to onDownloadCompleted only when the platform row reports
 * STATUS_SUCCESSFUL, and a null cursor or missing row counts as failed. All three hooks are empty
 * here, so subclasses must override them.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
            boolean successful = false;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    successful = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                }
                cursor.close();
            }
            if (successful) {
                onDownloadCompleted(context, intent, id);
            } else {
                onDownloadFailed(context, intent, id);
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            onDownloadClicked(context, intent, intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS));
        }
    }

    public void onDownloadClicked(Context context, Intent intent, long[] ids) {
    }

    public void onDownloadCompleted(Context context, Intent intent, long id) {
    }

    public void onDownloadFailed(Context context, Intent intent, long id) {
    }
}
