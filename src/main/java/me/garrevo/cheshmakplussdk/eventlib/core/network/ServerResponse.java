/*
 * Parses a server reply from JSON text, checking its isSuccess, messages, listeners and results
 * parts in that order in the constructor. Only the message codes are kept, in messages; the other
 * parts are read and discarded, so their only visible effect is a JSONException on malformed
 * content.
 */
package me.garrevo.cheshmakplussdk.eventlib.core.network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerResponse {
    public JSONObject json;
    /**
     * Stays null when the reply has no "messages" key; otherwise a list, possibly empty.
     */
    public List<Integer> messages;

    public ServerResponse(String jsonString) throws JSONException {
        json = new JSONObject(jsonString);
        parseIsSuccess();
        parseMessages();
        parseListeners();
        parseResultArray();
    }

    private void parseMessages() throws JSONException {
        if (json.has("messages")) {
            messages = jsonArrayToIntList(json.getJSONArray("messages"));
        }
    }

    private void parseIsSuccess() throws JSONException {
        if (json.has("isSuccess")) {
            boolean isSuccess = json.getBoolean("isSuccess");
        }
    }

    public final void parseListeners() throws JSONException {
        //it's ok to return because we currently do not use this data
        if (!json.has("listeners")) {
            return;
        }
        JSONArray listenersJsonArray = json.getJSONArray("listeners");
        for (int i = 0; i < listenersJsonArray.length(); i++) {
            JSONObject current = listenersJsonArray.getJSONObject(i);
            if (current.has("name")) {
                current.getString("name");
            }
        }
    }

    private void parseResultArray() throws JSONException {
        // getJSONArray throws JSONException when "results" is missing or not an array, so such a
        // reply makes the constructor throw.
        JSONArray jsonArray = json.getJSONArray("results");
        if (jsonArray == null) {
            return;
        }
        long[] resultsArray = new long[jsonArray.length()];
        for (int i = 0; i < resultsArray.length; i++) {
            // optLong gives 0 for an entry that isn't a number, e.g. ["x", 5] reads as 0, 5.
            resultsArray[i] = jsonArray.optLong(i, 0L);
        }
    }

    ArrayList<Integer> jsonArrayToIntList(JSONArray jsonArray) throws JSONException {
        ArrayList<Integer> ret = new ArrayList<>();
        if (jsonArray != null) {
            int jsonArrayLength = jsonArray.length();
            for (int i = 0; i < jsonArrayLength; i++) {
                // getInt throws on an entry it can't read as a number, failing the whole parse.
                ret.add(jsonArray.getInt(i));
            }
        }
        return ret;
    }

}
