/*
 * Turns this LinearLayout into a banner slot that chooses ad networks from a remotely configured
 * show order and starts loading the first one. On construction it registers with RefreshAds and
 * runs init, which keeps each configured network by a random draw against its probability, drops
 * duplicates while keeping their order, and calls loadNetwork at index 0. loadNetwork hands the
 * network name to the AdMob, Unity or chsh provider, with a BannerEventListener wrapping this
 * view, and reports unknown names or missing libraries through that listener. init then posts a
 * BannerTimeoutTask on the main looper, and onRefresh runs init again only while no network has
 * been picked.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import me.garrevo.cheshmakplussdk.R;
import me.garrevo.cheshmakplussdk.core.GarrevoPlus;
import me.garrevo.cheshmakplussdk.core.PreferenceStore;
import me.garrevo.cheshmakplussdk.core.RefreshAds;
import me.garrevo.cheshmakplussdk.core.RefreshListener;
import me.garrevo.cheshmakplussdk.core.RemoteConfigManager;

public class GarrevoBannerAd extends LinearLayout implements RefreshListener {
    public Activity activity;
    public Context context;
    public String networkName = "";
    public long startTime;

    //network instances
    public AdMobAdvertiser admobBanner;
    public UnityAdsProvider unityBanner;
    public AdViewState chshBanner;

    /**
     * Ordered, duplicate-free network names filled by init. loadNetwork reads them by index, and
     * onRefresh treats an empty list as "nothing picked yet".
     */
    public ArrayList<String> networks = new ArrayList<>();
    public boolean failed = false; //true once loading has failed

    public boolean isLoaded = false;
    public BannerCallback callback;
    public boolean ready = false;
    /**
     * Bound to the main looper, so the timeout task runs on the UI thread whichever thread built
     * the view.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public AttributeSet attrs;

    @SuppressWarnings("unused")
    public void setCallback(BannerCallback callback) {
        this.callback = callback;
    }


    /**
     * Each constructor registers for refresh before calling init, so a later config update can
     * retry a load that init skipped.
     */
    public GarrevoBannerAd(Context context) {
        super(context);
        this.context = context;
        RefreshAds.addRefreshCallback(this);
        init(null);
    }

    public GarrevoBannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        RefreshAds.addRefreshCallback(this);
        init(attrs);
    }

    public GarrevoBannerAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        RefreshAds.addRefreshCallback(this);
        init(attrs);
    }

    @SuppressWarnings("unused")
    public boolean isFailed() {
        return failed;
    }

    //load the configured networks and start the timeout timer
    public final void init(AttributeSet attrs) {
        this.attrs = attrs;
        // Set before any early return, so the load start time exists even when nothing loads.
        startTime = AdAnalytics.currentTime();

        //init SDK Preference
        PreferenceStore.init(getContext());

        // These early returns also skip the layout setup and the timeout timer below, and they
        // leave networks empty so onRefresh can call init again.
        if (AdAnalytics.isInBackground()) return;
        if (!AdAnalytics.isAvailable()) return;

        //check if advertise is enabled
        if (!PreferenceStore.instance.isAdvertiseEnabled()) return;

        //record used ads
        if (PreferenceStore.instance != null) {
            PreferenceStore.instance.markAdsUsed();
        }

        //read the banner show type (waterfall by default)
        PreferenceStore showTypeStore = PreferenceStore.instance;
        synchronized (showTypeStore) {
            showTypeStore.preferences.getString("BANNER_SHOW_TYPE", "wf");
        }

        //get configed ad network
        if (!RemoteConfigManager.getBannerShowOrder().isEmpty()) {
            try {
                // The show order is a JSON array of objects with "name" and an optional "p" that
                // defaults to 1. For [{"name":"admob","p":0.5},{"name":"chsh"}], admob is kept
                // when the random value is at most 0.5, and chsh whenever it is at most 1.
                JSONArray networksArray = new JSONArray(RemoteConfigManager.getBannerShowOrder());
                int count = networksArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObject = (JSONObject) networksArray.get(i);
                    String name = jsonObject.optString("name", "");
                    double p = jsonObject.optDouble("p", 1);
                    //keep the network if the random value does not exceed its probability
                    if (AdAnalytics.randomValue() <= p) {
                        networks.add(name);
                    }
                }

                //check to validate networks
                if (networks.size() == 0) {
                    // During the first init, which runs inside a constructor, callback is still
                    // null, so failed stays false and nobody is told. Only a later init through
                    // onRefresh can report here.
                    if (callback != null) {
                        failed = true;
                        callback.onAdFailedToLoad();
                    }
                } else {
                    //remove duplicates, keeping the order
                    LinkedHashSet<String> hashSet = new LinkedHashSet<>(networks);
                    networks.clear();
                    networks.addAll(hashSet);

                    loadNetwork(0, attrs);
                }
            } catch (JSONException e) {
                // A malformed show order is only printed; the layout and timeout setup below still
                // run.
                e.printStackTrace();
            }
        }

        //init layout setting
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(0, 0, 0, 0);
        this.setLayoutParams(layoutParams);
        this.setGravity(Gravity.CENTER);

        //init a timer to end loading after the max wait time
        PreferenceStore timeoutStore = PreferenceStore.instance;
        long maxTimeout;
        synchronized (timeoutStore) {
            // Test mode waits 20000 ms. Otherwise the stored BANNER_MXT value is used, or 4000 ms
            // if none is stored.
            if (GarrevoPlus.isTestMode()) {
                maxTimeout = 20000L;
            } else {
                maxTimeout = timeoutStore.preferences.getLong("BANNER_MXT", 4000L);
            }
        }
        mainHandler.postDelayed(new BannerTimeoutTask(this), maxTimeout);
    }

    //load the network at the given index
    public final void loadNetwork(int index, AttributeSet attrs) {
        // networkName is updated before dispatch so the listener and later code see the network
        // being tried. The index must be within networks.
        networkName = networks.get(index);
        // This can be null when the context chain holds no Activity, and the chsh branch calls
        // runOnUiThread on it.
        Activity activity = findActivity();

        BannerEventListener bannerCallback = new BannerEventListener(this, attrs);
        switch (networkName) {
            case "admob":
                if (AdAnalytics.isClassAvailable("com.google.android.gms.ads.MobileAds")) {
                    admobBanner = new AdMobAdvertiser();
                    // With null attrs, as from the one-argument constructor, the styled attribute
                    // is absent and no size is set. Codes "0" and "2" to "6" map to AdMob sizes.
                    // Any other non-empty code, such as "1", leaves adSize null and still assigns
                    // it.
                    String adSizeStr = context.obtainStyledAttributes(attrs, R.styleable.GarrevoBannerAd).getString(R.styleable.GarrevoBannerAd_banner_size);
                    if (adSizeStr != null && !adSizeStr.equals("")) { //if size is set
                        AdSize adSize = null;
                        if ("0".equals(adSizeStr)) {
                            adSize = AdSize.BANNER;
                        } else if ("2".equals(adSizeStr)) {
                            adSize = AdSize.LARGE_BANNER;
                        } else if ("3".equals(adSizeStr)) {
                            adSize = AdSize.MEDIUM_RECTANGLE;
                        } else if ("4".equals(adSizeStr)) {
                            adSize = AdSize.FULL_BANNER;
                        } else if ("5".equals(adSizeStr)) {
                            adSize = AdSize.LEADERBOARD;
                        } else if ("6".equals(adSizeStr)) {
                            adSize = AdSize.SMART_BANNER;
                        }

                        admobBanner.bannerAdSize = adSize;
                    }
                    admobBanner.loadBannerAd(this, bannerCallback);
                } else {
                    bannerCallback.onError(networkName, "dependency not found");
                }
                break;
            case "un":
                if (AdAnalytics.isClassAvailable("com.unity3d.ads.UnityAds")) {
                    unityBanner = new UnityAdsProvider();
                    String adSizeStr = context.obtainStyledAttributes(attrs, R.styleable.GarrevoBannerAd).getString(R.styleable.GarrevoBannerAd_banner_size);
                    if (adSizeStr != null && !adSizeStr.equals("")) { //if size is set
                        // Only size code "0" enables the Unity banner; any other non-empty code
                        // disables it, and without a code the provider keeps its own default.
                        unityBanner.enabled = "0".equals(adSizeStr);
                    }
                    unityBanner.showBanner(findActivity(), this, bannerCallback);
                } else {
                    bannerCallback.onError(networkName, "dependency not found");
                }
                break;
            case "chsh":
                chshBanner = new AdViewState();
                String adSizeStr = context.obtainStyledAttributes(attrs, R.styleable.GarrevoBannerAd).getString(R.styleable.GarrevoBannerAd_banner_size);
                if (adSizeStr != null && !adSizeStr.equals("")) { //if size is set
                    chshBanner.visible = "0".equals(adSizeStr);
                }
                // Background state and availability are checked again here because loading can
                // also start from a refresh. On failure the reason is chosen in this order:
                // background, invalid size, then unavailable.
                if (!AdAnalytics.isInBackground() && AdAnalytics.isAvailable() && chshBanner.visible) {
                    chshBanner.activity = activity;
                    // BannerInitTask receives the provider state, this view, the activity and
                    // attrs, and runs on the activity's UI thread.
                    activity.runOnUiThread(new BannerInitTask(chshBanner, this, activity, attrs, bannerCallback));
                } else {
                    bannerCallback.onError("chsh", AdAnalytics.isInBackground() ? "app in background"
                            : !chshBanner.visible ? "banner size not valid" : "Garrevo not available");
                }
                break;
            default:
                // Names not matched above are passed to the listener as errors and are not thrown.
                bannerCallback.onError(networkName, "the network name is not available");
        }
    }

    //load once a config has arrived if no network was picked before
    @Override
    public void onRefresh() {
        // Calling init when networks is non-empty would append a second random draw to the list,
        // so the refresh is ignored once networks were chosen.
        if (networks.isEmpty()) init(attrs);
    }

    //find current activity
    public final Activity findActivity() {
        // Walks the ContextWrapper chain through getBaseContext and caches the first Activity it
        // finds, so later calls return at once.
        if (activity != null) return activity;
        for (Context currentContext = getContext(); currentContext instanceof ContextWrapper;
             currentContext = ((ContextWrapper) currentContext).getBaseContext()) {
            if (currentContext instanceof Activity) {
                return activity = (Activity) currentContext;
            }
        }
        // Reached when the chain ends without an Activity, for example with an application
        // context.
        return null;
    }

    public BannerCallback getBannerCallback() {
        return callback;
    }

}
