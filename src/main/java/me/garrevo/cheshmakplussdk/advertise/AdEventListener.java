package me.garrevo.cheshmakplussdk.advertise;

import org.json.JSONObject;

/**
 * Callbacks from ad views. Errors carry a source tag, such as "chsh" for the web-based ads.
 */
public interface AdEventListener{
    void onError(String source, String message);
    void onEvent(String eventName, JSONObject props);
    void onConfig(String name, JSONObject config);
    void onContent(String content);
    default void a(String eventName, JSONObject props) { onEvent(eventName, props); }
    default void b(String content) { onContent(content); }
    default void c(String source, String message) { onError(source, message); }
    default void d(String name, JSONObject config) { onConfig(name, config); }
}
