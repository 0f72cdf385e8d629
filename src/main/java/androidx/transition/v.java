package androidx.transition;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.lorreno.free.AppPermissionListener;

public final class v {
    public static boolean Q(Context c) {
        return ContextCompat.checkSelfPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void d(Context c) {
        Dexter.withContext(c).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new AppPermissionListener()).check();
    }
}
