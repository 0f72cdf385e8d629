/*
 * Applies a server JSON reply to an interstitial web view on the thread it is posted to: config
 * first, then HTML or a URL to load, then sizing and showing the view. Any failure, including
 * malformed JSON, goes to onError with source chsh instead of being thrown.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.view.View;

import org.json.JSONObject;

public final class ContentLoadTask implements Runnable {
    public InterstitialWebView webView;
    public String json;

    public ContentLoadTask(InterstitialWebView webView, String json) {
        this.webView = webView;
        this.json = json;
    }

    @Override
    public final void run() {
        try {
            String htmlContent = null;
            String url = null;

                JSONObject obj = new JSONObject(json);

                // Config is applied first so the cache mode, client and scroll settings are in
                // place before any load starts.
                if (obj.has("config")) {
                    InterstitialWebView.applyConfig(this.webView, obj.getJSONObject("config"));
                }
                if ((htmlContent = obj.optString("webviewContent", null)) != null) {
                    this.webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
                }

                if ((url = obj.optString("webviewURL", null)) != null) {
                    this.webView.loadUrl(url);
                }

                // With neither key, the view is not shown. When both keys are given, both loads
                // start, HTML before the URL.
                if (htmlContent == null && url == null) {
                    if (this.webView.eventListener != null) {
                        webView.eventListener.onError("chsh", "htmlContent or url is null");
                    }

                    return;
                }

                this.webView.fitToScreen();
                this.webView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            AdEventListener listener = this.webView.eventListener;
            if (listener != null) {
                listener.onError("chsh", e.getMessage());
            }
        }
    }
}
