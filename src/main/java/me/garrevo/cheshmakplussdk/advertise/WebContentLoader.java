/*
 * Applies a JSON payload to a banner web view: optional config settings first, then HTML content
 * or a URL or both, then a fixed banner size. Errors, and a payload with neither content nor URL,
 * are reported to the view's event listener under chsh.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public final class WebContentLoader implements Runnable {
    public GarrevoBannerWebView webView;
    public String configPayload;

    public WebContentLoader(GarrevoBannerWebView webView, String configPayload) {
        this.webView = webView;
        this.configPayload = configPayload;
    }

    @Override
    public void run() {
        try {
            JSONObject payloadJson = new JSONObject(configPayload);
            if (payloadJson.has("config")) {
                GarrevoBannerWebView.applySettings(webView, payloadJson.getJSONObject("config"));
            }
            String htmlContent = payloadJson.optString("webviewContent", null);
            // Content is not loaded once the banner is marked failed; if both keys are present,
            // the URL load comes second.
            if (htmlContent != null && !webView.bannerAd.isFailed()) {
                webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
            }
            String url = payloadJson.optString("webviewURL", null);
            if (url != null && !webView.bannerAd.isFailed()) {
                webView.loadUrl(url);
            }
            // Checked after the load attempts, so a failed banner that has content skips this
            // error and is still sized and shown.
            if (htmlContent == null && url == null) {

                if (webView.eventListener != null) {
                    webView.eventListener.onError("chsh", "htmlContent or url is null");
                }
                return;
            }
            // size the banner to 480x64 dp
            int[] bannerSize = {480, 64};
            // Converts dp to px by display density: at 2.0 the banner is 960 by 128 px, and at 1.5
            // it is 720 by 96 px.
            int widthPx = Math.round(bannerSize[0]
                    * ((Float) AdAnalytics.getDeviceInfo(webView.getContext(), "DISPLAY_DENSITY")).floatValue());
            int heightPx = Math.round(bannerSize[1]
                    * ((Float) AdAnalytics.getDeviceInfo(webView.getContext(), "DISPLAY_DENSITY")).floatValue());
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            // A view not yet in a layout has no params, so new ones are made.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(widthPx, heightPx);
            } else {
                layoutParams.width = widthPx;
                layoutParams.height = heightPx;
            }
            webView.setLayoutParams(layoutParams);
            webView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            if (webView.eventListener != null) {
                webView.eventListener.onError("chsh", e.getMessage());
            }
        }
    }
}
