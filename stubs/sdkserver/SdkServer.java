// Stand-in for the SDK's own server (an ad service, not served here): a loopback HTTP server answering
// init with a plus config, ad/bn and ad/in with web ad content, and events with success.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.garrevo.cheshmakplussdk.advertise.AdEndpoints;
import me.garrevo.cheshmakplussdk.core.network.NetworkUrls;
import me.garrevo.cheshmakplussdk.eventlib.EventManager;
import me.garrevo.cheshmakplussdk.eventlib.core.common.ResponseStatus;
import me.garrevo.cheshmakplussdk.eventlib.core.network.EventUrls;

public final class SdkServer {
    /** Google's sample AdMob app id and public test ad units. */
    public static final String TEST_APP_ID = "ca-app-pub-3940256099942544~3347511713";
    public static final String TEST_BANNER = "ca-app-pub-3940256099942544/6300978111";
    public static final String TEST_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    public static final String TEST_REWARDED = "ca-app-pub-3940256099942544/5224354917";
    public static final String TEST_NATIVE = "ca-app-pub-3940256099942544/2247696110";

    /** Every request received, as "path body", in arrival order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on a free loopback port. */
    public static SdkServer start() throws IOException {
        SdkServer sdkServer = new SdkServer();
        sdkServer.server.start();
        return sdkServer;
    }

    /** http://127.0.0.1:PORT/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the SDK's URL settings at this server; call before GarrevoPlus.with runs. */
    public SdkServer pointSdkHere() {
        NetworkUrls.initUrl = url() + "init";
        AdEndpoints.baseUrl = url();
        AdEndpoints.closeCallbackUrl = url() + AdEndpoints.advertisePath + "interstitialCloseCallback";
        EventManager.baseUrl = url();
        // EventUrls copies the base URL once when it loads, so both of its fields are set too.
        EventUrls.baseUrl = url();
        EventUrls.eventsUrl = url() + "events";
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The requests received on a path ending with the given suffix, e.g. "events". */
    public List<String> receivedOn(String pathSuffix) {
        List<String> result = new CopyOnWriteArrayList<>();
        for (String request : received) {
            // handle always puts a space after the path, even for an empty body, so indexOf here
            // never returns -1.
            String path = request.substring(0, request.indexOf(' '));
            if (path.endsWith("/" + pathSuffix)) result.add(request);
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = readBody(exchange.getRequestBody());
        received.add(path + " " + body);
        // An unknown path is still recorded and gets 404, and a JSONException while building a
        // reply gives 500 with the exception's message.
        int status = 200;
        String reply;
        try {
            if (path.endsWith("/init")) reply = initReply().toString();
            else if (path.endsWith("/" + AdEndpoints.bannerPath)) reply = adReply(true).toString();
            else if (path.endsWith("/" + AdEndpoints.interstitialPath)) reply = adReply(false).toString();
            else if (path.endsWith("/events")) reply = eventsReply().toString();
            else {
                status = 404;
                reply = "{\"error\":\"unknown path\"}";
            }
        } catch (JSONException e) {
            status = 500;
            reply = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /** {"ci":"<hash>","config":{plus config}}, in the shape RemoteConfigManager.applyRemoteConfig parses. */
    public static JSONObject initReply() throws JSONException {
        JSONObject config = plusConfig();
        // ci is the hex of the config string's hash code, so it changes whenever the config does,
        // and a negative hash gives eight hex digits.
        return new JSONObject()
                .put("ci", Integer.toHexString(config.toString().hashCode()))
                .put("config", config);
    }

    public static JSONObject plusConfig() throws JSONException {
        JSONObject gads = new JSONObject()
                .put("a", TEST_APP_ID)
                .put("b", units(TEST_BANNER))
                .put("in", units(TEST_INTERSTITIAL))
                .put("rw", units(TEST_REWARDED))
                .put("mr", units(TEST_BANNER));
        // One native entry per GarrevoNativeBannerAd.Token name, so every token finds a unit.
        JSONArray nativeUnits = new JSONArray();
        for (String token : new String[]{"a", "b", "c", "d", "e"})
            nativeUnits.put(new JSONObject().put("id", TEST_NATIVE).put("name", token).put("cr", "all"));
        gads.put("nb", nativeUnits);

        JSONObject networks = new JSONObject()
                .put("gads", new JSONObject().put("acs", new JSONArray().put(gads)))
                .put("un", new JSONObject().put("acs", new JSONArray()))
                .put("ch", new JSONObject().put("acs", new JSONArray()))
                .put("is", new JSONObject().put("acs", new JSONArray()));

        // AdMob first; the web ads ("chsh") of this server follow for interstitials and banners.
        JSONObject types = new JSONObject()
                .put("in", type(5000, "admob", "chsh"))
                .put("bn", type(2000, "admob", "chsh"))
                .put("rw", type(10000, "admob"))
                .put("mr", type(2000, "admob"))
                .put("nb", type(2000, "admob"));

        JSONObject events = new JSONObject()
                .put("rc", 10)
                .put("events", new JSONArray()
                        .put(eventLimit("clc", 0, 1))
                        .put(eventLimit("imp", 0, 1))
                        .put(eventLimit("nlt", 43200000L, 100)));

        return new JSONObject()
                .put("gdpr", new JSONObject().put("a", false).put("pub", new JSONArray()).put("pa", ""))
                .put("db", true)
                .put("bgc", true)
                .put("lg", new JSONObject().put("e", false).put("l", "error"))
                .put("networks", networks)
                .put("types", types)
                .put("event", events.toString());
    }

    private static JSONArray units(String id) throws JSONException {
        return new JSONArray().put(new JSONObject().put("id", id).put("cr", "all"));
    }

    private static JSONObject type(long mxt, String... networks) throws JSONException {
        JSONArray order = new JSONArray();
        for (String network : networks) order.put(new JSONObject().put("name", network).put("p", 1));
        return new JSONObject().put("mxt", mxt).put("type", "wf").put("order", order);
    }

    private static JSONObject eventLimit(String name, long maxTime, int maxQueue) throws JSONException {
        return new JSONObject().put("nm", name).put("mt", maxTime).put("ml", maxQueue);
    }

    /** {"config":{"ce":false},"webviewContent":"<html>...</html>"}, as WebContentLoader and ContentLoadTask read it. */
    public static JSONObject adReply(boolean banner) throws JSONException {
        String kind = banner ? "bn" : "in";
        // The page reports itself loaded through the "Garrevo" JS bridge (WebViewHandler); the
        // interstitial also offers a close link.
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
                + "<body style=\"margin:0;background:#ffffff\">"
                + "<div id=\"ad\" onclick=\"Garrevo.clicked('{&quot;tp&quot;:&quot;" + kind + "&quot;}')\">"
                + (banner ? "Test banner" : "Test interstitial") + "</div>"
                + (banner ? "" : "<a href=\"#\" onclick=\"Garrevo.close()\">Close</a>")
                + "<script>Garrevo.onAdLoaded('{\"tp\":\"" + kind + "\"}');</script>"
                + "</body></html>";
        return new JSONObject()
                .put("config", new JSONObject().put("ce", false))
                .put("webviewContent", html);
    }

    /** The reply ServerResponse parses, with the ResponseStatus.SUCCESS code. */
    public static JSONObject eventsReply() throws JSONException {
        return new JSONObject()
                .put("isSuccess", true)
                .put("messages", new JSONArray().put(ResponseStatus.SUCCESS.intValue()))
                .put("listeners", new JSONArray())
                .put("results", new JSONArray());
    }
}
