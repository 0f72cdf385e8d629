/*
 * Turns one event's name, page view, type and key/value pairs into a JSON record, stores it,
 * tightens the send limits and starts an upload. It holds EventManager.lock from the start until a
 * LockReleaser runs two seconds later.
 */
package me.garrevo.cheshmakplussdk.eventlib;

import android.util.Pair;

import me.garrevo.cheshmakplussdk.advertise.UnityAdsManager;
import me.garrevo.cheshmakplussdk.eventlib.core.db.EventDatabase;
import me.garrevo.cheshmakplussdk.eventlib.core.task.EventUploadTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventTask implements Runnable {

    public String eventName;
    public EventManager manager;
    public String pageView;
    public String type;
    public Pair<String, Object>[] params;

    public EventTask(EventManager manager, String name, String pageView, String type, Pair<String, Object>[] params) {
        this.manager = manager;
        this.eventName = name;
        this.pageView = pageView;
        this.type = type;
        this.params = params;
    }

    @Override
    public final void run() {
        EventManager.lock.lock();

        JSONObject eventObject = new JSONObject();
        try {
            eventObject.put("id", UnityAdsManager.randomUuid());
            eventObject.put("nm", eventName);

            // Pairs go into "d" until the first one that fails, such as a null key; that pair and
            // the rest are dropped, and earlier ones are kept.
            if (params != null) {
                JSONObject properties = new JSONObject();
                try {
                    for (Pair<String, Object> pair : params) {
                        properties.put(pair.first, pair.second);
                    }
                } catch (Exception ignored) {
                }
                eventObject.put("d", properties);
            }
            eventObject.put("t", UnityAdsManager.currentTimeMillis());
            eventObject.put("pv", pageView);
            eventObject.put("tp", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The record is inserted even if building it threw, carrying whichever keys were set
        // before the failure.
        EventDatabase.insertEvent(eventObject.toString());
        EventManager.applyEventLimits(eventName);
        new EventUploadTask(EventManager.context).execute();
        // The lock taken above is released two seconds later on the main thread
        manager.mainHandler.postDelayed(new LockReleaser(), 2000);
    }
}
