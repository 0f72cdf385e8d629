/*
 * Drives HomeFragment inside a MainActivity built by Robolectric, against a loopback HTTP server
 * that serves a fake video page and two small PNG images. setUp clears the default preferences and
 * registers every server route before starting the server, and tearDown stops it, so each test
 * gets its own port. Each test starts the activity with an intent and acts on the fragment's
 * exposed views. It then uses waitFor to idle the main looper until the background fetch has
 * posted its result. fetched() is the shared starting point for tests that need a card already
 * shown.
 */
package com.lorreno.free.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;


import com.google.android.gms.ads.AdView;
import com.lorreno.free.MainActivity;
import com.lorreno.free.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * The Robolectric application, used for the preferences, the clipboard, the download service,
     * the databases and the strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // commit() writes synchronously, so the activity built next reads default preferences,
        // with no ad_type_banner left set.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // Port 0 lets the system pick a free port, read back on the next line, and a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // This page carries the video URL, the poster used as the thumbnail, the caption and the
        // username that the fragment extracts.
        String video = "<meta property=\"og:video\" content=\"" + base + "v.mp4\" />\n"
                + "<video id=\"vinit\" poster=\"" + base + "t.png\"\n"
                + "<div class=\"post-content\">Sunny day</div>\n"
                + "<meta property=\"twitter:title\" content=\"@alice\" />\n";
        // Only the abc page adds the avatar image, so it is the one link that fetches
        // successfully.
        serve("/byte.co/abc", video + "<img class='avatar' src=\"" + base + "a.png\" alt=\"avatar\">\n");
        serve("/byte.co/noavatar", video); // four of the five patterns
        // Both image routes encode a fresh 8x8 ARGB PNG, so the image loader receives bytes it can
        // decode.
        for (String image : new String[]{"/t.png", "/a.png"}) {
            server.createContext(image, exchange -> {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                // The exact byte length is sent as the content length before the body is written.
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
                exchange.close();
            });
        }
        // The server starts only after every context is registered, so no request can reach a
        // missing route.
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Serves fixed HTML as UTF-8, with the length counted in bytes rather than characters.
     */
    private void serve(String path, String html) {
        server.createContext(path, exchange -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the fragment's
     * views exist when this returns.
     */
    private HomeFragment start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return (HomeFragment) activity.homeFragment;
    }

    /**
     * Polls up to 200 times, 50 ms apart, which is about 10 s. Each round idles the main looper so
     * callbacks posted by background work actually run. The final check fails with "timed out" if
     * the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Loads the full abc page through the button and returns once the result card is visible.
     */
    private HomeFragment fetched() throws InterruptedException {
        HomeFragment home = start(new Intent(app, MainActivity.class));
        home.linkEdit.setText(base + "byte.co/abc");
        home.getVideoButton.performClick();
        waitFor(() -> home.tmpCard.getVisibility() == View.VISIBLE);
        return home;
    }

    @Test
    public void bannerFollowsAdTypeBanner() {
        // The empty string stands for any other value: neither banner should appear.
        for (String type : new String[]{"garrevo", "admob", ""}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ad_type_banner", type).commit();
            // A new activity is built after each commit, so its layout reads the value just
            // stored.
            View root = start(new Intent(app, MainActivity.class)).getView();
            ViewGroup adFrame = root.findViewById(R.id.adFrame);
            // The type is used as the assertion message, so a failure names the value that broke.
            assertEquals(type, type.equals("garrevo") ? View.VISIBLE : View.GONE,
                    root.findViewById(R.id.garrevo_banner).getVisibility());
            assertEquals(type, type.equals("admob") ? 1 : 0, adFrame.getChildCount());
            if (type.equals("admob")) {
                assertTrue(adFrame.getChildAt(0) instanceof AdView);
            }
        }
    }

    @Test
    public void pasteTakesOnlyPlainText() {
        HomeFragment home = start(new Intent(app, MainActivity.class));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // An HTML clip must be ignored, leaving the link field empty; only the plain-text clip
        // below is pasted.
        clipboard.setPrimaryClip(ClipData.newHtmlText("h", "html", "<b>html</b>"));
        home.pasteButton.performClick();
        assertEquals("", home.linkEdit.getText().toString());
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "https://byte.co/xyz"));
        home.pasteButton.performClick();
        assertEquals("https://byte.co/xyz", home.linkEdit.getText().toString());
    }

    @Test
    public void fetchShowsCard() throws Exception {
        HomeFragment home = fetched();
        assertEquals("Sunny day", home.captionText.getText().toString());
        assertEquals("@alice", home.usernameText.getText().toString());
        assertEquals(View.GONE, home.progressBar.getVisibility());
        // After a successful fetch the link field is cleared, ready for the next link.
        assertEquals("", home.linkEdit.getText().toString());
        // glide (with the project's own copies of its load classes) loads the thumbnail and avatar
        waitFor(() -> home.thumbVideo.getDrawable() != null && home.circleAvatar.getDrawable() != null);
    }

    @Test
    public void fetchRejectsInvalidOrUnmatchedLinks() throws Exception {
        HomeFragment home = start(new Intent(app, MainActivity.class));
        // A link without the byte.co path is rejected synchronously, before any request, so no
        // waiting is needed.
        home.linkEdit.setText(base + "abc");
        home.getVideoButton.performClick();
        assertEquals(app.getString(R.string.invalid_link_error), ShadowToast.getTextOfLatestToast());

        // noavatar lacks the avatar pattern, and missing has no route, so the server answers 404.
        // Both must end with the same toast and nothing left shown.
        for (String path : new String[]{"byte.co/noavatar", "byte.co/missing"}) {
            // Resetting lets waitFor see only this round's toast, not the one from the previous
            // link.
            ShadowToast.reset();
            home.linkEdit.setText(base + path);
            home.getVideoButton.performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(path, "CAN'T FIND VIDEO", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, home.tmpCard.getVisibility());
            assertEquals(View.GONE, home.progressBar.getVisibility());
        }
    }

    @Test
    public void sharedOrOpenedLinkShowsCardWithoutTap() throws Exception {
        // A shared text extra and a viewed URI each carry the link, and either must start the
        // fetch with no button press.
        Intent send = new Intent(Intent.ACTION_SEND).setClass(app, MainActivity.class).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, base + "byte.co/abc");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(base + "byte.co/abc")).setClass(app, MainActivity.class);
        for (Intent intent : new Intent[]{send, view}) {
            HomeFragment home = start(intent);
            waitFor(() -> home.tmpCard.getVisibility() == View.VISIBLE);
            assertEquals("@alice", home.usernameText.getText().toString());
        }
    }

    /** A fetch that ends after the fragment has left its activity shows nothing. */
    @Test
    public void fetchEndingAfterTheFragmentLeftShowsNothing() throws Exception {
        HomeFragment home = start(new Intent(app, MainActivity.class));
        home.linkEdit.setText(base + "byte.co/abc");
        home.getVideoButton.performClick();
        // commitNow removes the fragment synchronously, before the background fetch can finish.
        home.requireActivity().getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        CountDownLatch fetched = new CountDownLatch(1); // runs once the fetch has posted its result
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this countDown cannot
        // run before the fetch task queued earlier has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        // Running the main-thread work the fetch posted must leave the detached fragment's card
        // hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.tmpCard.getVisibility());
    }

    @Test
    public void closeHidesCard() throws Exception {
        HomeFragment home = fetched();
        home.closeButton.performClick();
        assertEquals(View.GONE, home.tmpCard.getVisibility());
    }

    @Test
    public void downloadEnqueuesAndRecords() throws Exception {
        HomeFragment home = fetched();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDm = shadowOf(dm);

        home.downloadButton.performClick(); // storage not granted: nothing starts
        // Idling lets any permission flow triggered by the click settle before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowDm.getRequestCount());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        home.downloadButton.performClick();
        // With permission granted, the click enqueues its request synchronously.
        assertEquals(1, shadowDm.getRequestCount());
        // Downloads.db links the app's own download_plus_id to the video URL and to the
        // DownloadManager id, which is used here to look up the enqueued request.
        try (SQLiteDatabase db = app.openOrCreateDatabase("Downloads.db", 0, null);
             Cursor row = db.rawQuery("SELECT download_plus_id, url, download_id FROM tbl_downloads", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(base + "v.mp4", row.getString(1));
            DownloadManager.Request request = shadowDm.getRequest(row.getLong(2));
            assertEquals(base + "v.mp4", shadowOf(request).getUri().toString());
            // Doubled slashes are collapsed before the suffix check. For username "@alice" and
            // download_plus_id "7", the destination ends with /Download/LorreNo/alice7.mp4, so the
            // "@" is dropped.
            String destination = shadowOf(request).getDestination().getPath().replace("//", "/");
            assertTrue(destination, destination.endsWith("/Download/LorreNo/alice" + row.getString(0) + ".mp4"));
        }
        try (SQLiteDatabase db = app.openOrCreateDatabase("LORRENO_DOWNLOADEDFILES.DB", 0, null);
             Cursor row = db.rawQuery("SELECT file_name, caption, username FROM DOWNLOADED", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            // This second database keeps the file name without "@" but stores the username with
            // it, as shown on the card.
            assertTrue(row.getString(0).matches("alice\\d+\\.mp4"));
            assertEquals("Sunny day", row.getString(1));
            assertEquals("@alice", row.getString(2));
        }
        assertEquals(app.getString(R.string.downloading_button), home.downloadButton.getText().toString());
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
    }
}
