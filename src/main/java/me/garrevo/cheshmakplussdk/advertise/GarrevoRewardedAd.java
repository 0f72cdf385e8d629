/*
 * Rewarded ad that runs a waterfall over ad networks listed in the remote show order, a JSON array
 * of objects with a "name" and an optional probability "p". loadAds draws a random value for each
 * entry, keeps the names that pass, removes duplicates in order, starts loading the first one
 * through loadNetwork and posts a RewardedTimeoutTask. currentNetwork is the shared selection
 * state: loadNetwork sets it, selectNetwork picks a ready network only while it is empty, and
 * isLoaded and show dispatch on it. onRefresh clears all of this state and loads again, and only
 * the callback constructor registers for refreshes.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.ironsource.mediationsdk.IronSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import me.garrevo.cheshmakplussdk.core.GarrevoPlus;
import me.garrevo.cheshmakplussdk.core.PreferenceStore;
import me.garrevo.cheshmakplussdk.core.RefreshAds;
import me.garrevo.cheshmakplussdk.core.RefreshListener;
import me.garrevo.cheshmakplussdk.core.RemoteConfigManager;
import me.garrevo.cheshmakplussdk.eventlib.core.config.ConfigStore;

public class GarrevoRewardedAd implements RefreshListener{
    public Activity activity;
    /**
     * Set to AdUtils.currentTimeMillis() whenever loadAds passes its guards and whenever show is
     * called.
     */
    public long lastShowTime;
    /**
     * This form neither registers for refreshes nor sets callback, so an empty draw is never
     * reported and noAdsAvailable stays false.
     */
    public GarrevoRewardedAd(Activity activity) {
        new Handler();
        if (activity == null)
            return;
        this.activity = activity;
        // Loading starts only once a config hash exists. Otherwise nothing loads until loadAds is
        // called again, for example by onRefresh.
        if(ConfigStore.getConfigHash() != null)
            loadAds(activity);
    }

    public RewardedCallback callback;

    public GarrevoRewardedAd(Activity activity, RewardedCallback callback) {
        new Handler();
        RefreshAds.addRefreshCallback(this);
        if(callback != null)
            this.callback = new RewardedCallbackWrapper(this, callback);
        if (activity == null)
            return;
        this.activity = activity;

        if(ConfigStore.getConfigHash() != null)
            loadAds(activity);
    }

    /**
     * Set only when the draw keeps no network and a callback exists. onRefresh resets it to false.
     */
    public boolean noAdsAvailable = false;

    public final void loadAds(Activity activity) {
        // Initialises the preference store before PreferenceStore.instance is read below.
        PreferenceStore.init(activity);

        // Each early return here skips the draw and also skips posting the timeout.
        if (AdUtils.isInBackground())
            return;
        if (!AdUtils.isAvailable())
            return;
        if (!PreferenceStore.instance.isAdvertiseEnabled())
            return;
        PreferenceStore preferenceStore = PreferenceStore.instance;
        if(preferenceStore != null)
            preferenceStore.markAdsUsed();
        lastShowTime = AdUtils.currentTimeMillis();

        PreferenceStore showTypeStore = PreferenceStore.instance;
        synchronized (showTypeStore) {
            showTypeStore.preferences.getString("REWARDED_SHOW_TYPE","wf");
        }
        // Example: with [{"name":"admob","p":0.3},{"name":"un"}] and draws of 0.6 each, admob is
        // dropped (0.6 > 0.3) while un keeps its default p of 1 and is added, giving ["un"].
        if (!RemoteConfigManager.getRewardedShowOrder().isEmpty()) {
            try {
                JSONArray showOrder = new JSONArray(RemoteConfigManager.getRewardedShowOrder());
                for (int i = 0; i < showOrder.length(); i++) {
                    // Each entry must be a JSON object. Any other value throws ClassCastException,
                    // which the JSONException catch below does not handle.
                    JSONObject item = (JSONObject) showOrder.get(i);

                    String name = item.optString("name", "");
                    double probability = item.optDouble("p", 1);
                    double random = AdUtils.randomValue();
                    if (random <= probability) {
                        // Names are appended to the existing list. onRefresh clears it between
                        // rounds.
                        networkNames.add(name);
                    }
                }
                if (networkNames.size() == 0) {
                    if (callback != null) {
                        noAdsAvailable = true;
                        callback.onRewardedVideoAdFailedToLoad();
                    }
                } else {
                    // LinkedHashSet keeps first-occurrence order, so ["admob","un","admob"]
                    // becomes ["admob","un"].
                    LinkedHashSet<String> withoutDup = new LinkedHashSet<>(networkNames);
                    networkNames.clear();
                    networkNames.addAll(withoutDup);
                    // Only index 0 is loaded here. Later indices load only through other calls to
                    // loadNetwork.
                    loadNetwork(0);
                }
            } catch (JSONException e) {
                // A malformed show order is only printed. The timeout below is still posted.
                e.printStackTrace();
            }
        }
        PreferenceStore timeoutStore = PreferenceStore.instance;
        long timeout;
        synchronized (timeoutStore) {
            // Test mode waits a fixed 30000 ms. Otherwise the stored REWARDED_MXT value is used,
            // defaulting to 12000 ms.
            if (GarrevoPlus.isTestMode())
                timeout = 30000L;
            else
                timeout = timeoutStore.preferences.getLong("REWARDED_MXT", 12000L);
        }
        // handler is a field initializer, and those run before any constructor body, so it is
        // already set when a constructor calls loadAds.
        handler.postDelayed(new RewardedTimeoutTask(this), timeout);
    }

    /**
     * An empty string means no network is chosen yet. loadNetwork overwrites it with the name it
     * tries, even if that attempt then fails.
     */
    public String currentNetwork = "";
    public ArrayList<String> networkNames = new ArrayList<>();
    /**
     * index must be valid for networkNames, or get throws IndexOutOfBoundsException.
     */
    public final void loadNetwork(int index) {
        String networkName = networkNames.get(index);
        currentNetwork = networkName;
        // Each attempt gets a new RewardedEventListener. Every failure branch below reports
        // through its onError with the network name and a reason.
        AdEventListener listener = new RewardedEventListener(this);
        switch (networkName) {
            case "admob":
                // Each case checks that the network's SDK class is on the classpath before
                // touching it, and reports "dependency not found" otherwise.
                if (AdUtils.isClassPresent("com.google.android.gms.ads.MobileAds")) {
                    AdMobAdvertiser admob = new AdMobAdvertiser();
                    admobAd = admob;
                    admob.listener = listener;
                    admob.rewardedAd = admob.createRewardedAd(activity, callback);
                } else
                    listener.onError(networkName, "dependency not found");
                break;
            case "un":
                if (AdUtils.isClassPresent("com.unity3d.ads.UnityAds")) {
                    UnityAdsProvider unity = new UnityAdsProvider();
                    unityAd = unity;
                    unity.listener = listener;
                    UnityAdsManager.getInstance().bindCallback(callback);
                    unity.initAds(activity, callback);
                    unity.isRewarded = true;
                } else
                    listener.onError(networkName, "dependency not found");
                break;
            case "is":
                if (AdUtils.isClassPresent("com.ironsource.mediationsdk.IronSource")) {
                    IronSourceAdLoader ironSource = new IronSourceAdLoader();
                    ironSourceAd = ironSource;
                    ironSource.eventListener = listener;
                    AdUtils.currentTimeMillis();
                    // The background, availability and enabled checks are repeated because this
                    // method can run later than loadAds.
                    if (!AdUtils.isInBackground() && AdUtils.isAvailable()) {
                        PreferenceStore preferenceStore = PreferenceStore.instance;
                        if ((preferenceStore == null ? PreferenceStore.init(activity) : preferenceStore).isAdvertiseEnabled()) {
                            ironSource.start(activity, IronSource.AD_UNIT.REWARDED_VIDEO);
                            IronSource.setRewardedVideoListener(new IronSourceRewardedListener(ironSource, activity, callback));
                        } else if (ironSource.eventListener != null) {
                            ironSource.eventListener.onError("is", "Advertise not enable");
                        }
                    } else if (ironSource.eventListener != null) {
                        ironSource.eventListener.onError("is", AdUtils.isInBackground() ? "app in background" : "Garrevo not available");
                    }
                } else
                    listener.onError(networkName, "dependency not found");
                break;
            case "ch":
                // This network needs the advertising-ID client class as well as its own SDK.
                if (AdUtils.isClassPresent("com.chartboost.sdk.Chartboost") && AdUtils.isClassPresent("com.google.android.gms.ads.identifier.AdvertisingIdClient")) {
                    ChartboostAdManager chartboost = new ChartboostAdManager();
                    chartboostAd = chartboost;
                    chartboost.listener = listener;
                    chartboost.cacheAd(activity, callback, 2);
                } else
                    listener.onError(networkName, "dependency not found");
                break;
            default:
                // Unknown names land here, including the empty name that optString returns for an
                // entry without "name".
                listener.onError(networkName, "the network name is not available");
                break;
        }
    }

    public AdMobAdvertiser admobAd;
    public IronSourceAdLoader ironSourceAd;
    public ChartboostAdManager chartboostAd;
    public UnityAdsProvider unityAd;

    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns currentNetwork as is once it is set. When it is empty, only admob, un and ch are
     * checked, so "is" is never picked here. Ready networks are tried in that fixed order, not in
     * show-order order. Example: admob and ch are ready, admob has p 0.2 and ch has no p; a draw
     * of 0.5 rejects admob and the next draw passes ch with p 1, giving "ch". If every draw fails,
     * "" is returned.
     */
    public final String selectNetwork() {
        if (currentNetwork.isEmpty()) {
            // Only the networks that are ready now are drawn from, not the loaded list.
            ArrayList<String> networkNames = new ArrayList<>();
            if (admobAd != null && admobAd.isRewardedReady(activity, callback))
                networkNames.add("admob");
            if (unityAd != null && unityAd.isRewardedReady(activity, callback))
                networkNames.add("un");
            if (chartboostAd != null && chartboostAd.isRewardedVideoReady())
                networkNames.add("ch");
            if (networkNames.size() == 0) {
                // Nothing is ready, so "" is returned. isLoaded then gives false and show does
                // nothing.
                return currentNetwork;
            } else if (networkNames.size() == 1) {
                // A single ready network is chosen without any draw.
                currentNetwork = networkNames.get(0);
                return currentNetwork;
            }
            try {
                JSONArray showOrder = new JSONArray(RemoteConfigManager.getRewardedShowOrder());
                for (int i = 0; i < networkNames.size(); ++i)
                    for (int j = 0; j < showOrder.length(); j++) {
                        JSONObject item = (JSONObject) showOrder.get(j);
                        String name = item.optString("name", "");
                        if (name.equals(networkNames.get(i))) {
                            double probability = item.optDouble("p", 1);
                            double random = AdUtils.randomValue();
                            if (random <= probability) {
                                currentNetwork = name;
                                return currentNetwork;
                            }
                        }
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return currentNetwork;
    }


    /**
     * Calling this can fix currentNetwork as a side effect, through selectNetwork.
     */
    public Boolean isLoaded() {
        switch (selectNetwork()) {
            case "admob":
                if (admobAd != null)
                    return admobAd.isRewardedReady(activity, callback);
                break;
            case "un":
                if (unityAd != null)
                    return unityAd.isRewardedReady(activity, callback);
                break;
            case "is":
                // "is" is reached only when loadNetwork has already set currentNetwork to it.
                if (ironSourceAd != null)
                    return IronSource.isRewardedVideoAvailable();
                break;
            case "ch":
                if (chartboostAd != null)
                    return chartboostAd.isRewardedVideoReady();
                break;
            default:
                break;
        }
        return false;
    }



    public void show() {
        lastShowTime = AdUtils.currentTimeMillis();

        switch (selectNetwork()) {
            case "admob":
                AdMobAdvertiser admob = admobAd;
                if (admob != null) {
                    RewardedVideoAd rewardedAd = admob.rewardedAd;
                    if (rewardedAd != null) {
                        rewardedAd.show();
                        // load the next ad right after showing the current one
                        admob.rewardedAd = admob.createRewardedAd(activity, callback);
                    }
                }
                break;
            case "un":
                if (unityAd != null)
                    unityAd.showRewarded(activity);
                break;
            case "is":
                if (ironSourceAd != null && IronSource.isRewardedVideoAvailable()) {
                    IronSource.showRewardedVideo();
                }
                break;
            case "ch":
                ChartboostAdManager chartboost = chartboostAd;
                if (chartboost != null) {
                    // With nothing cached, this only requests caching and returns without showing
                    // anything.
                    if (!Chartboost.hasRewardedVideo(chartboost.rewardedId)) {
                        Chartboost.cacheRewardedVideo(chartboost.rewardedId);
                        return;
                    }
                    Chartboost.showRewardedVideo(chartboost.rewardedId);
                    // Caching is requested again right after showing, so the next call can find a
                    // video.
                    Chartboost.cacheRewardedVideo(chartboost.rewardedId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
            // Resetting currentNetwork and nulling every network makes selectNetwork find nothing
            // ready until the new round loads. Clearing networkNames gives loadAds a fresh draw.
            currentNetwork = "";
            noAdsAvailable = false;
            networkNames.clear();
            admobAd = null;
            unityAd = null;
            ironSourceAd = null;
            chartboostAd = null;
            loadAds(activity);
    }
}
