/*
 * Banner behaviour on top of AdTestSupport, whose SDK is already running against the loopback
 * server. The first case inflates the app's home layout and lets its banner walk the configured
 * order until it falls back to the web banner. It then calls the page's JavaScript bridge
 * directly, as page script would, to drive loading, events, dialogs, intents, carrier lookup and
 * parallel loads. The second case builds a banner before any config exists, then configures and
 * refreshes to show it picks up its networks then. It reports a single failure when the timeout
 * passes unfilled. Both record callbacks into the shared calls list.
 */
package me.garrevo.cheshmakplussdk.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.lorreno.free.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import me.garrevo.cheshmakplussdk.core.PreferenceStore;
import me.garrevo.cheshmakplussdk.core.RefreshAds;
import me.garrevo.cheshmakplussdk.core.RemoteConfigManager;
import me.garrevo.cheshmakplussdk.eventlib.core.db.EventDatabase;
import me.garrevo.cheshmakplussdk.eventlib.core.model.Event;

public class GarrevoBannerAdTest extends AdTestSupport {

    /**
     * Appends each callback's name in order, so assertions compare the exact sequence of events.
     */
    private final BannerCallback callback = new BannerCallback() {
        @Override public void onAdLoaded() { calls.add("loaded"); }
        @Override public void onAdFailedToLoad() { calls.add("failed"); }
        @Override public void onAdOpened() { calls.add("opened"); }
        @Override public void onAdClosed() { calls.add("closed"); }
    };

    @Test
    public void inflatedBannerFallsBackToWebBannerWhosePageDrivesTheBridge() throws Exception {
        // The order tries "un" and then "chsh", with a 4 s timeout for the whole attempt.
        configure(types("bn", order(4_000, "un", "chsh")));
        View home = activity.getLayoutInflater().inflate(R.layout.fragment_home, null);
        GarrevoBannerAd banner = home.findViewById(R.id.garrevo_banner);
        banner.setCallback(callback);
        assertEquals("chsh", banner.networkName); // "un" failed: no game id in the config

        GarrevoBannerWebView web = banner.chshBanner.bannerView;
        WebViewHandler page = pageOf(web);
        // Exactly one request reached the banner endpoint for this load.
        assertEquals(1, server.receivedOn(AdEndpoints.bannerPath).size());
        // The web view is attached only once the page reports a loaded ad.
        assertEquals(0, banner.getChildCount());
        // The page's load report with type "bn" attaches the web view as the banner's only child
        // and makes it visible.
        page.onAdLoaded("{\"tp\":\"bn\"}");
        assertSame(web, banner.getChildAt(0));
        assertEquals(View.VISIBLE, web.getVisibility());
        advance(4_000); // the timeout finds the banner loaded
        assertEquals(Collections.singletonList("loaded"), calls);

        // Each saved event's data holds nm (event name), pv (network), tp (ad type) and d
        // (payload). The click is saved as "clc" and the impression as "imp".
        page.clicked("{\"id\":\"c1\"}");
        page.sendEvent("imp", "{\"id\":\"s1\"}");
        new WebViewHandler(activity, activity).sendEvent("imp", "{\"id\":\"s2\"}"); // isBanner unset
        StringBuilder saved = new StringBuilder();
        // Builds one "nm pv tp d" line per stored event, so each expected line can be matched as a
        // substring.
        for (Event event : EventDatabase.getEvents()) {
            JSONObject json = new JSONObject(event.data);
            saved.append(json.getString("nm")).append(' ').append(json.getString("pv")).append(' ')
                    .append(json.getString("tp")).append(' ').append(json.opt("d")).append('\n');
        }
        assertTrue(saved.toString(), saved.toString().contains("clc chsh bn {\"id\":\"c1\"}\n"));
        assertTrue(saved.toString(), saved.toString().contains("imp chsh bn {\"id\":\"s1\"}\n"));
        assertTrue(saved.toString(), saved.toString().contains("imp chsh in {\"id\":\"s2\"}\n"));

        Thread bridge = new Thread(() -> page.alert("hello")); // the page's calls come off the main thread
        bridge.start();
        bridge.join();
        // Idling runs what alert posted to the main looper, which shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // An action with a uri starts an ACTION_VIEW activity for exactly that uri.
        page.action("{\"uri\":\"market://details?id=com.example.app\"}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.app"), started.getData());

        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperatorName("MTN Irancell");
        assertEquals("MTN Irancell", page.getCarrierName());

        // loadInParallel accepts both a plain URL string and an object with a url field; each must
        // be requested once.
        page.loadInParallel("[\"" + server.url() + "p1\",{\"url\":\"" + server.url() + "p2\"}]");
        waitUntil(() -> server.receivedOn("p1").size() == 1 && server.receivedOn("p2").size() == 1);
    }

    @Test
    public void bannerBuiltBeforeTheConfigLoadsOnRefreshThenFailsWhenNothingFills() throws Exception {
        // Removing the stored config and reapplying it leaves no banner networks, so the banner
        // below starts with an empty list.
        PreferenceStore.instance.editor.remove("PLUS_CONFIG").commit();
        RemoteConfigManager.applyRemoteConfig();
        GarrevoBannerAd banner = new GarrevoBannerAd(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.banner_size, "0").build());
        banner.setCallback(callback);
        assertTrue(banner.networks.isEmpty());

        configure(types("bn", order(2_000, "admob")));
        // Refreshing notifies the registered listeners, so the existing banner rereads its order
        // from the config just applied.
        RefreshAds.refresh();
        assertEquals(Collections.singletonList("admob"), banner.networks);
        advance(2_000); // AdMob has no ad offline
        assertEquals(Collections.singletonList("failed"), calls);
        assertEquals(0, banner.getChildCount());
        // After failing, the banner reports "fld" as its network name and attaches nothing.
        assertEquals("fld", banner.networkName);
    }
}
