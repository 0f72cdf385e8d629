/*
 * Loads and shows one interstitial ad, choosing among several ad networks from a remote JSON show
 * order. loadAd draws each listed network against its "p" value, removes duplicate picks while
 * keeping their order, starts the first through loadNetwork and posts a timeout task. onRefresh
 * clears all per-network state and runs loadAd again. isLoaded and show both go through
 * selectNetwork, which caches its choice in currentNetwork, and show checks frequency caps kept in
 * PreferenceStore before calling the chosen network's show routine.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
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

public class GarrevoInterstitialAd implements RefreshListener {

    public Activity activity;

    /**
     * Name of the chosen network, or "" when none is chosen. loadNetwork writes it before loading
     * starts, and selectNetwork returns it as soon as it is non-empty.
     */
    public String currentNetwork = "";

    /**
     * Names drawn by loadAd, in show-order order with duplicates removed; loadNetwork reads an
     * entry by index. loadAd only appends to this list, and onRefresh is what clears it.
     */
    public ArrayList<String> networks = new ArrayList<>();

    public AdMobAdvertiser admobAd;

    public ChartboostAdManager chartboostAd;

    public UnityAdsProvider unityAd;

    public IronSourceAdLoader ironSourceAd;

    /**
     * Instance for the "chsh" network; its loaded flag is that network's readiness signal.
     */
    public AdViewState garrevoShowAd;

    public InterstitialCallback callback;

    /**
     * Bound to the main looper, so the timeout task from loadAd runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Once true, isLoaded reports false and show returns at once; onRefresh resets it.
     */
    public boolean failed = false;

    /**
     * Written by loadAd and show with the current time.
     */
    public long lastShowTime;

    /**
     * Returns the cached network once one is set. Otherwise it draws from the networks reporting
     * ready now, leaving the list from loadAd as it is. It returns "" when none is ready.
     */
    public final String selectNetwork() {
        if (!currentNetwork.isEmpty()) return currentNetwork;
        ArrayList<String> networks = new ArrayList<>();

        // For admob, readiness is the result of isInterstitialReady, the same call isLoaded uses.
        if (admobAd != null && admobAd.isInterstitialReady(activity, callback))
            networks.add("admob");

        if (unityAd != null && unityAd.isInterstitialReady(activity, callback))
            networks.add("un");

        if (chartboostAd != null && chartboostAd.isInterstitialReady())
            networks.add("ch");

        if (garrevoShowAd != null && garrevoShowAd.loaded)
            networks.add("chsh");

        if (ironSourceAd != null && IronSource.isInterstitialReady())
            networks.add("is");

        // currentNetwork is still "" here, so with nothing ready this returns "" and caches
        // nothing.
        if (networks.size() == 0) return currentNetwork;
        // A single ready network is cached without consulting the remote show order.
        if (networks.size() == 1) return (currentNetwork = networks.get(0));

        // With two or more ready, priority follows the fixed check order above (admob, un, ch,
        // chsh, is), not the order of the JSON. For example, with admob and is ready and the order
        // giving admob p=0.3 and is p=1, a draw of 0.5 skips admob and then picks is.
        try {
            JSONArray jsonArray = new JSONArray(RemoteConfigManager.getInterstitialShowOrder());

            for (int i = 0; i < networks.size(); i++) {

                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject item = (JSONObject) jsonArray.get(j);
                    String name = item.optString("name", "");

                    if (name.equals(networks.get(i))) {
                        double p = item.optDouble("p", 1);

                        // A fresh random value is drawn for each match, and an entry without "p"
                        // uses 1.
                        if (AdUtils.randomValue() <= p)
                            return (currentNetwork = name);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when every draw fails or the JSON is invalid. The result is "" and nothing is
        // cached, so the next call draws again.
        return currentNetwork;
    }

    /**
     * Records the name as currentNetwork before any SDK call, so selectNetwork returns it even
     * while the load is still running. Each branch first checks that the network's SDK class
     * exists at runtime; otherwise it reports "dependency not found" through the listener.
     */
    public final void loadNetwork(int n) {

        String networkName = networks.get(n);
        currentNetwork = networkName;
        // A new listener bound to this ad is made on each call and receives this network's load
        // results and errors.
        InterstitialEventListener logger = new InterstitialEventListener(this);

        switch (networkName) {
            case "admob":
                if (AdUtils.isClassAvailable("com.google.android.gms.ads.MobileAds")) {
                    admobAd = new AdMobAdvertiser();
                    admobAd.listener = logger;
                    admobAd.interstitialAd = admobAd.createInterstitial(activity, callback);
                } else {
                    logger.onError(networkName, "dependency not found");
                }
                break;
            case "un":
                if (AdUtils.isClassAvailable("com.unity3d.ads.UnityAds")) {
                    unityAd = new UnityAdsProvider();
                    unityAd.listener = logger;
                    // The shared UnityAdsManager singleton gets this ad's callback before
                    // initialisation starts.
                    UnityAdsManager.getInstance().bindCallback(callback);
                    unityAd.initAds(activity, callback);
                    unityAd.isRewarded = false;
                } else {
                    logger.onError(networkName, "dependency not found");
                }
                break;
            case "ch":
                // Chartboost also requires the advertising ID client class to be present.
                if (AdUtils.isClassAvailable("com.chartboost.sdk.Chartboost") && AdUtils.isClassAvailable("com.google.android.gms.ads.identifier.AdvertisingIdClient")) {
                    chartboostAd = new ChartboostAdManager();
                    chartboostAd.listener = logger;
                    chartboostAd.cacheAd(activity, callback, 1);
                } else {
                    logger.onError(networkName, "dependency not found");
                }
                break;
            case "chsh":
                // The instance is created before the checks, so it is non-null even when an error
                // is reported; isLoaded then reads its loaded flag.
                garrevoShowAd = new AdViewState();
                AdUtils.currentTime();
                if (!AdUtils.isAppInBackground() && AdUtils.isGarrevoAvailable()) {
                    if (!PreferenceStore.getInstance(activity).isAdvertiseEnabled()) {
                        logger.onError("chsh", "Advertise not enable");
                    } else {
                        garrevoShowAd.listener = logger;
                        garrevoShowAd.activityProvider = new ActivityHolder(garrevoShowAd, activity);
                        // Dialog preparation runs on the UI thread.
                        activity.runOnUiThread(new InterstitialDialogTask(garrevoShowAd, activity, callback, logger));
                    }
                } else {
                    // If the app is not in the background, the failed check must have been
                    // availability, so that reason is reported.
                    logger.onError("chsh", !AdUtils.isAppInBackground() ? "Garrevo not available" : "app in background");
                }
                break;
            case "is":
                if (AdUtils.isClassAvailable("com.ironsource.mediationsdk.IronSource")) {
                    ironSourceAd = new IronSourceAdLoader();
                    ironSourceAd.eventListener = logger;
                    if (!AdUtils.isAppInBackground() && AdUtils.isGarrevoAvailable()) {
                        // Uses the existing singleton and falls back to getInstance when it is
                        // null.
                        PreferenceStore store = PreferenceStore.instance;
                        if (!(store == null ? PreferenceStore.getInstance(activity) : store).isAdvertiseEnabled()) {
                            logger.onError("is", "Advertise not enable");
                        } else {
                            // Loading starts now, and IronSourceShowTask runs on the main thread
                            // after ironSourceAd.timeoutMillis.
                            ironSourceAd.start(activity, IronSource.AD_UNIT.INTERSTITIAL);
                            new Handler(Looper.getMainLooper()).postDelayed(
                                    new IronSourceShowTask(ironSourceAd, callback, logger, activity),
                                    ironSourceAd.timeoutMillis);
                        }
                    } else {
                        logger.onError("is", !AdUtils.isAppInBackground() ? "Garrevo not available" : "app in background");
                    }
                } else {
                    logger.onError(networkName, "dependency not found");
                }
                break;
            default:
                // Any name in the show order that no case matches ends up here.
                logger.onError(networkName, "the network name is not available");
                break;
        }
    }

    /**
     * A null activity returns before registering for refresh, leaving every field at its default.
     * Without a config hash nothing loads until onRefresh is called.
     */
    public GarrevoInterstitialAd(Activity activity) {
        new Handler();
        if (activity == null) return;
        this.activity = activity;

        RefreshAds.addRefreshCallback(this);

        if (ConfigStore.getConfigHash() != null)
            loadAd(activity);
    }

    public GarrevoInterstitialAd(Activity activity, InterstitialCallback callback) {
        new Handler();
        if (activity == null) return;
        this.activity = activity;

        RefreshAds.addRefreshCallback(this);

        // The wrapper is set before loadAd, so the load path sees it. With no callback, an empty
        // draw does not set failed.
        if (callback != null)
            this.callback = new InterstitialCallbackWrapper(this, callback);

        if (ConfigStore.getConfigHash() != null)
            loadAd(activity);
    }

    public final void loadAd(Activity activity) {
        if (activity == null) return;

        // Called to make sure the singleton exists before PreferenceStore.instance is read below.
        PreferenceStore.getInstance(activity);

        // With ads disabled this returns before the timeout task is posted.
        if (!PreferenceStore.instance.isAdvertiseEnabled()) return;

        PreferenceStore store = PreferenceStore.instance;
        if (store != null)
            store.markAdsUsed();
        lastShowTime = AdUtils.currentTime();

        // the show type is read but not used
        store = PreferenceStore.instance;
        synchronized (store) {
            store.preferences.getString("INTERSTITIAL_SHOW_TYPE", "wf");
        }

        // An empty show order skips the draw, but the timeout is still posted below.
        if (!RemoteConfigManager.getInterstitialShowOrder().isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(RemoteConfigManager.getInterstitialShowOrder());

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    String name = item.optString("name", "");
                    double p = item.optDouble("p", 1);

                    // Each entry is drawn on its own. For example, entries admob p=1, un p=0.5 and
                    // admob p=1, with un's draw passing, give [admob, un, admob], which the dedupe
                    // below reduces to [admob, un].
                    if (AdUtils.randomValue() <= p) networks.add(name);
                }

                if (networks.size() == 0) {
                    if (callback != null) {
                        // failed is set only when a callback exists to be told.
                        failed = true;
                        callback.onAdFailedToLoad();
                    }
                } else {
                    // LinkedHashSet keeps the first occurrence of each name and keeps their order.
                    LinkedHashSet<String> hashSet = new LinkedHashSet<>(networks);
                    networks.clear();
                    networks.addAll(hashSet);

                    // Only the first drawn network is started here.
                    loadNetwork(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The limit is 25000 in test mode; otherwise it is the stored INTERSTITIAL_MXT value, 8000
        // by default.
        long timeout;
        store = PreferenceStore.instance;
        synchronized (store) {
            if (GarrevoPlus.isTestMode()) {
                timeout = 25000L;
            } else {
                timeout = store.preferences.getLong("INTERSTITIAL_MXT", 8000L);
            }
        }
        handler.postDelayed(new InterstitialTimeoutTask(this), timeout);
    }

    /**
     * Drops every network instance, so isLoaded and show find nothing until loadNetwork creates
     * one again. It then reloads with the activity kept from the constructor.
     */
    @Override
    public void onRefresh() {

        // reset values
        this.currentNetwork = "";
        this.failed = false;
        networks.clear();

        admobAd = null;
        unityAd = null;
        garrevoShowAd = null;
        ironSourceAd = null;
        chartboostAd = null;

        loadAd(activity);
    }

    /**
     * Reports false after a failure or when no network is selected. For admob this calls
     * isInterstitialReady.
     */
    public Boolean isLoaded() {

        if (failed) return false;

        // selectNetwork may cache a network here, which fixes the network that a later show uses.
        switch (selectNetwork()) {
            case "admob":
                if (admobAd != null)
                    return admobAd.isInterstitialReady(activity, callback);
                break;
            case "un":
                if (unityAd != null)
                    return unityAd.isInterstitialReady(activity, callback);
                break;
            case "ch":
                if (chartboostAd != null)
                    return chartboostAd.isInterstitialReady();
                break;
            case "chsh":
                if (garrevoShowAd != null)
                    return garrevoShowAd.loaded;
                break;
            case "is":
                if (ironSourceAd != null)
                    return IronSource.isInterstitialReady();
                break;
        }
        // Also reached when the name is "" or unknown, or when the chosen network's instance is
        // null.
        return false;
    }

    /**
     * show ad if frequency capping is respected
     */
    public void show() {
        if (failed) return;

        // Two checks follow. The first opens a new capping window when the period has passed; the
        // second blocks the show when the count in the current window has reached the stored
        // limit.
        PreferenceStore preferenceStore = PreferenceStore.getInstance(activity);
        long lastShow = preferenceStore.getLastInterstitialShowTime(),
                cappingPeriod = RemoteConfigManager.getInterstitialFrequencyCapping();
        // Times are in AdUtils.currentTime units. For example, with capping 60, a last show at 100
        // and now 130, 30 < 60 keeps the window; at now 170, 70 >= 60 restarts the window at 170
        // with the count reset to 0.
        if (((AdUtils.currentTime() - lastShow) >= (cappingPeriod))) {
            long now = AdUtils.currentTime();
            synchronized (PreferenceStore.instance) {
                preferenceStore.editor.putLong("LAST_INTERSTITIAL_SHOW", now).commit();
            }
            preferenceStore.setInterstitialShowCount(0);
        }

        // Right after a reset the elapsed time is about 0, so this check runs whenever the period
        // is positive. With a period of 0 it never blocks.
        if (preferenceStore.getLastInterstitialShowTime() != 0 &&
                AdUtils.currentTime() - preferenceStore.getLastInterstitialShowTime() < RemoteConfigManager.getInterstitialFrequencyCapping()) {

            int showCount = preferenceStore.getInterstitialShowCount();
            int fqcCount;
            PreferenceStore store = PreferenceStore.instance;
            synchronized (store) {
                // The limit defaults to 1 when no value is stored.
                fqcCount = store.preferences.getInt("INTERSTITIAL_FREQUENCY_CAPPING_COUNT", 1);
            }

            if (showCount >= fqcCount) {
                return;
            }
        }
        // Updated before dispatch, even if the chosen network ends up showing nothing.
        lastShowTime = AdUtils.currentTime();

        switch (selectNetwork()) {
            case "admob":
                if (admobAd != null) {
                    if (admobAd.interstitialAd != null) {
                        PreferenceStore store = PreferenceStore.instance;
                        // Per-network gate: a stored last ad time of 0 means no earlier show;
                        // otherwise enough time must have passed since that show.
                        if (store.getLastAdShowTime() == 0L
                                || AdUtils.currentTime() - store.getLastAdShowTime() >= RemoteConfigManager.getTimeLimitToLoadAds()) {
                            admobAd.interstitialAd.show();
                            // A new interstitial is created right after showing so the next show
                            // has one.
                            admobAd.interstitialAd = admobAd.createInterstitial(activity, callback);
                        }
                    }
                }
                break;
            case "un":
                // Unity is not checked against the last-ad time limit.
                if (unityAd != null)
                    unityAd.showInterstitial(activity);
                break;
            case "ch":
                if (chartboostAd != null) {
                    PreferenceStore store = PreferenceStore.instance;
                    if (store.getLastAdShowTime() == 0L
                            || AdUtils.currentTime() - store.getLastAdShowTime() >= RemoteConfigManager.getTimeLimitToLoadAds()) {
                        // Shows only when Chartboost has a cached interstitial, then requests
                        // caching again in either case.
                        if (Chartboost.hasInterstitial(chartboostAd.interstitialId)) {
                            Chartboost.showInterstitial(chartboostAd.interstitialId);
                        }
                        Chartboost.cacheInterstitial(chartboostAd.interstitialId);
                    }
                }
                break;
            case "chsh":
                if (garrevoShowAd != null) {
                    if (garrevoShowAd.dialog != null) {
                        PreferenceStore store = PreferenceStore.instance;
                        if (store.getLastAdShowTime() == 0L
                                || AdUtils.currentTime() - store.getLastAdShowTime() >= RemoteConfigManager.getTimeLimitToLoadAds()) {
                            // Runs only when a dialog is present, and shows it on the UI thread.
                            activity.runOnUiThread(new GarrevoShowRunnable(garrevoShowAd, callback, activity));
                        }
                    }
                }
                break;
            case "is":
                if (ironSourceAd != null) {
                    PreferenceStore store = PreferenceStore.instance;
                    // IronSource is checked for readiness again right before it shows.
                    if ((store.getLastAdShowTime() == 0L
                            || AdUtils.currentTime() - store.getLastAdShowTime() >= RemoteConfigManager.getTimeLimitToLoadAds())
                            && IronSource.isInterstitialReady()) {
                        IronSource.showInterstitial();
                    }
                }
                break;
        }
    }
}
