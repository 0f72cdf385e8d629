package me.garrevo.cheshmakplussdk.core;

import me.garrevo.cheshmakplussdk.core.utils.AdConsent;

/**
 * Posted after the gdpr section of a config is stored; carries GDPR_ENABLE over to the ad
 * requests' non-personalized flag.
 */
public final class UtilityRunnable implements Runnable {
    @Override
    public final void run() {
        PreferenceStore store = PreferenceStore.instance;
        synchronized (store) {
            // A missing key reads as false, so ads stay personalized until a config sets it.
            AdConsent.nonPersonalizedAds = store.preferences.getBoolean("GDPR_ENABLE", false);
        }
    }
}
