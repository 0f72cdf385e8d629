/*
 * Checks the event pipeline from recording to upload. A saved event becomes a database row, an
 * upload sends rows to /events, and rows are deleted only once the server has taken them. setUp
 * builds fresh stores, marks the SDK as initiated, points the SDK at a local SdkServer and runs
 * EventManager.init, then waits for the upload that init starts. Tests wait on polled conditions
 * because uploads run on AsyncTask threads while some steps are posted to the main looper. The
 * sent flag in the eventlib PreferenceStore shows whether an upload is in progress.
 */
package me.garrevo.cheshmakplussdk.eventlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore;
import me.garrevo.cheshmakplussdk.eventlib.core.db.EventDatabase;
import me.garrevo.cheshmakplussdk.eventlib.core.network.EventUrls;
import sdkserver.SdkServer;

/** An event an ad records is queued, uploaded to /events and dropped once the server took it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventManagerTest {
    private Application app;
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers block counts for the data directory in Robolectric's StatFs shadow, so
        // free-space queries on it get values.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        me.garrevo.cheshmakplussdk.core.PreferenceStore.instance = null;
        me.garrevo.cheshmakplussdk.core.PreferenceStore.init(app);
        PreferenceStore.instance = new PreferenceStore(app);
        // Stores IS_INITIATE, the flag that an init reply also sets, so no init exchange is needed
        // before events are sent.
        PreferenceStore.instance.editor.putBoolean("IS_INITIATE", true).commit();
        EventDatabase.instance = null;
        EventManager.instance = null;
        server = SdkServer.start().pointSdkHere();
        EventManager.init(app, "key");
        // The upload EventManager starts at init finds nothing and stamps the last send time.
        waitFor(() -> PreferenceStore.instance.getLastSentTimeStamp() > 0 && !PreferenceStore.instance.getEventSent());
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // LockReleaser frees EventManager.lock
        server.stop();
    }

    /**
     * Polls up to 200 times at 50 ms intervals (10 s in all), running main-looper work each round.
     * It returns quietly on timeout, so the asserts that follow report the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void recordedEventReachesTheServerAndItsRowIsDeleted() throws Exception {
        // Records a Click from admob for ad type nb with two extra fields; the row appears once
        // the main looper has run the posted work.
        EventManager.instance.postEventAsync(EventManager.EventType.Click.code, "admob", "nb", new Pair<>("lt", 5), new Pair<>("msg", "سلام"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, EventDatabase.getEvents().size());

        // The upload deletes the row only after the server has accepted it, so an empty table
        // means the round trip is done.
        waitFor(() -> EventDatabase.getEvents().isEmpty());
        List<String> sent = server.receivedOn("events");
        assertEquals(1, sent.size());
        // The Click type is sent as nm "clc", and the ad type nb is sent as tp.
        assertTrue(sent.get(0).contains("\"nm\":\"clc\"") && sent.get(0).contains("\"tp\":\"nb\""));
        // The Persian value survives the trip through the database and the upload unchanged.
        assertTrue(sent.get(0), sent.get(0).contains("\"msg\":\"سلام\""));
        assertTrue(EventDatabase.getEvents().isEmpty());
    }

    /** Rows stay while the server fails, go once it takes them (even with an empty reply), and a lost server frees the next upload. */
    @Test
    public void rowsStayWhenTheServerFails() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        AtomicBoolean takes = new AtomicBoolean(false);
        // Until takes is set, this server answers 500 with a failure body; after that it answers
        // an empty 200.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            if (takes.get()) {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            byte[] body = "{\"isSuccess\":false,\"messages\":[3],\"results\":[]}".getBytes("UTF-8");
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        EventUrls.eventsUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/events";
        // The pool's active count lets waitFor tell when upload tasks running on it have finished.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        try {
            EventManager.instance.saveEvent(EventManager.EventType.Show.code, "admob", "in", null);
            // The upload is complete when one request has arrived, no pool thread is busy, and the
            // sent flag has been cleared.
            waitFor(() -> received.size() == 1 && pool.getActiveCount() == 0 && !PreferenceStore.instance.getEventSent());
            assertEquals(1, received.size());
            assertTrue(received.get(0).contains("\"nm\":\"imp\""));
            // After the 500 the row is still queued, ready for a later upload.
            assertEquals(1, EventDatabase.getEvents().size());
            assertFalse(PreferenceStore.instance.getEventSent());

            takes.set(true);
            // The next upload sends the kept row along with the new one; the empty 200 deletes
            // both, leaving the table empty.
            EventManager.instance.saveEvent(EventManager.EventType.Show.code, "admob", "in", null);
            waitFor(() -> received.size() == 2 && pool.getActiveCount() == 0 && !PreferenceStore.instance.getEventSent());
            assertTrue(EventDatabase.getEvents().isEmpty());
        } finally {
            // Stopping the server here means the next upload meets a closed port.
            failing.stop(0);
        }
        EventManager.instance.saveEvent(EventManager.EventType.Show.code, "admob", "in", null);
        CountDownLatch checked = new CountDownLatch(1); // queued behind the upload check, which sets the sent flag
        // SERIAL_EXECUTOR runs tasks in submission order, so this latch opens only after the
        // upload check queued ahead of it has run.
        AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown);
        assertTrue(checked.await(10, TimeUnit.SECONDS));
        waitFor(() -> pool.getActiveCount() == 0 && !PreferenceStore.instance.getEventSent());
        // The failed connection clears the sent flag, so a later upload is not blocked, and the
        // new row is kept.
        assertFalse(PreferenceStore.instance.getEventSent());
        assertEquals(1, EventDatabase.getEvents().size());
    }
}
