package me.garrevo.cheshmakplussdk.advertise;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import me.garrevo.cheshmakplussdk.core.utils.AdConsent;

/**
 * Loads an AdMob interstitial when run. It builds a new request on each run, so a change to
 * AdConsent.nonPersonalizedAds applies to the next load.
 */
public final class AdMobInterstitialLoader implements Runnable
{
    public InterstitialAd interstitialAd;

    public AdMobInterstitialLoader(final InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public final void run() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // This is read when the request is built. When it is false, no extras are attached and
        // AdMob's default ad personalization applies.
        if (AdConsent.nonPersonalizedAds) {
            // request non-personalized ads
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }
        this.interstitialAd.loadAd(builder.build());
    }
}
