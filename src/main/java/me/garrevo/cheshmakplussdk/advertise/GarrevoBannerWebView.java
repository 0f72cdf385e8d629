/*
 * Shows a banner ad in an AdWebView. Its constructor builds a request with the device fields plus
 * adsType "banner" and asks BannerDataLoader to fetch it from the AdEndpoints banner URL, with
 * this view as the ResultCallback. A response is posted to the inherited handler and loaded by
 * WebContentLoader, and a failure reaches the event listener tagged "chsh". applySettings sets
 * caching, the web client, background colour and scrolling from server JSON.
 */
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
        // Any exception while filling fields is swallowed, so the request still goes out with
        // whatever fields were added before the failure.
        try {
            DeviceInfoRequest.fillDeviceParams(context, requestDetails);
            requestDetails.put("adsType", "banner");
        } catch (Exception err) {
        }
        String jsonStringRequestDetails = requestDetails.toString();
        BannerDataLoader loader = BannerDataLoader.getInstance();
        // The base URL and banner path are concatenated and then passed through Uri.parse and
        // toString.
        loader.requestBannerData(jsonStringRequestDetails, this, Uri.parse(AdEndpoints.baseUrl + AdEndpoints.bannerPath).toString());
    }


    /**
     * Reads the keys "ce" (default true), "bgc", "osm", "sbs" and "sbe". For example, {"ce":false}
     * clears the cache and history, disables the app cache, sets LOAD_NO_CACHE and uses
     * PageWebViewClient; otherwise CacheBackedWebViewClient is used with the default cache mode.
     * Any exception is swallowed, leaving the steps already applied in place.
     */
    public static void applySettings(GarrevoBannerWebView webView, org.json.JSONObject json) {
        try {
            int bgc = json.optInt("bgc", 0);
            int osm = json.optInt("osm", 0);
            int sbs = json.optInt("sbs", 0);
            boolean sbe = json.optBoolean("sbe", false);
            boolean cache = json.optBoolean("ce", true);
            WebViewClient webViewClient;
            if (!cache) {
                webView.clearCache(true);
                webView.clearHistory();
                webView.getSettings().setAppCacheEnabled(false);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webViewClient = new PageWebViewClient(webView);
            } else {
                webView.clearCache(false);
                webView.getSettings().setAppCacheEnabled(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webViewClient = new CacheBackedWebViewClient(webView, webView.getContext());
            }
            webView.setWebViewClient(webViewClient);

            // Colour, over-scroll mode and scroll bar style are set only when their keys are
            // present, so the optInt default of 0 never overrides the view's own values.
            if (json.has("bgc")) {
                webView.setBackgroundColor(bgc);
            }
            if (json.has("osm")) webView.setOverScrollMode(osm);
            if (json.has("sbs")) webView.setScrollBarStyle(sbs);
            // With scroll bars disabled, MoveTouchListener is installed as the touch listener.
            if (sbe) {
                webView.setVerticalScrollBarEnabled(true);
                webView.setHorizontalScrollBarEnabled(true);
            } else {
                webView.setOnTouchListener(new MoveTouchListener());
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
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
        // A null response is ignored. Otherwise WebContentLoader runs on the handler's thread, not
        // on the network callback's thread.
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
