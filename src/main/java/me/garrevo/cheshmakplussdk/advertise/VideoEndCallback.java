/*
 * Video lifecycle callbacks that do nothing, including at video end.
 */
package me.garrevo.cheshmakplussdk.advertise;

import com.google.android.gms.ads.VideoController;

public final class VideoEndCallback extends VideoController.VideoLifecycleCallbacks {

    @Override
    public final void onVideoEnd() {
    }
}
