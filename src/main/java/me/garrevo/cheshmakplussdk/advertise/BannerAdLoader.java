/*
 * Builds an AdMob request and loads it into the held banner AdView when run, reading the consent
 * flag only at run time.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import me.garrevo.cheshmakplussdk.core.utils.AdConsent;

public final class BannerAdLoader implements Runnable {

    public AdView adView;

    public BannerAdLoader(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // With this flag set, npa set to 1 in the AdMob adapter extras asks for non-personalized
        // ads.
        if (AdConsent.nonPersonalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        adView.loadAd(builder.build());
    }


}
