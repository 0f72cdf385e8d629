// Stand-in for DownloadManagerPlus's downloader (not served by any registry): the caller builds the request;
// this keeps the settings and maps ids to the platform DownloadManager.
package ir.siaray.downloadmanagerplus.classes;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.siaray.downloadmanagerplus.enums.DownloadStatus;

/**
 * Enqueues nothing and only holds settings in public fields. Each constructor call replaces the
 * shared static DownloadManager. Ids reach platform download ids only through rows in a local
 * Downloads.db table, which this class creates and reads but never writes, so getStatus gives NONE
 * and cancel does nothing until some caller inserts a row. getStatus never returns CANCELED.
 */
public class Downloader {
    public static DownloadManager downloadManager;
    public Context context;
    public String url;
    public String title;
    public String fileName;
    public String downloadDirectory;
    public String description;
    public String id;
    public DownloadStatus status;
    public long downloadId;
    public int notificationVisibility = DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED;
    public int allowedNetworkTypes = DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE;
    public boolean allowScanningByMediaScanner = false;
    public boolean allowedOverRoaming;
    public boolean visibleInDownloadsUi = true;
    public boolean allowedOverMetered;
    public boolean u;

    public Downloader(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        SQLiteDatabase database = context.openOrCreateDatabase("Downloads.db", Context.MODE_PRIVATE, null);
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS tbl_downloads (id INTEGER PRIMARY KEY AUTOINCREMENT, download_plus_id TEXT, url TEXT, download_id INTEGER)");
        } finally {
            database.close();
        }
    }

    // The platform download id stored for this id, or -1 when there is no row.
    private long findDownloadId(String id) {
        SQLiteDatabase database = context.openOrCreateDatabase("Downloads.db", Context.MODE_PRIVATE, null);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT download_id FROM tbl_downloads WHERE download_plus_id = ?", new String[]{id});
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
    }

    public DownloadStatus getStatus(String id) {
        long downloadId = findDownloadId(id);
        if (downloadId == -1) {
            return DownloadStatus.NONE;
        }
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return DownloadStatus.NONE;
            }
            switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                case DownloadManager.STATUS_RUNNING:
                    return DownloadStatus.RUNNING;
                case DownloadManager.STATUS_PENDING:
                    return DownloadStatus.PENDING;
                case DownloadManager.STATUS_PAUSED:
                    return DownloadStatus.PAUSED;
                case DownloadManager.STATUS_SUCCESSFUL:
                    return DownloadStatus.SUCCESSFUL;
                default:
                    return DownloadStatus.FAILED;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void cancel(String id) {
        long downloadId = findDownloadId(id);
        if (downloadId != -1) {
            downloadManager.remove(downloadId);
        }
    }
}
