/*
 * Checks and requests write access to external storage. isGranted asks the platform directly.
 * request hands the prompt to Dexter and reports the outcome to an AppPermissionListener, so a
 * caller cannot read the answer from request and must check again later.
 */
package com.lorreno.free;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;

public final class StoragePermission {
    public static boolean isGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void request(Context context) {
        Dexter.withContext(context).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new AppPermissionListener()).check();
    }
}
