/*
 * Wraps one JSONArray in a final field for passing around as a payload.
 */
package me.garrevo.cheshmakplussdk.core.network;

public final class JsonPayload {
	public final org.json.JSONArray json;

	public JsonPayload(org.json.JSONArray json) {
		this.json = json;
	}
}
