/*
 * Gives the caching client a banner web view reference. Both page callbacks only forward to the
 * parent, so loading and caching behave exactly as in CacheWebViewClient.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

public final class CacheBackedWebViewClient extends CacheWebViewClient {

    /**
     * Stored by the constructor but not read in this class.
     */
    public GarrevoBannerWebView webView;

    public CacheBackedWebViewClient(GarrevoBannerWebView webView, Context context) {
        super(context);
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
