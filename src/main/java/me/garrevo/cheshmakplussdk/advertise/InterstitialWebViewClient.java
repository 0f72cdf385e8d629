/*
 * WebViewClient that applyConfig installs when caching is on. It builds on CacheWebViewClient with
 * the given context and passes page start and finish to it unchanged.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

public final class InterstitialWebViewClient extends CacheWebViewClient {

    public InterstitialWebView webView;

    public InterstitialWebViewClient(final InterstitialWebView webView, final Context context) {
        super(context);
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
