/*
 * WebViewClient that applyConfig installs when caching is off. Its page callbacks only call the
 * base WebViewClient, so pages load with default handling.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class DefaultWebViewClient extends WebViewClient {
    public InterstitialWebView webView;

    public DefaultWebViewClient(InterstitialWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }
}
