package me.garrevo.cheshmakplussdk.advertise;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.garrevo.cheshmakplussdk.core.GarrevoPlus;
import me.garrevo.cheshmakplussdk.core.PreferenceStore;
import me.garrevo.cheshmakplussdk.core.RefreshAds;
import me.garrevo.cheshmakplussdk.core.RefreshListener;
import me.garrevo.cheshmakplussdk.core.RemoteConfigManager;
import me.garrevo.cheshmakplussdk.core.network.HttpRequestTask;
import me.garrevo.cheshmakplussdk.eventlib.EventManager;
import me.garrevo.cheshmakplussdk.eventlib.core.db.EventDatabase;
import sdkserver.SdkServer;

/**
 * Starts the SDK (GarrevoPlus.with) against the loopback SdkServer and waits until its config is
 * applied and RefreshAds has run. The plain Application keeps App.onCreate from starting the SDK
 * against its default (non-loopback) URLs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class AdTestSupport {
    SdkServer server;
    Activity activity;
    final List<String> calls = new ArrayList<>();
    /**
     * Set by refreshMarker once RefreshAds runs its callbacks.
     */
    private boolean refreshed;
    private final RefreshListener refreshMarker = () -> refreshed = true;

    @Before
    public void startSdk() throws Exception {
        // Fresh stores on this test's application (background tasks of the last test may still
        // read them, so they are replaced rather than cleared).
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore.instance = null;
        PreferenceStore.init(app);
        me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore.instance =
                new me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore(app);
        EventManager.instance = null;
        EventDatabase.instance = null;
        // Drops listeners that ads from earlier tests registered, so they receive no refreshes
        // here.
        RefreshAds.listeners.clear();
        // Turns the network back on in case an earlier test switched it off.
        HttpRequestTask.networkEnabled.set(true);
        GarrevoPlus.startedActivities = 0;
        GarrevoPlus.activityStopped = false;
        // Gives the data directory 1000 blocks, all of them free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        // Must come before GarrevoPlus.with so that the SDK's first requests reach the loopback
        // server.
        server = SdkServer.start().pointSdkHere();
        // Registered before the start so the first refresh is not missed.
        RefreshAds.addRefreshCallback(refreshMarker);
        GarrevoPlus.with(app);
        waitUntil(() -> refreshed);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores a plus config and applies it, as the init reply does. */
    static void configure(JSONObject config) {
        // Commits before applying, because applyRemoteConfig reads the stored value.
        PreferenceStore.instance.editor.putString("PLUS_CONFIG", config.toString()).commit();
        RemoteConfigManager.applyRemoteConfig();
    }

    /**
     * Replaces the types of the base plus config with this one ad type.
     */
    static JSONObject types(String type, JSONObject order) throws JSONException {
        return SdkServer.plusConfig().put("types", new JSONObject().put(type, order));
    }

    /**
     * For example, order(4_000, "un", "chsh") gives
     * {"mxt":4000,"order":[{"name":"un"},{"name":"chsh"}]}.
     */
    static JSONObject order(long mxt, String... networks) throws JSONException {
        JSONArray order = new JSONArray();
        for (String network : networks) order.put(new JSONObject().put("name", network));
        return new JSONObject().put("mxt", mxt).put("order", order);
    }

    /** Idles the main looper while background tasks (loopback requests) finish; at most 10 s. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make the 10 s limit.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs whatever finished during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    static void advance(long millis) {
        // Advances the looper's clock and runs the delayed tasks that fall due, such as ad
        // timeouts, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the web ad content the server sent and returns the page's "Garrevo" JS bridge. */
    static WebViewHandler pageOf(WebView webView) throws InterruptedException {
        waitUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        return (WebViewHandler) shadowOf(webView).getJavascriptInterface("Garrevo");
    }
}
