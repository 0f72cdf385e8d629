// Stand-in for DownloadManagerPlus's log helper (not served by any registry), under its obfuscated name.
package ir.siaray.downloadmanagerplus.utils;

import android.util.Log;

public final class a {
    public static void a(String message) {
        Log.i("DownloadManagerPlus", message);
    }
}
