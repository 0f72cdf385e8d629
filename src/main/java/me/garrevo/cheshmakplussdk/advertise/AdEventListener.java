/*
 * Callbacks for reporting ad errors, events, configs and content, each keyed by a source or
 * network string.
 */
package me.garrevo.cheshmakplussdk.advertise;

import org.json.JSONObject;

public interface AdEventListener{
    void onError(String source, String message);
    void onEvent(String network, JSONObject props);
    void onConfig(String name, JSONObject config);
    void onContent(String network);
}
