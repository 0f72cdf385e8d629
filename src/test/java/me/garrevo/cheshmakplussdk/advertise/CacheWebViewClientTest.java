/*
 * Exercises CacheWebViewClient.shouldInterceptRequest against a loopback server. Two files with
 * the same name in different directories must be cached as separate entries. The first must still
 * be served after the server is stopped, which proves it came from the cache. Resources that fail
 * to arrive whole or to decode give null, leaving them to the web view, and are not stored, so a
 * repeat request tries again rather than returning a partial body.
 */
package me.garrevo.cheshmakplussdk.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** The ad web views' cache: a file per resource, fetched once; what can't be cached is left to the web view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes images for real
public class CacheWebViewClientTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each body is its own path text, so the content read back shows which resource was
        // served.
        for (String path : new String[]{"/a/style.css", "/b/style.css", "/bad.png"}) {
            server.createContext(path, exchange -> {
                byte[] body = path.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.createContext("/cut.js", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked, and the connection drops after one chunk
            OutputStream out = exchange.getResponseBody();
            out.write("var a".getBytes(StandardCharsets.UTF_8));
            out.flush();
            // The handler throws after the first chunk, so the client sees the body cut short
            // after "var a".
            throw new IOException("connection lost");
        });
        server.start();
        // No trailing slash here; each request path below supplies its own leading slash.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * A minimal GET for a subresource, with no headers, no gesture and no redirect.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Reads the entire response stream as UTF-8; only used where a non-null response is expected.
     */
    private static String read(WebResourceResponse response) throws IOException {
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void eachResourceIsCachedApartAndFailedFetchesAreNotKept() throws Exception {
        // The web view argument is null throughout, so these paths never touch it.
        CacheWebViewClient client = new CacheWebViewClient(RuntimeEnvironment.getApplication());
        assertEquals("/a/style.css", read(client.shouldInterceptRequest(null, request(base + "/a/style.css"))));
        assertEquals("/b/style.css", read(client.shouldInterceptRequest(null, request(base + "/b/style.css"))));
        // With the server stopped, any network fetch would fail, so the matching body must come
        // from the cache.
        server.stop(0); // now served from the cache
        assertEquals("/a/style.css", read(client.shouldInterceptRequest(null, request(base + "/a/style.css"))));
        // setUp() starts a new server on a new port and reassigns base, so the URLs below are new
        // to the cache.
        setUp();

        // The body is the text "/bad.png". Under native graphics mode it really fails to decode,
        // so the resource is not cached.
        assertNull(client.shouldInterceptRequest(null, request(base + "/bad.png"))); // not an image
        assertNull(client.shouldInterceptRequest(null, request(base + "/cut.js")));
        // A second null shows the truncated first attempt was not stored; a stored entry would
        // have returned the partial "var a".
        assertNull(client.shouldInterceptRequest(null, request(base + "/cut.js")));
    }
}
