/*
 * Checks SplashActivity's launch flow. The activity fetches a JSON config over HTTP and copies its
 * fields into default preferences. It loads an interstitial only on launches that fit the
 * ad_after_open schedule, then waits a fixed time before starting MainActivity. A local HttpServer
 * answers every path with CONFIG, and the JVM's http proxy properties send the app's plain HTTP
 * request to it. Each test waits for the background fetch, then advances virtual time to just
 * before and just after the expected deadline.
 */
package com.lorreno.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The first test shows how fields map to preferences. app_id becomes ad_id, and each block's
     * adType and admob_id become ad_type_<block> and ad_type_<block>_id. ad_after_open and
     * ad_between are stored as ints.
     */
    private static final String CONFIG = "{\"app_id\":\"app-id\","
            + "\"banner\":{\"adType\":\"garrevo\",\"admob_id\":\"banner-id\"},"
            + "\"inter\":{\"adType\":\"admob\",\"admob_id\":\"inter-id\"},"
            + "\"native\":{\"adType\":\"admob\",\"admob_id\":\"native-id\"},"
            + "\"ad_after_open\":3,\"ad_between\":7}";
    private HttpServer server;
    private String oldHost;
    private String oldPort;

    @Before
    public void setUp() throws Exception {
        // The config URL is hidden in the code; the JVM's proxy settings bring its GET here.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context matches every request path, so whatever path the config URL uses gets
        // CONFIG.
        server.createContext("/", exchange -> {
            byte[] body = CONFIG.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the Content-Length before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The previous proxy values are kept so that tearDown can put them back. A null value
        // means the property was unset.
        oldHost = System.getProperty("http.proxyHost");
        oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
        server.stop(0);
    }

    private static void restore(String key, String value) {
        // System.setProperty rejects a null value, so a property that was unset before the test is
        // cleared instead.
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    /** ConfigFetchTask runs on AsyncTask's serial executor: a marker queued behind it runs once it has posted its result. */
    private static void awaitConfigFetch() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The wait is bounded at 10 s so a stuck fetch fails the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The task's result is delivered on the main looper, so it is idled before the preferences
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchesTheConfigThenOpensMainActivity() throws Exception {
        // Taken before the build so that deadlines are measured from the launch. For example,
        // created + 8900 - now is the time left until 8.9 s after creation.
        long created = SystemClock.uptimeMillis();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        awaitConfigFetch();

        assertEquals("app-id", prefs.getString("ad_id", null));
        assertEquals("garrevo", prefs.getString("ad_type_banner", null));
        assertEquals("banner-id", prefs.getString("ad_type_banner_id", null));
        assertEquals("admob", prefs.getString("ad_type_inter", null));
        assertEquals("inter-id", prefs.getString("ad_type_inter_id", null));
        assertEquals("admob", prefs.getString("ad_type_native", null));
        assertEquals("native-id", prefs.getString("ad_type_native_id", null));
        assertEquals(3, prefs.getInt("ad_after_open", 0));
        assertEquals(7, prefs.getInt("ad_between", 0));
        assertNotNull("launch 0 loads the interstitial", activity.admobAd);

        // First launch waits 9 s; the offline interstitial never loads, so the main screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 8900 - SystemClock.uptimeMillis()));
        // At 8.9 s nothing has started yet. The extra 200 ms below crosses the 9 s mark.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterLaunchOffTheAdScheduleSkipsTheAdAndWaitsFourSeconds() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Count 1 marks this as a later launch, which waits 4 s instead of 9 s.
        prefs.edit().putInt("open", 1).commit();
        long created = SystemClock.uptimeMillis();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitConfigFetch();
        // Advances to 3.9 s after creation, just short of the 4 s wait. The next 200 ms crosses
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 3900 - SystemClock.uptimeMillis()));
        assertNull("launch 1 is not a multiple of ad_after_open 3", activity.admobAd);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
