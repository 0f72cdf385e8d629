/*
 * Drives Unity Ads for interstitial, rewarded and banner placements. initAds checks, in order, the
 * background state, Garrevo availability, the advertise flag and the game ID. It reports the first
 * failure with source "un" to the stored listener and otherwise starts Unity through the
 * UnityAdsManager singleton. The readiness checks trigger initAds and return false until Unity is
 * initialized. The show methods play only ready placements and then load the next ad. showBanner
 * stores the activity and listener that initAds later uses; before it runs, init failures go
 * unreported.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;

import me.garrevo.cheshmakplussdk.core.PreferenceStore;
import me.garrevo.cheshmakplussdk.core.RemoteConfigManager;

public final class UnityAdsProvider {

    /**
     * Read once per instance from remote config when the provider is constructed; the rewarded
     * placement is fixed.
     */
    public String interstitialPlacementId = RemoteConfigManager.getUnityInterstitialId();
    public String rewardedPlacementId = "video";

    public IUnityBannerListener bannerListener;
    public Activity activity;
    public Boolean enabled = true;
    public AdEventListener listener;
    public long startTime;
    public boolean isRewarded;

    public final class BannerListener implements IUnityBannerListener {
        public GarrevoBannerAd bannerAd;

        public BannerListener(GarrevoBannerAd bannerAd) {
            this.bannerAd = bannerAd;
        }
    }

    public UnityAdsProvider() {
        RemoteConfigManager.getUnityBannerId();
    }

    public final void initAds(Activity activity, Object callback) {
        // The start time is taken before the checks and handed to the manager even when init goes
        // ahead.
        startTime = AdUtils.now();
        String gameId = PreferenceStore.instance.getUnityGameId();
        // The message is chosen by checking the background state again, so any other failure here
        // is reported as Garrevo being unavailable.
        if (AdUtils.isAppInBackground() || !AdUtils.isGarrevoAvailable()) {
            if (this.listener != null)
                this.listener.onError("un", AdUtils.isAppInBackground() ? "app in background" : "Garrevo not available");
            return;
        }
        if (!PreferenceStore.init(activity).isAdvertiseEnabled()) {
            if (this.listener != null)
                this.listener.onError("un", "Advertise not enable");
            return;
        }
        if (gameId.isEmpty()) {
            if (this.listener != null)
                this.listener.onError("un", "gameId is Empty");
            return;
        }
        if (callback != null)
            UnityAdsManager.getInstance().bindCallback(callback);
        // The stored activity from showBanner, which may still be null, is passed as the Unity
        // activity, apart from the activity argument.
        UnityAdsManager.getInstance().initialize(activity, gameId, this.listener, startTime, isRewarded, this.activity);
    }

    public final void showInterstitial(Activity activity) {
        long time = PreferenceStore.instance.getLastAdShowTime();
        // A stored time of 0 means no prior show. Example: with a limit of 30000, a last show at
        // 100000 and now at 120000, the gap of 20000 is below the limit, so nothing is shown.
        if (time != 0 && AdUtils.now() - time < RemoteConfigManager.getTimeLimitToLoadAds())
            return;

        if (UnityAds.isReady(interstitialPlacementId)) {
            UnityAds.show(activity, interstitialPlacementId);
            // Loading right after show queues the next ad for the same placement.
            UnityAds.load(interstitialPlacementId);
        }
    }

    public final Boolean isInterstitialReady(Activity activity, InterstitialCallback callback) {
        // The first call starts init and returns false, so callers must ask again once Unity is
        // ready.
        if (!UnityAds.isInitialized()) {
            initAds(activity, callback);
            return false;
        }
        return UnityAds.isReady(interstitialPlacementId);
    }

    public final Boolean isRewardedReady(Activity activity, RewardedCallback callback) {
        if (!UnityAds.isInitialized()) {
            initAds(activity, callback);
            return false;
        }
        return UnityAds.isReady(rewardedPlacementId);
    }

    public final void showRewarded(Activity activity) {
        if (UnityAds.isReady(rewardedPlacementId)) {
            UnityAds.show(activity, rewardedPlacementId);
            UnityAds.load(rewardedPlacementId);
        }
    }

    public final void showBanner(Activity activity, GarrevoBannerAd bannerAd, AdEventListener callback) {
        // A disabled provider is reported with the same message as a missing Garrevo.
        if (AdUtils.isAppInBackground() || !AdUtils.isGarrevoAvailable() || !enabled) {
            callback.onError("un", AdUtils.isAppInBackground() ? "app in background" : "Garrevo not available");
            return;
        }
        // The advertise flag is read through the banner's own context rather than the activity.
        if (!PreferenceStore.init(bannerAd.getContext()).isAdvertiseEnabled()) {
            callback.onError("un", "Advertise not enable");
            return;
        }
        this.activity = activity;
        this.listener = callback;
        // The listener is built only once, so it keeps the first banner even if later calls pass
        // another.
        if (bannerListener == null)
            bannerListener = new BannerListener(bannerAd);
        // A null callback skips bindCallback, and the banner's listener and position are
        // registered only after init has been started.
        initAds(activity, null);
        UnityBanners.setBannerListener(bannerListener);
        UnityBanners.setBannerPosition(BannerPosition.BOTTOM_CENTER);
    }
}
