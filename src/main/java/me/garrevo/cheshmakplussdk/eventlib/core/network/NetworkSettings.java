/*
 * Keeps the request timeout read from PreferenceStore when the single shared instance is built,
 * for RequestTask to use on each connection.
 */
package me.garrevo.cheshmakplussdk.eventlib.core.network;

import me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore;
import me.garrevo.cheshmakplussdk.eventlib.core.config.ConfigStore;

public class NetworkSettings {
    public static volatile NetworkSettings instance;

    /**
     * Passed to setConnectTimeout and setReadTimeout, which read it as milliseconds; zero there
     * means no timeout.
     */
    public int mRequestTimeOut;

    /**
     * Also calls several other PreferenceStore and ConfigStore getters, but keeps only the
     * timeout.
     */
    public NetworkSettings() {
        PreferenceStore.instance.getAllEndPoints();
        mRequestTimeOut = PreferenceStore.instance.getRequestTimeOut();
        PreferenceStore.instance.getEndpointsCacheLifetime();
        PreferenceStore.instance.getEndpointsOrder();

        long lastTime = PreferenceStore.instance.getConfigLastUpdateTimeStamp();

        String logAddress = ConfigStore.getLogServerAddress();

    }

    /**
     * Double-checked lazy init on a volatile field; the value is never refreshed
     * afterwards.
     */
    public static NetworkSettings getInstance() {
        if (instance == null) {
            synchronized (NetworkSettings.class) {
                if (instance == null) {
                    instance = new NetworkSettings();
                }
            }
        }
        return instance;
    }



}
