/*
 * Checks that App.onCreate sets up both SDKs and that their init request reaches a local
 * SdkServer. setUp clears the SDKs' static singletons and contexts first, so that each test sees
 * values set by its own onCreate. It then starts the server and points the SDK at it, and tearDown
 * stops the server. The init request arrives asynchronously, so the test polls the server before
 * asserting.
 */
package com.lorreno.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import me.garrevo.android.sdk.core.Garrevo;
import me.garrevo.cheshmakplussdk.core.GarrevoPlus;
import me.garrevo.cheshmakplussdk.core.PreferenceStore;
import me.garrevo.cheshmakplussdk.eventlib.EventManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        // These statics outlive a single test in the same JVM, so they are cleared for the asserts
        // below to prove that this onCreate set them.
        PreferenceStore.instance = null;
        me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore.instance = null;
        EventManager.instance = null;
        Garrevo.context = null;
        GarrevoPlus.applicationContext = null;
        server = SdkServer.start().pointSdkHere();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void onCreateSetsUpBothSdksAndSendsTheInitRequest() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        app.onCreate();

        assertEquals(app, Garrevo.context);
        assertNotNull(Garrevo.trackerId);
        assertEquals(app, GarrevoPlus.applicationContext);
        assertNotNull(PreferenceStore.instance);
        // The loop runs at most 200 rounds. Each round advances the main looper by 50 ms of
        // virtual time and sleeps 50 ms of real time, so background work has up to about 10 s to
        // deliver "init".
        for (int i = 0; i < 200 && server.receivedOn("init").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertFalse("init request reached the SDK server", server.receivedOn("init").isEmpty());
    }
}
