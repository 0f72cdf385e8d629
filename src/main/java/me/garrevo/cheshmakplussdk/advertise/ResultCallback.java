/*
 * Receives one outcome: a string payload on success or the exception on failure.
 */
package me.garrevo.cheshmakplussdk.advertise;

public interface ResultCallback {
    void onSuccess(String payload);

    void onError(Exception error);
}
