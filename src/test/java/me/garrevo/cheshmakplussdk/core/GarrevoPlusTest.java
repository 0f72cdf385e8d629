/*
 * Starts the SDK against a local SdkServer, then checks what was sent and what was stored: the
 * init request, the preference keys that the config overwrites, the event limits, the gdpr flag,
 * and the show order seen by a listener that was registered earlier. setUp clears every static
 * singleton the start touches, so stores, the event manager, the database and the refresh
 * listeners are built fresh for each run. The test polls the main looper because the config
 * arrives on a worker thread and its refresh is posted back to the main thread.
 */
package me.garrevo.cheshmakplussdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import me.garrevo.cheshmakplussdk.advertise.GarrevoNativeBannerAd;
import me.garrevo.cheshmakplussdk.core.network.HttpRequestTask;
import me.garrevo.cheshmakplussdk.core.utils.AdConsent;
import me.garrevo.cheshmakplussdk.eventlib.EventManager;
import me.garrevo.cheshmakplussdk.eventlib.core.config.ConfigStore;
import me.garrevo.cheshmakplussdk.eventlib.core.db.EventDatabase;
import sdkserver.SdkServer;

/** The SDK start asks SdkServer for the plus config and applies it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // App.onCreate would start the SDK before the server is up
public class GarrevoPlusTest {
    private SdkServer server;
    private RefreshListener waitingAd; // a field: RefreshAds keeps only a weak reference

    @Before
    public void setUp() throws Exception {
        // Dropping these cached instances makes the SDK start re-create them from the fresh
        // Robolectric application, not reuse objects left over from an earlier test.
        PreferenceStore.instance = null;
        me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore.instance = null;
        EventManager.instance = null;
        EventDatabase.instance = null;
        // Listeners left over from another test would otherwise also be refreshed, and their
        // callbacks would run here.
        RefreshAds.listeners.clear();
        // HttpRequestTaskTest shows this gate turning false when a non-init request is tried
        // before init, so it is reopened here so that earlier tests cannot block the init request.
        HttpRequestTask.networkEnabled.set(true);
        GarrevoPlus.testMode = false;
        // Gives the data directory block counts in Robolectric's StatFs shadow, so free-space
        // queries on it get values instead of an unregistered path.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        // The server handle is kept so that tearDown can stop it and receivedOn can read what it
        // got.
        server = SdkServer.start().pointSdkHere();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startFetchesTheConfigAndAppliesItBeforeRefreshingWaitingAds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stale values from an earlier config: the new one must replace them.
        SharedPreferences prefs = app.getSharedPreferences("garrevo_storage_preference", 0);
        // Both stale values differ from the config's own: an empty events list against 3 events,
        // and a rewarded timeout of 1 against 10000. The asserts below therefore prove they were
        // overwritten.
        prefs.edit().putString("EVENTS_TYPE", "{\"events\":[]}").putLong("REWARDED_MXT", 1).commit();
        // Set to true so that the assertFalse at the end shows the gdpr step of the config changed
        // it.
        AdConsent.nonPersonalizedAds = true;
        // An ad built before the config arrives waits for the refresh; it sees the applied order.
        AtomicReference<String> orderSeenOnRefresh = new AtomicReference<>();
        // The lambda reads the show order at refresh time, so it records whatever had been applied
        // when the refresh ran, not the value at registration.
        waitingAd = () -> orderSeenOnRefresh.set(RemoteConfigManager.getInterstitialShowOrder());
        RefreshAds.addRefreshCallback(waitingAd);

        GarrevoPlus.with(app);
        // Polls for up to 200 × 50 ms = 10 s, running posted main-thread work each round, and
        // stops as soon as the refresh has recorded an order.
        for (int i = 0; i < 200 && orderSeenOnRefresh.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // UtilityRunnable (gdpr)

        // Exactly one init request was sent, and its body names this application's package.
        assertEquals(1, server.receivedOn("init").size());
        assertTrue(server.receivedOn("init").get(0).contains("\"packageName\":\"" + app.getPackageName() + "\""));
        PreferenceStore store = PreferenceStore.instance;
        // with(app) was given no key, so the stored app key is the empty string.
        assertEquals("", store.getAppKey());
        assertTrue(prefs.getBoolean("IS_INITIATE", false));
        // The config hash kept by RemoteConfigManager is the "ci" field of the init reply.
        assertEquals(SdkServer.initReply().getString("ci"), RemoteConfigManager.getConfigHash());
        assertEquals(SdkServer.plusConfig().getJSONObject("types").toString(),
                new JSONObject(store.getPlusConfig()).getJSONObject("types").toString());
        assertTrue(EventManager.instance != null && EventDatabase.getInstance() != null);

        // The config's keys reach the getters: show orders, unit ids, timeouts, event limits, gdpr.
        JSONArray order = new JSONArray(RemoteConfigManager.getInterstitialShowOrder());
        assertEquals("admob", order.getJSONObject(0).getString("name"));
        assertEquals("chsh", order.getJSONObject(1).getString("name"));
        assertEquals(order.toString(), new JSONArray(orderSeenOnRefresh.get()).toString());
        assertEquals("admob", new JSONArray(RemoteConfigManager.getNativeShowOrder()).getJSONObject(0).getString("name"));
        assertEquals(SdkServer.TEST_APP_ID, store.getGoogleAdsAppId());
        // With token C, the native unit chosen from the stored list is the server's test native
        // id.
        assertEquals(SdkServer.TEST_NATIVE, RemoteConfigManager.selectUnitId(app, GarrevoNativeBannerAd.Token.C));
        assertEquals(SdkServer.TEST_BANNER, new JSONArray(prefs.getString("GOOGLE_ADS_BANNER_UNIT_ID", "[]")).getJSONObject(0).getString("id"));
        assertEquals(5000, prefs.getLong("INTERSTITIAL_MXT", -1));
        assertEquals(10000, prefs.getLong("REWARDED_MXT", -1));
        assertEquals(3, new JSONObject(ConfigStore.getEventsConfig()).getJSONArray("events").length());
        assertFalse(AdConsent.nonPersonalizedAds);
    }
}
