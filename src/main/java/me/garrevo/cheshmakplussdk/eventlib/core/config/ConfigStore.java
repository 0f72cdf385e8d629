/*
 * Reads server and event settings from PreferenceStore's preferences under its lock, returning a
 * built-in default when a key is absent; PreferenceStore.instance must be set first.
 */
package me.garrevo.cheshmakplussdk.eventlib.core.config;

import me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore;

public final class ConfigStore {

    public static String getLogServerAddress() {
        PreferenceStore store = PreferenceStore.instance;
        synchronized (store) {
            return store.preferences.getString("LOG_SERVER_ADDRESS", "https://lg.analytics.example/v1/log");
        }
    }

    public static String getRetryStatusCodes() {
        PreferenceStore store = PreferenceStore.instance;
        synchronized (store) {
            // The codes come back as JSON array text, unparsed; callers must parse them.
            return store.preferences.getString("GARREVO_RETRY_STATUS_CODES", "[408, 429, 502, 503, 504]");
        }
    }

    public static String getEventsConfig() {
        PreferenceStore store = PreferenceStore.instance;
        synchronized (store) {
            return store.preferences.getString("EVENTS_TYPE", "{\"rc\":10,\"events\":[{\"nm\":\"clc\",\"mt\":0,\"ml\":1},{\"nm\":\"imp\",\"mt\":0,\"ml\":1},{\"nm\":\"nlt\",\"mt\":43200000,\"ml\":100}]}");
        }
    }

    public static String getConfigHash() {
        PreferenceStore store = PreferenceStore.instance;
        synchronized (store) {
            // Returns null when no hash has been saved.
            return store.preferences.getString("CONFIG_HASH", null);
        }
    }
}
