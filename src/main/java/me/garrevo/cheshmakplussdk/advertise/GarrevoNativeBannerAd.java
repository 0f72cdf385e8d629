/*
 * Loads a native banner ad into a caller-supplied container using a given layout resource, picking
 * networks from the remote native show order; only "admob" is handled. Constructors store the
 * container, layout and callback, register for refresh and call load when a config hash exists.
 * load draws networks by their "p" values, removes duplicates, starts the first through
 * loadNetwork and posts NativeTimeoutTask. onRefresh clears the flags, network state and token,
 * then loads again, and the getters expose the stored activity, container, layout and callback.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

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

public class GarrevoNativeBannerAd implements RefreshListener {

    /**
     * Five constants, each holding a one-letter string that getToken returns.
     */
    public enum Token {
        A("a"),
        B("b"),
        C("c"),
        D("d"),
        E("e");

        public String value;

        Token(String value) {
            this.value = value;
        }

        public final String getToken() {
            return value;
        }
    }


    public Activity activity;

    public String currentNetwork = "";

    public ArrayList<String> networks = new ArrayList<>();

    public AdMobAdvertiser admobAd;

    public Handler handler = new Handler(Looper.getMainLooper());

    public ViewGroup adContainer;

    public int nativeLayout;

    public NativeBannerCallback callback;

    public long loadStartTime;

    public boolean failed = false;

    public boolean isLoaded = false;

    public boolean ready = false;

    /**
     * Null when not given, in test mode, and after any refresh.
     */
    public Token token;

    /**
     * The callback is stored before load runs, so an empty draw can report failure to it.
     */
    public GarrevoNativeBannerAd(Activity activity, ViewGroup adContainer, int nativeLayout, NativeBannerCallback cb) {
        this.activity = activity;
        this.callback = cb;
        this.adContainer = adContainer;
        this.nativeLayout = nativeLayout;

        RefreshAds.addRefreshCallback(this);

        if (ConfigStore.getConfigHash() != null)
            load();
    }
    public GarrevoNativeBannerAd(Activity activity, Token token, ViewGroup adContainer, int nativeLayout, NativeBannerCallback cb) {
        this.activity = activity;
        this.callback = cb;
        this.adContainer = adContainer;
        this.nativeLayout = nativeLayout;
        // In test mode the token is ignored and stays null.
        if (!GarrevoPlus.isTestMode())
            this.token = token;

        RefreshAds.addRefreshCallback(this);

        if (ConfigStore.getConfigHash() != null)
            load();
    }

    /**
     * Bails out when the app is in the background, Garrevo is unavailable or ads are disabled; no
     * timeout is armed in that case.
     */
    public final void load() {
        // Set before the early returns, so it marks the attempt even when nothing loads.
        loadStartTime = AdUtils.currentTime();

        PreferenceStore.getInstance(activity);
        if (AdUtils.isAppInBackground() || !AdUtils.isGarrevoAvailable()) return;
        if (!PreferenceStore.instance.isAdvertiseEnabled()) return;

        PreferenceStore store = PreferenceStore.instance;
        if (store != null)
            store.markAdsUsed();

        // the show type is read but not used
        store = PreferenceStore.instance;
        synchronized (store) {
            store.preferences.getString("NATIVE_SHOW_TYPE", "wf");
        }

        if (!RemoteConfigManager.getNativeShowOrder().isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(RemoteConfigManager.getNativeShowOrder());

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    String name = item.optString("name", "");
                    double p = item.optDouble("p", 1);

                    if (AdUtils.randomValue() <= p) networks.add(name);
                }

                // failed is set only when a callback exists to be told.
                if (networks.size() == 0) {
                    if (callback != null) {
                        failed = true;
                        callback.onAdFailedToLoad();
                    }
                } else {
                    // LinkedHashSet keeps the first occurrence of each name and keeps their order.
                    LinkedHashSet<String> hashSet = new LinkedHashSet<>(networks);
                    networks.clear();
                    networks.addAll(hashSet);

                    loadNetwork(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The limit is 25000 in test mode; otherwise it is the stored NATIVE_MXT value, 8000 by
        // default.
        long timeout;
        store = PreferenceStore.instance;
        synchronized (store) {
            if (GarrevoPlus.isTestMode()) {
                timeout = 25000L;
            } else {
                timeout = store.preferences.getLong("NATIVE_MXT", 8000L);
            }
        }
        handler.postDelayed(new NativeTimeoutTask(this), timeout);
    }

    public final void loadNetwork(int n) {

        // Records the network name before loading, and the listener below is bound to this ad.
        currentNetwork = networks.get(n);
        NativeLoadCallback logger = new NativeLoadCallback(this);

        switch (currentNetwork) {
            case "admob":
                if (AdUtils.isClassAvailable("com.google.android.gms.ads.MobileAds")) {
                    admobAd = new AdMobAdvertiser();
                    // This ad is passed to the AdMob native loader.
                    admobAd.loadNativeAd(GarrevoNativeBannerAd.this, logger);
                } else {
                    logger.onError(currentNetwork, "dependency not found");
                }
                break;
            default:
                logger.onError(currentNetwork, "the network name is not available");
                break;
        }
    }

    /**
     * Clears every flag and the drawn list before reloading so the new draw starts empty.
     */
    @Override
    public void onRefresh() {

        // reset values
        this.currentNetwork = "";
        this.failed = false;
        this.isLoaded = false;
        this.ready = false;
        networks.clear();

        admobAd = null;
        // The token is not restored, so it stays null after the first refresh.
        token = null;

        load();
    }

    public boolean isFailed() {
        return failed;
    }

    public Activity getActivity() {
        return activity;
    }

    public ViewGroup getNativeAdContainer() {
        return adContainer;
    }

    public int getNativeLayout() {
        return nativeLayout;
    }

    public NativeBannerCallback getNativeBannerCallback() {
        return callback;
    }
}
