/*
 * Keeps the activity passed to its constructor as a Unity Ads listener; the manager, event
 * listener and rewarded flag arguments are not stored.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;

public final class UnityAdsListenerWrapper implements IUnityAdsListener {
    public Activity activity;

    public UnityAdsListenerWrapper(final UnityAdsManager unityAdsManager, AdEventListener eventListener,
                            final boolean isRewarded, Activity activity) {
        this.activity = activity;
    }
}
