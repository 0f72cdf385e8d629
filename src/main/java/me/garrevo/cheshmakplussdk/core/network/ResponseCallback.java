/*
 * Marker type with no methods; HttpRequestTask casts its instances to DeviceInfoRequest.
 */
package me.garrevo.cheshmakplussdk.core.network;

public interface ResponseCallback {
}
