/*
 * Plain holder for one stored event: a numeric id and its JSON text.
 */
package me.garrevo.cheshmakplussdk.eventlib.core.model;

public final class Event {
    public long eventId;

    public String data = "";


}
