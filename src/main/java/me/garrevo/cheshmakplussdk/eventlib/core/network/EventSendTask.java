/*
 * Sends all stored events to the events endpoint in one background pass and records bookkeeping in
 * PreferenceStore. It loads events from EventDatabase, stores their count, joins each event's data
 * text into one JSON array and hands that string to a RequestTask. That task runs as a POST on the
 * thread pool executor, with an EventResponseHandler to react to the reply. The ids of the loaded
 * events are then saved as sent without waiting for that request. With no events, it clears the
 * sent flag and may refresh the last-sent timestamp.
 */
package me.garrevo.cheshmakplussdk.eventlib.core.network;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore;
import me.garrevo.cheshmakplussdk.eventlib.core.db.EventDatabase;
import me.garrevo.cheshmakplussdk.eventlib.core.model.Event;

public final class EventSendTask extends AsyncTask {

    /**
     * Weak so a queued task does not keep the Context alive; it may already be cleared by the time
     * doInBackground runs.
     */
    public final WeakReference<Context> contextRef;

    @Override
    public final Object doInBackground(Object[] objects) {
        List<Event> events;
        try {
            events = EventDatabase.getEvents();
            PreferenceStore.instance.setLastEventCount(events.size());
            new StringBuilder("event count for send : ").append(events.size());
            if (events.size() > 0) {
                Context context = contextRef.get();
                WeakReference<Context> contextWeakReference = new WeakReference<>(context);
                String postString = "";
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (Event event : events) {
                        // new JSONObject throws on data that is not a JSON object, and the catch
                        // below then leaves postString empty, because it is only assigned after
                        // the whole loop; one bad event stops the whole batch.
                        JSONObject jsonObject = new JSONObject(event.data);
                        jsonArray.put(jsonObject);
                    }
                    postString = jsonArray.toString();
                } catch (Exception e) {
                }
                try {
                    if (!postString.isEmpty()) {
                        if (EventSingleton.instance == null) {
                            synchronized (EventSingleton.class) {
                                if (EventSingleton.instance == null) {
                                    EventSingleton.instance = new EventSingleton();
                                }
                            }
                        }
                        Context requestContext = contextWeakReference.get();
                        new WeakReference<>(requestContext);
                        // Method 0 means POST in RequestTask; executeOnExecutor returns at once,
                        // so the outcome arrives through EventResponseHandler on another thread.
                        new RequestTask(null, postString, EventUrls.eventsUrl, null, 0, new EventResponseHandler(), "sendEventRequest")
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        PreferenceStore.instance.setEventSent(false);
                    }
                } catch (Exception e) {
                    PreferenceStore.instance.setEventSent(false);
                    e.getMessage();
                }
                // Ids are saved as decimal strings, e.g. 42 becomes "42", and are saved even when
                // postString was empty or the send failed to start.
                HashSet<String> ids = new HashSet<>();
                try {
                    for (Event event : events) {
                        ids.add(event.eventId + "");
                    }
                } catch (Exception e) {
                }
                PreferenceStore.instance.setSentEventIds(ids);
            } else {
                PreferenceStore.instance.setEventSent(false);
                // Both sides are in seconds because the max time is stored in milliseconds and
                // divided by 1000: with 60000 ms that gives 60 s, so a last time of 1000 and a
                // current time of 1061 reset the timestamp to 1061.
                if ((System.currentTimeMillis() / 1000) - PreferenceStore.instance.getLastSentTimeStamp() > PreferenceStore.instance.getMaxTimeToSendEvent() / 1000) {
                    PreferenceStore.instance.setLastSentTimeStamp(System.currentTimeMillis() / 1000);
                }
            }
        } catch (Exception e) {
            PreferenceStore.instance.setEventSent(false);
            e.getMessage();
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object o) {

    }

    public EventSendTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }
}
