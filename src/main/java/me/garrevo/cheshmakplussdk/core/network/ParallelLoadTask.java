/*
 * Fetches one URL from the payload's JSON array by index and reads the whole body without keeping
 * it. Every error is swallowed and the result is always null, so callers learn nothing of the
 * outcome.
 */
package me.garrevo.cheshmakplussdk.core.network;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes one GET for an element of the payload, a URL string or an object with "url", and
 * discards the body.
 */
public final class ParallelLoadTask extends AsyncTask<Void, Void, Object> {
    public JsonPayload payload;
    public int index;

    public ParallelLoadTask(JsonPayload payload, int index) {
        this.payload = payload;
        this.index = index;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            // opt gives null for an index out of range. String.valueOf then yields "null", which
            // is not a valid URL, and the exception is swallowed.
            Object item = payload.json.opt(index);
            String url = item instanceof JSONObject ? ((JSONObject) item).optString("url") : String.valueOf(item);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            // Reading to the end makes sure the whole response is fetched.
            while (in.read(buffer) != -1) {
            }
            in.close();
        } catch (Throwable ignored) {
        } finally {
            // Runs on every path, including after an error, so the connection is always released.
            if (connection != null) connection.disconnect();
        }
        return null;
    }
}
