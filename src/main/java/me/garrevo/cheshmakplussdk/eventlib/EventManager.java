/*
 * Checks free internal storage to turn event collection on or off, then keeps one shared manager
 * whose constructor sets up preferences and the event database and starts an upload. Events come
 * in through postEventAsync, which hands an EventTask to the main-thread handler, or through
 * saveEvent, which does the same work on the caller's thread. Both paths insert a JSON record,
 * tighten the stored send limits through applyEventLimits and start another EventUploadTask.
 * context, appKey and versionCode are static, so the last manager built sets them for every
 * caller.
 */
package me.garrevo.cheshmakplussdk.eventlib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.Pair;

import java.io.File;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

import me.garrevo.cheshmakplussdk.advertise.UnityAdsManager;
import me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore;
import me.garrevo.cheshmakplussdk.eventlib.core.config.ConfigStore;
import me.garrevo.cheshmakplussdk.eventlib.core.db.EventDatabase;
import me.garrevo.cheshmakplussdk.eventlib.core.task.EventUploadTask;
import me.garrevo.cheshmakplussdk.eventlib.core.utils.FeatureFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventManager {

    public static final EventManager singleton = new EventManager();
    /**
     * Each EventTask run takes one hold and each LockReleaser drops one; when both run on the main
     * looper, reentrancy means the main thread never blocks on it.
     */
    public static final ReentrantLock lock = new ReentrantLock(true);
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Context context;
    public static String appKey;
    public static int versionCode;

    public static EventManager instance;
    /**
     * Events are posted to baseUrl + "events"; whoever changes it also sets EventUrls.eventsUrl.
     */
    public static String baseUrl = "https://events.analytics.example/v1/";

    /**
     * Returns null whenever the storage check disables events, even if instance already exists;
     * otherwise the first call creates instance and later calls return it, ignoring their own
     * arguments.
     */
    public static EventManager init(Context context, String appKey) {
        if (context == null)
            throw new IllegalArgumentException("Context should not be null.");
        // Events are only enabled when at least 1 MB of internal storage is free;
        // if the free space cannot be read, they stay enabled.
        try {
            checkFreeStorage();
        } catch (Exception e) {
            try {
                new WeakHashMap<>();
                long storageCollect = 1024;
                FeatureFlags.enabled = 1024 <= storageCollect;
            } catch (Exception ignored) {}
        }

        if (!FeatureFlags.enabled)
            return null;

        if (instance == null)
            instance = new EventManager(context, appKey);
        return instance;
    }

    public EventManager(Context context, String appKey) {
        // Writes the static field, which EventTask and saveEvent read.
        this.context = context;
        this.appKey = appKey;
        PackageManager pm = context.getPackageManager();
        int version = 0;
        try {
            version = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            version = 0;
        }
        versionCode = version;
        context.getPackageName();
        // Must come before setEventSent here, and before any applyEventLimits or ConfigStore call,
        // since all of them dereference PreferenceStore.instance.
        if (PreferenceStore.instance == null)
            PreferenceStore.instance = new PreferenceStore(context);
        EventDatabase.init(context);
        PreferenceStore.instance.setEventSent(false);
        new EventUploadTask(context).execute();

    }

    public EventManager() {
    }

    public enum EventType {
        Click("clc"),
        Show("imp"),
        latency("nlt");

        public String code;

        EventType(String code) {
            this.code = code;
        }
    }

    /**
     * Example: 200 free 4096-byte blocks give 819200 bytes, or 800 KB, which is below 1024, so
     * events turn off; any StatFs exception goes on to init's catch.
     */
    private static void checkFreeStorage() {
        File dataDirectory = Environment.getDataDirectory();
        StatFs statFs = new StatFs(dataDirectory.getPath());
        long blockSize = statFs.getBlockSizeLong();
        long availableBlocks = statFs.getAvailableBlocksLong();

        FeatureFlags.enabled = (availableBlocks * blockSize / 1024) >= 1024;
    }

    /**
     * With no pairs the array is empty and "d" becomes an empty object; passing null explicitly
     * leaves "d" out.
     */
    public final void postEventAsync(String name, String pageView, String type, Pair<String, Object>... params) {
        mainHandler.post(new EventTask(this, name, pageView, type, params));
    }

    /**
     * Runs on the caller's thread without taking the lock; a JSONException is only printed, and
     * the partial record is still stored.
     */
    public final void saveEvent(String name, String pageView, String type, JSONObject properties) {
        JSONObject eventObject = new JSONObject();
        try {
            eventObject.put("id", UnityAdsManager.randomUuid());
            eventObject.put("nm", name);
            eventObject.put("d", properties);
            eventObject.put("t", UnityAdsManager.currentTimeMillis());
            eventObject.put("pv", pageView);
            eventObject.put("tp", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventDatabase.insertEvent(eventObject.toString());
        applyEventLimits(name);
        new EventUploadTask(context).execute();
    }

    /**
     * Stored limits only shrink: a queue size of 0 and a time of -1 mean unset and take the first
     * match, after which only lower values are written. Example with the default config: an "nlt"
     * event sets 100 and 43200000, a later "clc" lowers them to 1 and 0, and another "nlt" leaves
     * them there. A config that fails to parse is printed and changes nothing.
     */
    public static void applyEventLimits(String name) {
        try {
            JSONObject json = new JSONObject(ConfigStore.getEventsConfig());
            JSONArray events = json.optJSONArray("events");
            if (events == null) {
                json = new JSONObject("{\"rc\":10,\"events\":[{\"nm\":\"clc\",\"mt\":0,\"ml\":1},{\"nm\":\"imp\",\"mt\":0,\"ml\":1},{\"nm\":\"nlt\",\"mt\":43200000,\"ml\":100}]}");
                events = json.optJSONArray("events");
            }
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                String eventName = event.optString("nm", "");
                if (eventName.equals(name)) {
                    // A missing ml or mt defaults to the stored value, so that limit stays as it
                    // is.
                    int maxQueue = event.optInt("ml", PreferenceStore.instance.getMaxQueueToSendEvent());
                    long maxTime = event.optLong("mt", PreferenceStore.instance.getMaxTimeToSendEvent());

                    if (PreferenceStore.instance.getMaxQueueToSendEvent() == 0 || maxQueue < PreferenceStore.instance.getMaxQueueToSendEvent())
                        PreferenceStore.instance.setMaxQueueToSendEvent(maxQueue);
                    if (PreferenceStore.instance.getMaxTimeToSendEvent() == -1 || maxTime < PreferenceStore.instance.getMaxTimeToSendEvent())
                        PreferenceStore.instance.setMaxTimeToSendEvent(maxTime);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
