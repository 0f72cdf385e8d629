/*
 * Extends ChartboostDelegate without overriding any callback, so the base delegate's behavior
 * applies.
 */
package me.garrevo.cheshmakplussdk.advertise;

import com.chartboost.sdk.ChartboostDelegate;

public final class ChartboostDelegateAdapter extends ChartboostDelegate {

    public ChartboostDelegateAdapter(AdAnalytics analytics, AdEventListener listener, long bitmask)
    {
    }

}
