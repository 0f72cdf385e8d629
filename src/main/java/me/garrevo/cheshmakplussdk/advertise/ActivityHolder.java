/*
 * Pairs a reassignable Activity with a fixed AdViewState and exposes both through the AdHost
 * interface.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;

public final class ActivityHolder implements AdHost {
    public Activity activity;
    public final AdViewState state;

    public ActivityHolder(AdViewState state, Activity activity) {
        this.state = state;
        this.activity = activity;
    }

}
