/*
 * Holds one lazily created shared instance in a public static field.
 */
package me.garrevo.cheshmakplussdk.eventlib.core.network;

public class EventSingleton {
    public static EventSingleton instance = null;

}
