/*
 * Empty marker type for the host that ad web views pass to their script bridge, whose close()
 * casts it to ActivityHolder.
 */
package me.garrevo.cheshmakplussdk.advertise;

public interface AdHost {

}
