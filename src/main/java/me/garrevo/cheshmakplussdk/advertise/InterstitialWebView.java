/*
 * Interstitial ad view that fetches its own content. The constructor sends device parameters plus
 * adsType interstitial to the interstitial endpoint through the shared BannerDataLoader, and the
 * view receives the reply as its ResultCallback. A successful reply is posted as a
 * ContentLoadTask, which calls applyConfig and then loads the page. A failed request goes to the
 * listener's onError with source chsh.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebSettings;

import org.json.JSONObject;

public final class InterstitialWebView extends AdWebView implements SharedPreferences.OnSharedPreferenceChangeListener, ResultCallback {
    public Activity activity;
    public AdEventListener eventListener;

    public InterstitialWebView(Activity activity, InterstitialCallback callback, AdEventListener listener, AdHost host)
    {
        super(activity, callback, listener, host, Boolean.FALSE);
        this.eventListener = listener;
        this.activity = activity;
        final Context context = this.getContext();
        final JSONObject requestDetails = new JSONObject();
        // If filling the body throws, the error is ignored and any keys already put are still
        // sent.
        try {
            DeviceInfoRequest.fillDeviceParams(context, requestDetails);
            requestDetails.put("adsType", "interstitial");
        }
        catch (Exception e) {
        }
        final String requestBody = requestDetails.toString();
        final BannerDataLoader loader = BannerDataLoader.getInstance();

        // The JSON body goes to baseUrl + interstitialPath. This object receives the asynchronous
        // result as its ResultCallback.
        loader.requestBannerData(requestBody, this, Uri.parse(AdEndpoints.baseUrl + AdEndpoints.interstitialPath).toString());
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    public static void applyConfig(InterstitialWebView webview, JSONObject config) {
        // bgc, osm and sbs default to 0, but each is applied only when its key is present, so an
        // absent key leaves the view's current value. A present bgc of 0 sets a transparent
        // background.
        final int bgColor = config.optInt("bgc", 0);
        final int osm = config.optInt("osm", 0);
        final int sbs = config.optInt("sbs", 0);
        final boolean sbe = config.optBoolean("sbe", false);
        final boolean ce = config.optBoolean("ce", true);

        // ce defaults to true. With ce false, cache and history are cleared, caching is off and
        // the plain DefaultWebViewClient is used. Otherwise the cache-aware
        // InterstitialWebViewClient is set.
        if (!ce) {
            webview.clearCache(true);
            webview.clearHistory();
            webview.getSettings().setAppCacheEnabled(false);
            webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webview.setWebViewClient(new DefaultWebViewClient(webview));
        } else {
            webview.clearCache(false);
            webview.getSettings().setAppCacheEnabled(true);
            webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webview.setWebViewClient(new InterstitialWebViewClient(webview, webview.activity));
        }

        if (config.has("bgc")) {
            webview.setBackgroundColor(bgColor);
        }

        if (config.has("osm")) {
            webview.setOverScrollMode(osm);
        }
        if (config.has("sbs")) {
            webview.setScrollBarStyle(sbs);
        }
        // With sbe false, scrollbars are hidden and MoveBlockingTouchListener swallows drag moves,
        // while taps still reach the page.
        if (sbe) {
            webview.setVerticalScrollBarEnabled(true);
            webview.setHorizontalScrollBarEnabled( true);
        } else {
            webview.setOnTouchListener(new MoveBlockingTouchListener());
            webview.setVerticalScrollBarEnabled(false);
            webview.setHorizontalScrollBarEnabled( false);
        }
    }

    @Override
    public final void onSuccess(String result) {
        // A null result is dropped with no callback. Otherwise parsing and loading run as a
        // ContentLoadTask posted to handler.
        if (result != null) {
            handler.post(new ContentLoadTask(this, result));
        }

    }

    @Override
    public final void onError(Exception e) {
        if (eventListener != null) {
            eventListener.onError("chsh", e.getMessage());
        }

    }
}
