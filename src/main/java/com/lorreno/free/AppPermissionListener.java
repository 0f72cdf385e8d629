/*
 * Dexter permission listener that, when a rationale is due, continues the request at once without
 * showing one, and only logs when a denial is permanent.
 */
package com.lorreno.free;

import android.util.Log;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.BasePermissionListener;

public final class AppPermissionListener extends BasePermissionListener {
    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        if (response.isPermanentlyDenied()){
                Log.i("test", "Asdsd");}

    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
        token.continuePermissionRequest();
    }
}
