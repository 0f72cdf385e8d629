// Stand-in for the maker's core Garrevo SDK (not served by any registry): keeps the context and hands the
// tracker callback a generated id.
package me.garrevo.android.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import me.garrevo.android.sdk.core.network.GarrevoCallback;

public final class Garrevo {
    public static Context context;
    public static String trackerId;

    public static void with(Context appContext) {
        context = appContext;
    }

    public static void initTracker(String id, final GarrevoCallback callback) {
        trackerId = id;
        final String garrevoId = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onGarrevoIdReceived(garrevoId);
            }
        });
    }

    public static int getGarrevoVersion() {
        return 100;
    }
}
