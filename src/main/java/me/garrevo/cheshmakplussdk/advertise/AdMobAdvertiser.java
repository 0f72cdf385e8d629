/*
 * Loads AdMob native, banner, MREC, interstitial and rewarded video ads through the Google Mobile
 * Ads library, and reports failures to an AdEventListener under the tag "admob". Each load entry
 * first records loadStartTime and then checks three things: the app is in the foreground,
 * AdAnalytics reports the SDK available, and PreferenceStore has advertising enabled. Only then
 * does it initialize MobileAds, once per process. Unit ids come from PreferenceStore, using test
 * units in test mode and stored JSON otherwise, and RemoteConfigManager picks one of them; a
 * result starting with "error" is reported instead of loaded. Requests are made on the main
 * thread, by a posted Runnable when the caller is on another thread.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.unity3d.services.core.misc.Utilities;

import me.garrevo.cheshmakplussdk.core.GarrevoPlus;
import me.garrevo.cheshmakplussdk.core.PreferenceStore;
import me.garrevo.cheshmakplussdk.core.RemoteConfigManager;
import me.garrevo.cheshmakplussdk.core.utils.AdConsent;

public final class AdMobAdvertiser {

    /**
     * Static, so it is shared by every advertiser. It is set only after MobileAds.initialize
     * returns, so if getApplicationInfo throws, the flag stays false and the next load retries
     * initialization.
     */
    public static boolean mobileAdsInitialized;
    /**
     * Filled by isRewardedReady. It stays null when createRewardedAd fails a check, so the next
     * readiness call tries to create the ad again.
     */
    public RewardedVideoAd rewardedAd;
    /**
     * Filled by isInterstitialReady, with the same retry-on-null behaviour as rewardedAd.
     */
    public com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Manifest meta-data key that initMobileAds overwrites with the app id from PreferenceStore.
     */
    public String appIdMetaKey = "com.google.android.gms.ads.APPLICATION_ID";
    public AdSize bannerAdSize = AdSize.BANNER;
    public AdSize mrecAdSize = AdSize.MEDIUM_RECTANGLE;
    /**
     * Set only by loadNativeAd and loadBannerAd, after their checks pass. createInterstitial and
     * createRewardedAd report errors only when an earlier load has set it, and RewardedAdListener
     * reads it for load, open and failure events.
     */
    public AdEventListener listener;
    /**
     * A single field shared by every ad type, so a newer load overwrites the start time that an
     * earlier load's listener later uses for latency.
     */
    public long loadStartTime;

    /**
     * Returns the existing singleton, or initializes it from context only when none exists yet.
     */
    public static PreferenceStore getPreferenceStore(Context context) {
        PreferenceStore preferenceStore = PreferenceStore.instance;
        if (preferenceStore == null) {
            preferenceStore = PreferenceStore.init(context);
        }
        return preferenceStore;
    }

    /**
     * initMobileAds reads PreferenceStore.instance directly, so the store must already exist; each
     * caller here first calls getPreferenceStore, which creates it. NameNotFoundException from
     * getApplicationInfo reaches the caller before the flag is set.
     */
    public final void initMobileAds(Context context) throws PackageManager.NameNotFoundException {
        if (mobileAdsInitialized) {
            return;
        }
        PreferenceStore preferences = PreferenceStore.instance;
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = appInfo.metaData;
        bundle.putString(this.appIdMetaKey, preferences.getGoogleAdsAppId());
        MobileAds.initialize(context, preferences.getGoogleAdsAppId());
        mobileAdsInitialized = true;
    }

    /**
     * Loads a unified native ad for the ad's activity. Failed checks report to the passed
     * listener; once the checks pass, that listener is stored in this.listener and unit-id errors
     * go through it.
     */
    public final void loadNativeAd(final GarrevoNativeBannerAd nativeAd, final AdEventListener adEventListener) {
        this.loadStartTime = AdAnalytics.now();
        final Activity activity = nativeAd.getActivity();
        // When both conditions fail, the background message wins because it is tested first.
        if (AdAnalytics.isAppInBackground() || !AdAnalytics.isSdkAvailable()) {
            adEventListener.onError("admob", AdAnalytics.isAppInBackground() ? "app in background" : "Vireo not available");
        } else if (!getPreferenceStore(activity).isAdvertiseEnabled()) {
            adEventListener.onError("admob", "Advertise not enable");
        } else {
            this.listener = adEventListener;
            try {
                initMobileAds(activity);
                Activity adActivity = nativeAd.getActivity();
                String selectedUnitId = RemoteConfigManager.selectUnitId(adActivity, nativeAd.token);
                // The "error:" prefix is stripped before reporting, so "error:no unit" is reported
                // as "no unit".
                if (selectedUnitId.startsWith("error")) {
                    if (this.listener != null) {
                        this.listener.onError("admob", selectedUnitId.replace("error:", ""));
                    }
                } else {
                    AdLoader.Builder builder = new AdLoader.Builder(adActivity, selectedUnitId);
                    // Both handlers receive this advertiser and the native ad. They are attached
                    // before build, so every load result reaches them.
                    builder.forUnifiedNativeAd(new NativeAdBinder(this, nativeAd));
                    builder.withAdListener(new NativeBannerListener(this, nativeAd));
                    builder.withNativeAdOptions(new NativeAdOptions.Builder().build());
                    AdLoader adLoader = builder.build();
                    // Off the main thread, AdLoaderTask runs the load on the UI thread; on the
                    // main thread, the request is built and sent right here.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        Utilities.runOnUiThread(new AdLoaderTask(adLoader));
                    } else {
                        AdRequest.Builder requestBuilder = new AdRequest.Builder();
                        // When AdConsent asks for non-personalized ads, the "npa" = "1" extra is
                        // attached to the AdMob adapter's network extras.
                        if (AdConsent.nonPersonalizedAds) {
                            Bundle extrasBundle = new Bundle();
                            extrasBundle.putString("npa", "1");
                            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extrasBundle);
                        }
                        AdRequest adRequest = requestBuilder.build();
                        adLoader.loadAd(adRequest);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // NameNotFoundException can come only from initMobileAds. Its message goes to the
                // passed listener.
                String msg = e.getMessage();
                adEventListener.onError("admob", msg);
                e.printStackTrace();
            }
        }
    }

    /**
     * @param view the view that will hold the banner ad.
     * @param listener a callback to handle ad loading events.
     */
    public final void loadBannerAd(Object view, AdEventListener listener) {
        // Supports GarrevoBannerAd with bannerAdSize and GarrevoMrecAd with mrecAdSize, and takes
        // the Context from whichever view type it gets.
        loadStartTime = AdAnalytics.now();
        Context viewContext = null;
        if (view instanceof GarrevoBannerAd) {
            viewContext = ((GarrevoBannerAd) view).getContext();
        } else if (view instanceof GarrevoMrecAd) {
            viewContext = ((GarrevoMrecAd) view).getContext();
        }
        // Fails when the app is in background, the SDK is not available or no ad size is set
        if (AdAnalytics.isAppInBackground() || !AdAnalytics.isSdkAvailable() || bannerAdSize == null) {
            listener.onError("admob", AdAnalytics.isAppInBackground() ? "app in background" : "Vireo not available");
            return;
        }
        if (!getPreferenceStore(viewContext).isAdvertiseEnabled()) {
            listener.onError("admob", "Advertise not enable");
            return;
        }
        this.listener = listener;
        try {
            // We attempt to initialize the SDK with the provided application ID.
            initMobileAds(viewContext);
            // Banner views use the banner size, MREC views the MREC size.
            AdSize size = bannerAdSize;
            String adUnitId = "";
            Context context = viewContext;
            if (view instanceof GarrevoBannerAd) {
                context = ((GarrevoBannerAd) view).getContext();
                size = bannerAdSize;
                PreferenceStore preferenceStore = PreferenceStore.instance;
                String unitIds;
                // Synchronizes on the store while choosing between test units and the stored
                // banner JSON, so the test-mode check and the read happen together.
                synchronized (preferenceStore) {
                    unitIds = GarrevoPlus.isTestMode() ? preferenceStore.bannerTestUnits :
                            preferenceStore.preferences.getString("GOOGLE_ADS_BANNER_UNIT_ID", "");
                }
                // RemoteConfigManager picks one id from the JSON list, or returns a string
                // starting with "error".
                adUnitId = RemoteConfigManager.selectUnitIdFromJson(unitIds, context);
            }
            // In test mode MREC ads use the banner test units.
            else if (view instanceof GarrevoMrecAd) {
                context = ((GarrevoMrecAd) view).getContext();
                size = mrecAdSize;
                PreferenceStore preferenceStore = PreferenceStore.instance;
                String unitIds;
                synchronized (preferenceStore) {
                    unitIds = GarrevoPlus.isTestMode() ? preferenceStore.bannerTestUnits :
                            preferenceStore.preferences.getString("GOOGLE_ADS_MREC_UNIT_ID", "");
                }
                adUnitId = RemoteConfigManager.selectUnitIdFromJson(unitIds, context);
            }

            // Unlike the native path, the whole string is reported, including its "error" prefix.
            if (adUnitId.startsWith("error")) {
                if (this.listener != null) {
                    this.listener.onError("admob", adUnitId);
                }
            } else {
                AdView adView = new AdView(context);
                // A null size is skipped, so the AdView keeps its default size.
                if (size != null) {
                    adView.setAdSize(size);
                }
                adView.setAdUnitId(adUnitId);
                // The listener receives both the host view and the AdView, so it can attach the
                // loaded banner to the view.
                adView.setAdListener(new AdMobBannerListener(this, view, adView));
                // The ad request is made on the UI thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    AdRequest.Builder builder = new AdRequest.Builder();
                    if (AdConsent.nonPersonalizedAds) {
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    }
                    adView.loadAd(builder.build());
                } else {
                    // BannerAdLoader performs the same request on the UI thread when the call
                    // comes from a background thread.
                    Utilities.runOnUiThread(new BannerAdLoader(adView));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError("admob", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns whether an interstitial ad is loaded.
     */
    public final Boolean isInterstitialReady(Context context, InterstitialCallback callback) {
        // On the first call an interstitial ad is created and loaded.
        if (this.interstitialAd == null) {
            // createInterstitial returns null when a check fails, which leaves the field null so
            // the next call tries creation again.
            this.interstitialAd = createInterstitial(context, callback);
            return false;
        }
        // An ad that is neither loaded nor still loading is requested again.
        boolean isLoaded = this.interstitialAd.isLoaded();
        if (!isLoaded) {
            boolean isLoading = this.interstitialAd.isLoading();
            if (!isLoading) {
                requestInterstitial(this.interstitialAd);
            }
        }
        // The value is sampled before any reload, so a call that triggers a new request still
        // returns false.
        return isLoaded;
    }

    /**
     * Creates an interstitial ad and starts loading it.
     */
    public final com.google.android.gms.ads.InterstitialAd createInterstitial(Context context, InterstitialCallback callback) {
        // Each failure reports through this.listener only when it is set, and then returns null.
        loadStartTime = AdAnalytics.now();
        if (AdAnalytics.isAppInBackground() || !AdAnalytics.isSdkAvailable()) {
            if (this.listener != null) {
                String errorMsg = AdAnalytics.isAppInBackground() ? "app in background" : "Vireo not available";
                this.listener.onError("admob", errorMsg);
            }
            return null;
        }

        final PreferenceStore preferences = getPreferenceStore(context);

        if (!preferences.isAdvertiseEnabled()) {
            if (this.listener != null) {
                this.listener.onError("admob", "Advertise not enable");
            }
            return null;
        }

        try {
            // We attempt to initialize the SDK with the provided application ID.
            this.initMobileAds(context);
            // The InterstitialAd is created before a unit id is chosen, and is dropped if
            // selection reports an error.
            com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(context);
            // Test mode uses the test ad units.
            PreferenceStore preferenceStore = PreferenceStore.instance;
            String unitIds;
            synchronized (preferenceStore) {
                unitIds = GarrevoPlus.isTestMode() ? preferenceStore.interstitialTestUnits :
                        preferenceStore.preferences.getString("GOOGLE_ADS_INTERSTITIAL_UNIT_ID", "");
            }
            String selectedUnitId = RemoteConfigManager.selectUnitIdFromJson(unitIds, context);
            if (selectedUnitId.startsWith("error")) {
                if (this.listener != null) {
                    this.listener.onError("admob", selectedUnitId);
                }
                return null;
            }
            // The unit id is selected a second time, and this second result is what setAdUnitId
            // receives.
            preferenceStore = PreferenceStore.instance;
            synchronized (preferenceStore) {
                unitIds = GarrevoPlus.isTestMode() ? preferenceStore.interstitialTestUnits :
                        preferenceStore.preferences.getString("GOOGLE_ADS_INTERSTITIAL_UNIT_ID", "");
            }
            selectedUnitId = RemoteConfigManager.selectUnitIdFromJson(unitIds, context);
            interstitial.setAdUnitId(selectedUnitId);
            // The listener gets the caller's callback and the store, so load and close events
            // reach the app.
            interstitial.setAdListener(new InterstitialListener(this, callback, preferences));
            requestInterstitial(interstitial);
            return interstitial;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (this.listener != null) {
                this.listener.onError("admob", e.getMessage());
            }
            return null;
        }
    }

    /**
     * Creates a rewarded video ad and starts loading it.
     */
    public final RewardedVideoAd createRewardedAd(final Activity activity, RewardedCallback callback) {
        // Unlike createInterstitial, this validates the unit id before initMobileAds runs.
        loadStartTime = AdAnalytics.now();
        if (AdAnalytics.isAppInBackground() || !AdAnalytics.isSdkAvailable()) {
            if (this.listener != null) {
                String errorMsg = AdAnalytics.isAppInBackground() ? "app in background" : "Vireo not available";
                this.listener.onError("admob", errorMsg);
            }
            return null;
        }
        if (!getPreferenceStore(activity).isAdvertiseEnabled()) {
            if (this.listener != null) {
                this.listener.onError("admob", "Advertise not enable");
            }
            return null;
        }

        PreferenceStore preferences = PreferenceStore.instance;
        String unitIds;
        synchronized (preferences) {
            unitIds = GarrevoPlus.isTestMode() ? preferences.rewardedTestUnits :
                    preferences.preferences.getString("GOOGLE_ADS_REWARDED_UNIT_ID", "");
        }
        String uId = RemoteConfigManager.selectUnitIdFromJson(unitIds, activity);

        if (uId.startsWith("error")) {
            if (this.listener != null) {
                this.listener.onError("admob", uId);
            }
            return null;
        }
        try {
            initMobileAds(activity);
            // MobileAds supplies the rewarded video instance for this activity; this method only
            // configures it and starts the load.
            RewardedVideoAd rewardedAd = MobileAds.getRewardedVideoAdInstance(activity);
            // The listener is always attached before loading, either inline on the main thread or
            // through RewardedAdLoadTask. The ad returns at once, while the load is still in
            // progress.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Utilities.runOnUiThread(new RewardedAdLoadTask(this, callback, rewardedAd, activity));
            } else {
                rewardedAd.setRewardedVideoAdListener(new RewardedAdListener(this, callback));
                loadRewardedAd(rewardedAd, activity);
            }
            return rewardedAd;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (this.listener != null) {
                this.listener.onError("admob", e.getMessage());
            }
            return null;
        }
    }

    /**
     * A null ad is ignored. On other threads, AdMobInterstitialLoader reissues the load on the UI
     * thread.
     */
    public final void requestInterstitial(final com.google.android.gms.ads.InterstitialAd ad) {
        if (ad != null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Utilities.runOnUiThread(new AdMobInterstitialLoader(ad));
            } else {
                AdRequest.Builder builder = new AdRequest.Builder();
                if (AdConsent.nonPersonalizedAds) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }
                AdRequest interstitialRequest = builder.build();
                ad.loadAd(interstitialRequest);
            }
        }
    }

    /**
     * Static, and it must run on the main thread; both callers guarantee this. It selects the unit
     * id afresh from the store and does not check for an "error" prefix.
     */
    public static void loadRewardedAd(RewardedVideoAd rewardedAd, Activity activity) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Requests non-personalized ads when that is configured
        if (AdConsent.nonPersonalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        AdRequest rewardedRequest = builder.build();
        PreferenceStore preferences = PreferenceStore.instance;
        String unitIds;
        // Test mode uses the test ad units.
        synchronized (preferences) {
            unitIds = GarrevoPlus.isTestMode() ? preferences.rewardedTestUnits :
                    preferences.preferences.getString("GOOGLE_ADS_REWARDED_UNIT_ID", "");
        }
        String selectedId = RemoteConfigManager.selectUnitIdFromJson(unitIds, activity);
        rewardedAd.loadAd(selectedId, rewardedRequest);
    }

    /**
     * Returns whether a rewarded ad is loaded; on the first call one is created and loaded.
     */
    public final Boolean isRewardedReady(Activity activity, RewardedCallback callback) {
        // A null result from createRewardedAd leaves the field null, so the next call retries
        // creation and again returns false.
        if (this.rewardedAd == null) {
            this.rewardedAd = createRewardedAd(activity, callback);
            return false;
        }
        return rewardedAd.isLoaded();
    }
}
