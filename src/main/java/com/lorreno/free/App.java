/*
 * Initializes the tracking and advertising SDKs once, when the application starts, and then starts
 * the tracker with a key decrypted at runtime. Failures are only logged, so startup continues even
 * if setup throws.
 */
package com.lorreno.free;

import android.app.Application;
import android.util.Log;

import me.garrevo.android.sdk.core.Garrevo;
import me.garrevo.android.sdk.core.network.GarrevoCallback;
import me.garrevo.cheshmakplussdk.core.GarrevoPlus;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Garrevo.with(this);
            GarrevoPlus.with(this);
            try {
                // The callback ignores the id it receives.
                Garrevo.initTracker(BlowfishDecoder.decrypt("SYt8hGGyyh5jjabQZpd5BEbgZ6ciB7vVSAPcgw+6sds="), new GarrevoCallback() {
                    @Override
                    public void onGarrevoIdReceived(String garrevoId) {
                    }
                });
            } catch (Exception error) {
                Log.i("test", "error init garrevo" + error.toString());

            }
        } catch (Exception error) {
            Log.i("test", "error init garrevo" + error.toString());
        }
    }
}
