/*
 * Builds an AdMob request and starts it on the held AdLoader when run. Consent is read at run
 * time, not when the task is built.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import me.garrevo.cheshmakplussdk.core.utils.AdConsent;

public final class AdLoaderTask implements Runnable {

    public AdLoader adLoader;

    public AdLoaderTask(AdLoader adLoader) {
        this.adLoader = adLoader;
    }

    @Override
    public void run() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // An npa value of 1 in the AdMob adapter extras asks for non-personalized ads.
        if (AdConsent.nonPersonalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        adLoader.loadAd(builder.build());
    }
}
