// Stand-in for DownloadManagerPlus's log helper (not served by any registry).
package ir.siaray.downloadmanagerplus.utils;

import android.util.Log;

public final class Logger {
    public static void log(String message) {
        Log.i("DownloadManagerPlus", message);
    }
}
