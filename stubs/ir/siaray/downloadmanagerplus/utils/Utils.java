// Stand-in for DownloadManagerPlus's utility class (not served by any registry).
package ir.siaray.downloadmanagerplus.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;

public final class Utils {
    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    // True for one of Environment's standard public directory names.
    public static boolean isPublicDirectory(String directory) {
        return Arrays.asList(Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_PODCASTS, Environment.DIRECTORY_RINGTONES,
                Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_PICTURES,
                Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DCIM,
                Environment.DIRECTORY_DOCUMENTS).contains(directory);
    }

    // 0 when storage and internet access are granted; 1 without storage, 2 without internet.
    public static int checkPermissions(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            return 2;
        }
        return 0;
    }

    // A standard public directory, or an absolute path that exists or can be made before target SDK 29.
    public static boolean isValidDirectory(Context context, String directory) {
        if (isPublicDirectory(directory)) {
            return true;
        }
        if (directory != null && directory.startsWith("/") && getTargetSdkVersion(context) < Build.VERSION_CODES.Q) {
            File file = new File(directory);
            file.mkdirs();
            return file.isDirectory();
        }
        return false;
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
