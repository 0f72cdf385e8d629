package me.garrevo.cheshmakplussdk.eventlib.core.network;

/**
 * RequestTask casts its listener to EventResponseHandler before use.
 */
public interface ResponseListener {
    void onError(String result);

    void deleteOldestEvents();
}
