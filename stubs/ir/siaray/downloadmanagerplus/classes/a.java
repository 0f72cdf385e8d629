// Stand-in for DownloadManagerPlus's downloader (not served by any registry), under its obfuscated name: the
// caller builds the request; this keeps the settings and maps ids to the platform DownloadManager.
package ir.siaray.downloadmanagerplus.classes;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.siaray.downloadmanagerplus.enums.b;

public class a {
    public static DownloadManager x;
    public Context a_4;
    public String b_3;
    public String c;
    public String d;
    public String e;
    public String f;
    public String h;
    public b j;
    public long k;
    public int o = DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED;
    public int p = DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE;
    public boolean q = false;
    public boolean r;
    public boolean s = true;
    public boolean t;
    public boolean u;

    public a(Context context) {
        a_4 = context;
        x = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        SQLiteDatabase database = context.openOrCreateDatabase("Downloads.db", 0, null);
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS tbl_downloads (id INTEGER PRIMARY KEY AUTOINCREMENT, download_plus_id TEXT, url TEXT, download_id INTEGER)");
        } finally {
            database.close();
        }
    }

    // The platform download id stored for this id, or -1 when there is no row.
    private long downloadId(String id) {
        SQLiteDatabase database = a_4.openOrCreateDatabase("Downloads.db", 0, null);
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

    public b d(String id) {
        long downloadId = downloadId(id);
        if (downloadId == -1) {
            return b.NONE;
        }
        Cursor cursor = x.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return b.NONE;
            }
            switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                case DownloadManager.STATUS_RUNNING:
                    return b.RUNNING;
                case DownloadManager.STATUS_PENDING:
                    return b.PENDING;
                case DownloadManager.STATUS_PAUSED:
                    return b.PAUSED;
                case DownloadManager.STATUS_SUCCESSFUL:
                    return b.SUCCESSFUL;
                default:
                    return b.FAILED;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void a(String id) {
        long downloadId = downloadId(id);
        if (downloadId != -1) {
            x.remove(downloadId);
        }
    }
}
