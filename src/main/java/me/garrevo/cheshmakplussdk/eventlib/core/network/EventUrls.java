/*
 * Builds the events endpoint from EventManager.baseUrl. The value is copied once, when the class
 * loads, so later base-URL changes are not seen here.
 */
package me.garrevo.cheshmakplussdk.eventlib.core.network;

import me.garrevo.cheshmakplussdk.eventlib.EventManager;

public final class EventUrls {
    public static String baseUrl = EventManager.baseUrl;
    public static String eventsUrl = baseUrl + "events";

    static {
        new StringBuilder().append(baseUrl).append("getGarrevoID");
    }
}
