package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

public final class GarrevoBannerWebView extends AdWebView implements SharedPreferences.OnSharedPreferenceChangeListener, ResultCallback {
    public AdEventListener eventListener;
    public GarrevoBannerAd bannerAd;

    public GarrevoBannerWebView(Activity activity, AttributeSet attrs, GarrevoBannerAd bannerAd, AdEventListener listener) {
        super(activity, attrs, bannerAd, listener, true);
        this.bannerAd = bannerAd;
        this.eventListener = listener;
        Context context = this.getContext();
        org.json.JSONObject requestDetails = new org.json.JSONObject();
        try {
            DeviceInfoRequest.fillDeviceParams(context, requestDetails);
            requestDetails.put("adsType", "banner");
        } catch (Exception err) {
        }
        String jsonStringRequestDetails = requestDetails.toString();
        BannerDataLoader loader = BannerDataLoader.getInstance();
        loader.requestBannerData(jsonStringRequestDetails, this, Uri.parse(AdEndpoints.baseUrl + AdEndpoints.bannerPath).toString());
    }


    public static void applySettings(GarrevoBannerWebView cbw, org.json.JSONObject json) {
        try {
            int bgc = json.optInt("bgc", 0);
            int osm = json.optInt("osm", 0);
            int sbs = json.optInt("sbs", 0);
            boolean sbe = json.optBoolean("sbe", false);
            boolean cache = json.optBoolean("ce", true);
            WebViewClient wvc;
            if (!cache) {
                cbw.clearCache(true);
                cbw.clearHistory();
                cbw.getSettings().setAppCacheEnabled(false);
                cbw.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                wvc = new PageWebViewClient(cbw);
            } else {
                cbw.clearCache(false);
                cbw.getSettings().setAppCacheEnabled(true);
                cbw.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                wvc = new CacheBackedWebViewClient(cbw, cbw.getContext());
            }
            cbw.setWebViewClient(wvc);

            if (json.has("bgc")) {
                cbw.setBackgroundColor(bgc);
            }
            if (json.has("osm")) cbw.setOverScrollMode(osm);
            if (json.has("sbs")) cbw.setScrollBarStyle(sbs);
            if (sbe) {
                cbw.setVerticalScrollBarEnabled(true);
                cbw.setHorizontalScrollBarEnabled(true);
            } else {
                cbw.setOnTouchListener(new MoveTouchListener());
                cbw.setVerticalScrollBarEnabled(false);
                cbw.setHorizontalScrollBarEnabled(false);
            }

        } catch (Exception e) {

        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public final void onSuccess(String response) {
        new StringBuilder("response is ready:").append(response);
        if (response != null) {
            this.handler.post(new WebContentLoader(this, response));
        }
    }

    @Override
    public final void onError(Exception responseException) {
        if (eventListener != null) {
            eventListener.onError("chsh", responseException.getMessage());
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
