package me.garrevo.cheshmakplussdk.core.utils;

/**
 * A global flag; false until a config enables GDPR.
 */
public final class AdConsent {
    /**
     * Asks the ad requests for non-personalized ads; set from GDPR_ENABLE by UtilityRunnable.
     */
    public static boolean nonPersonalizedAds = false;
}
