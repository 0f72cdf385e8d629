/*
 * Tests HttpRequestTask's init gate and its result callbacks against a loopback HttpServer bound
 * to a free port. The server records every path and body. It answers /empty with a body-less 200
 * and /fail with 500. It holds /init until the initReply latch opens and then sends SdkServer's
 * init reply, and it answers anything else with "{}". The first test sends requests through
 * AsyncTask's thread pool to check that only init goes out before the SDK is initiated. The second
 * calls sendRequest directly and checks which callback each outcome reaches.
 */
package me.garrevo.cheshmakplussdk.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import me.garrevo.cheshmakplussdk.advertise.DeviceInfoRequest;
import me.garrevo.cheshmakplussdk.advertise.ResultCallback;
import me.garrevo.cheshmakplussdk.core.GarrevoPlus;
import me.garrevo.cheshmakplussdk.core.PreferenceStore;
import sdkserver.SdkServer;

/** Before the SDK is initiated only the init request goes out; others wait while it is in flight. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTaskTest {
    /**
     * Written from the server's handler threads while the test thread reads them, hence the lists
     * that are safe under concurrent use.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    /**
     * Holds the /init reply back so that the test can send another request while init is still in
     * flight.
     */
    private final CountDownLatch initReply = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK is never started here, so the application context it would set is set by hand
        // before the stores are built.
        GarrevoPlus.applicationContext = app;
        PreferenceStore.instance = null;
        PreferenceStore.init(app);
        me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore.instance =
                new me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore(app);
        HttpRequestTask.networkEnabled.set(true);
        // A loopback server whose init reply (SdkServer's) comes only when the test lets it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            received.add(path);
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.equals("/empty")) {
                // A length of -1 sends a 200 with no body at all, which the second test needs for
                // its empty success payload.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            String body = "{}";
            try {
                // If the latch is not opened within 10 s, the reply stays "{}".
                if (path.equals("/init") && initReply.await(10, TimeUnit.SECONDS))
                    body = SdkServer.initReply().toString();
            } catch (Exception ignored) {
            }
            exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        // A cached pool gives each exchange its own thread, so a held /init does not block the
        // handling of other paths.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // initUrl now points at this server, so a request to base + "init" counts as the init
        // request.
        NetworkUrls.initUrl = base + "init";
    }

    @After
    public void tearDown() {
        // Releases a handler that may still be waiting on /init, so that stop(0) does not leave it
        // blocked.
        initReply.countDown();
        server.stop(0);
    }

    /**
     * Runs the task on the thread pool rather than AsyncTask's serial default, so a second request
     * can start while init is still waiting for its reply.
     */
    private AsyncTask post(String url) {
        return new HttpRequestTask(null, "{}", url, null, 0,
                new DeviceInfoRequest(null, new WeakReference<>(GarrevoPlus.INIT)), "test")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Test
    public void requestsWaitForTheInitReplyAndOnlyInitGoesOutBeforeIt() throws Exception {
        // Posted before any init: the task finishes without reaching the server and closes the
        // network gate.
        post(base + "other").get(10, TimeUnit.SECONDS);
        assertTrue(received.isEmpty());
        assertFalse(HttpRequestTask.networkEnabled.get());

        AsyncTask init = post(NetworkUrls.initUrl);
        // Polls for up to 10 s until the init request reaches the server.
        for (int i = 0; i < 200 && received.isEmpty(); i++) Thread.sleep(50);
        assertEquals("/init", received.get(0));
        AsyncTask other = post(base + "other");
        try {
            // The second request is still held 300 ms later, and the server has seen only /init.
            other.get(300, TimeUnit.MILLISECONDS);
            fail("a request went out while init was in flight");
        } catch (TimeoutException expected) {
            assertEquals(1, received.size());
        }

        initReply.countDown(); // the reply stores IS_INITIATE, then the gate opens
        init.get(10, TimeUnit.SECONDS);
        // other finishes only after init has returned, and its request reaches the server second.
        other.get(10, TimeUnit.SECONDS);
        assertEquals("/other", received.get(1));
        assertTrue(PreferenceStore.instance.preferences.getBoolean("IS_INITIATE", false));
        assertTrue(HttpRequestTask.networkEnabled.get());
    }

    /** A reply other than 200 and a failed connection reach onError, an empty 200 reply onSuccess; the body goes as UTF-8. */
    @Test
    public void eachOutcomeReachesTheMatchingCallback() throws Exception {
        List<String> results = new CopyOnWriteArrayList<>();
        DeviceInfoRequest callback = new DeviceInfoRequest(null, new WeakReference<>(new ResultCallback() {
            @Override public void onSuccess(String payload) { results.add("success:" + payload); }
            @Override public void onError(Exception error) { results.add("error"); }
        }));
        // The task is never executed; sendRequest is called directly on this thread, returning
        // true on success and passing the outcome to the callback.
        HttpRequestTask task = new HttpRequestTask(null, null, base, null, 0, callback, "test");
        // A 500 reply gives false and onError, and the Persian text arrives byte-for-byte as
        // UTF-8.
        assertFalse(task.sendRequest(base + "fail", null, "{\"msg\":\"سلام\"}", null, 0, callback));
        assertEquals("{\"msg\":\"سلام\"}", bodies.get(0));
        // A 200 with no body gives true, and onSuccess receives an empty string.
        assertTrue(task.sendRequest(base + "empty", null, "{}", null, 0, callback));
        // The port is bound and then closed, so nothing listens on it and the connection fails.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        assertFalse(task.sendRequest("http://127.0.0.1:" + closed.getLocalPort() + "/", null, "{}", null, 0, callback));
        assertEquals(Arrays.asList("error", "success:", "error"), results);
    }
}
