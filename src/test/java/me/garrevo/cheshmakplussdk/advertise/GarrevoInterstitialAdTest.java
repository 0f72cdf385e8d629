package me.garrevo.cheshmakplussdk.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import me.garrevo.cheshmakplussdk.core.PreferenceStore;
import sdkserver.SdkServer;

public class GarrevoInterstitialAdTest extends AdTestSupport {

    private final InterstitialCallback callback = new InterstitialCallback() {
        @Override public void onAdLoaded() { calls.add("loaded"); }
        @Override public void onAdFailedToLoad() { calls.add("failed"); }
        @Override public void onAdOpened() { calls.add("opened"); }
        @Override public void onAdClosed() { calls.add("closed"); }
    };

    @Test
    public void fallsBackToWebAdShowsItWithinCappingAndClosesFromThePage() throws Exception {
        // One show per 60 s window, and at least 5 s between any two ads.
        JSONObject in = order(10_000, "is", "chsh")
                .put("fqc", new JSONObject().put("p", 60).put("c", 1)).put("dl", 5);
        configure(types("in", in));
        GarrevoInterstitialAd ad = new GarrevoInterstitialAd(activity, callback);
        // The first network in the order starts loading at construction.
        assertEquals("is", ad.currentNetwork);

        advance(3_100); // IronSource reports no fill once its load runs, 3 s after start
        assertEquals("chsh", ad.currentNetwork);
        AdViewState web = ad.garrevoShowAd;
        WebViewHandler page = pageOf(web.webView);
        assertEquals(1, server.receivedOn(AdEndpoints.interstitialPath).size());
        // The web view gets exactly the webviewContent from the server's reply.
        assertEquals(SdkServer.adReply(false).getString("webviewContent"),
                shadowOf(web.webView).getLastLoadDataWithBaseURL().data);
        // The ad counts as loaded only after the page reports it.
        assertFalse(ad.isLoaded());

        page.onAdLoaded("{\"tp\":\"in\"}");
        assertTrue(ad.isLoaded());
        assertEquals(Collections.singletonList("loaded"), calls);

        AlertDialog dialog = web.dialog;
        PreferenceStore store = PreferenceStore.instance;
        long now = AdUtils.now();
        // The last show was 1 s ago, inside the 60 s window, and the count already equals the cap
        // of 1.
        store.editor.putLong("LAST_INTERSTITIAL_SHOW", now - 1_000).putInt("INTERSTITIAL_SHOW_COUNT", 1).commit();
        ad.show(); // capped: this window already had its one show
        // 61 s ago lies outside the 60 s window, so a new window starts.
        store.editor.putLong("LAST_INTERSTITIAL_SHOW", now - 61_000).putLong("LAST_AD_SHOW_TIME", now - 1_000).commit();
        ad.show(); // a new window, but an ad was shown 1 s ago
        // Neither show opened the dialog. The expired window still reset the count to 0.
        assertFalse(dialog.isShowing());
        assertEquals(0, store.getInterstitialShowCount());

        // 6 s since the last ad is more than the 5 s gap.
        store.editor.putLong("LAST_AD_SHOW_TIME", now - 6_000).commit();
        ad.show();
        assertTrue(dialog.isShowing());
        assertEquals(1, store.getInterstitialShowCount());

        page.close(); // the page's close link
        waitUntil(() -> !dialog.isShowing());
        assertEquals(Arrays.asList("loaded", "opened", "closed"), calls);
    }

    @Test
    public void webAdShowsAgainOnceTheNextOneHasLoaded() throws Exception {
        // A gap of 0 allows back-to-back shows.
        configure(types("in", order(10_000, "chsh").put("dl", 0)));
        GarrevoInterstitialAd ad = new GarrevoInterstitialAd(activity, callback);
        AdViewState web = ad.garrevoShowAd;
        WebViewHandler page = pageOf(web.webView);
        page.onAdLoaded("{\"tp\":\"in\"}");
        ad.show();
        page.close();
        waitUntil(() -> calls.contains("closed"));

        pageOf(web.webView).onAdLoaded("{\"tp\":\"in\"}"); // the next ad, queued by the show
        assertTrue(ad.isLoaded());
        AlertDialog second = web.dialog;
        ad.show();
        assertTrue(second.isShowing());
        assertEquals(Arrays.asList("loaded", "opened", "closed", "loaded", "opened"), calls);
    }

    /** A config refresh draws the show order anew: the new first network loads first. */
    @Test
    public void refreshLoadsTheNewOrdersFirstNetwork() throws Exception {
        configure(types("in", order(10_000, "admob", "chsh")));
        GarrevoInterstitialAd ad = new GarrevoInterstitialAd(activity, callback);
        configure(types("in", order(10_000, "is", "ch")));
        ad.onRefresh();
        // The new order is taken as configured.
        assertEquals(Arrays.asList("is", "ch"), ad.networks);
        assertEquals("is", ad.currentNetwork);
    }

    @Test
    public void reportsFailureOnceWhenNetworksRunOutOrTimeIsUp() throws Exception {
        // "un" has no game id in the config and "xx" is no network: both fail at once.
        configure(types("in", order(5_000, "un", "xx")));
        new GarrevoInterstitialAd(activity, callback);
        // Both networks fail synchronously in the constructor, and the failure is reported once.
        assertEquals(Collections.singletonList("failed"), calls);

        // Chartboost never answers, so the 5 s timeout decides.
        configure(types("in", order(5_000, "is", "ch")));
        GarrevoInterstitialAd ad = new GarrevoInterstitialAd(activity, callback);
        // At 3.1 s IronSource has failed and Chartboost is loading, but the timeout has not yet
        // passed.
        advance(3_100);
        assertEquals("ch", ad.currentNetwork);
        assertEquals(1, calls.size());
        // 3.1 s + 2 s = 5.1 s, past the 5 s limit, so the timeout reports the failure.
        advance(2_000);
        assertEquals(Arrays.asList("failed", "failed"), calls);
        assertFalse(ad.isLoaded());
    }
}
