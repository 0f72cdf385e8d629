package me.garrevo.cheshmakplussdk.eventlib.core.network;

/**
 * Marker type; RequestTask casts its listener to EventResponseHandler before use.
 */
public interface ResponseListener {

}
