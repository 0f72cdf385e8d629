/*
 * A LinearLayout that loads a medium-rectangle ad into itself, picking networks from the remote
 * MREC show order; only "admob" is handled, and any other name is reported as an error. Each
 * constructor calls initAd, which draws networks by their "p" values, removes duplicates, loads
 * the first drawn network, makes the view full-width and centred, and posts MrecTimeoutTask.
 * loadNetwork finds the host Activity by unwrapping the view's context.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import me.garrevo.cheshmakplussdk.core.GarrevoPlus;
import me.garrevo.cheshmakplussdk.core.PreferenceStore;
import me.garrevo.cheshmakplussdk.core.RemoteConfigManager;

public class GarrevoMrecAd extends LinearLayout {

    public Handler handler = new Handler(Looper.getMainLooper());

    public MrecCallback callback;

    public AdMobAdvertiser admobAd;

    public String currentNetwork = "";

    public Activity activity;

    public ArrayList<String> networks = new ArrayList<>();

    /**
     * Set at the start of initAd, before any early return.
     */
    public long loadStartTime;

    public boolean failed = false;

    public boolean isLoaded = false;

    public boolean started = false;

    public boolean isFailed() {
        return failed;
    }

    public MrecCallback getMrecCallback() {
        return callback;
    }

    /**
     * Records the network name and, if no activity is set yet, looks for one through the context
     * chain.
     */
    public final void loadNetwork(int n, AttributeSet attr) {

        currentNetwork = networks.get(n);

        if (activity == null) {
            Context context = getContext();

            // A view's context may be a ContextWrapper around the Activity, so base contexts are
            // unwrapped until an Activity appears. If none appears, activity stays null.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    this.activity = (Activity) context;
                    break;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
        }

        // The load listener receives this view and the XML attributes.
        MrecLoadCallback logger = new MrecLoadCallback(this, attr);

        switch (currentNetwork) {
            case "admob":
                if (AdUtils.isClassAvailable("com.google.android.gms.ads.MobileAds")) {
                    admobAd = new AdMobAdvertiser();
                    // The AdMob banner is loaded into this view.
                    admobAd.loadBannerAd(this, logger);
                } else {
                    logger.onError(currentNetwork, "dependency not found");
                }
                break;
            default:
                logger.onError(currentNetwork, "the network name is not available");
                break;
        }
    }

    public GarrevoMrecAd(Context context) {
        super(context);

        // Created from code, so there are no XML attributes.
        initAd(null);
    }

    public GarrevoMrecAd(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAd(attrs);
    }

    public GarrevoMrecAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAd(attrs);
    }

    /**
     * Runs from every constructor. It returns before layout setup and the timeout when the app is
     * in the background, Garrevo is unavailable or ads are disabled.
     */
    public final void initAd(AttributeSet attrs) {
        loadStartTime = AdUtils.currentTime();

        PreferenceStore.getInstance(getContext());
        if (AdUtils.isAppInBackground() || !AdUtils.isGarrevoAvailable()) return;
        if (!PreferenceStore.instance.isAdvertiseEnabled()) return;

        PreferenceStore store = PreferenceStore.instance;
        if (store != null)
            store.markAdsUsed();

        // the show type is read but not used
        store = PreferenceStore.instance;
        synchronized (store) {
            store.preferences.getString("MREC_SHOW_TYPE", "wf");
        }

        if (!RemoteConfigManager.getMrecShowOrder().isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(RemoteConfigManager.getMrecShowOrder());

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    String name = item.optString("name", "");
                    double p = item.optDouble("p", 1);

                    if (AdUtils.randomValue() <= p) networks.add(name);
                }

                if (networks.size() == 0) {
                    // When initAd runs from a constructor, callback is still null because
                    // setCallback can only be called afterwards. An empty draw then sets neither
                    // failed nor any callback.
                    if (callback != null) {
                        failed = true;
                        callback.onAdFailedToLoad();
                    }
                } else {
                    // LinkedHashSet keeps the first occurrence of each name and keeps their order.
                    LinkedHashSet<String> hashSet = new LinkedHashSet<>(networks);
                    networks.clear();
                    networks.addAll(hashSet);

                    loadNetwork(0, attrs);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The layout parameters are applied after loading has started and only when no early
        // return happened.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(
                0,
                0,
                0,
                0);


        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER);

        // The limit is 20000 in test mode; otherwise it is the stored MREC_MXT value, 4000 by
        // default.
        long timeout;
        store = PreferenceStore.instance;
        synchronized (store) {
            if (GarrevoPlus.isTestMode()) {
                timeout = 20000L;
            } else {
                timeout = store.preferences.getLong("MREC_MXT", 4000L);
            }
        }
        handler.postDelayed(new MrecTimeoutTask(this), timeout);
    }

    /**
     * Only affects later events, since initAd has already run inside the constructor.
     */
    public void setCallback(MrecCallback cb) {
        this.callback = cb;
    }
}
