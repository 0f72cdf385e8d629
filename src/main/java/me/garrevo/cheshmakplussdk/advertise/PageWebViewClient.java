/*
 * Plain web view client for a banner web view. Both page callbacks only call the parent, and
 * unlike CacheWebViewClient it intercepts no requests.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PageWebViewClient extends WebViewClient {
    public GarrevoBannerWebView webView;

    public PageWebViewClient(GarrevoBannerWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
    }
}
