// Stand-in for the maker's core Garrevo SDK's id callback (not served by any registry).
package me.garrevo.android.sdk.core.network;

public interface GarrevoCallback {
    void onGarrevoIdReceived(String id);
}
