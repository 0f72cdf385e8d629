/*
 * Wraps one private SharedPreferences file that holds event-sending state and settings, with a
 * single Editor reused by every setter. Each accessor locks on the static instance, and
 * ConfigStore locks the same object, so reads and writes from both are serialized. instance must
 * therefore be assigned before any accessor runs. Setters call commit, which writes to disk before
 * returning.
 */
package me.garrevo.cheshmakplussdk.eventlib.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

public final class PreferenceStore {
    public static PreferenceStore instance;

    public SharedPreferences preferences;
    /**
     * Shared by all setters; the lock held around each put-and-commit stops one setter's pending
     * change from being committed by another.
     */
    public SharedPreferences.Editor editor;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("garrevo_storage_preference", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public final String getAppKey() {
        synchronized (PreferenceStore.instance) {
            // Returns null when no key has been stored.
            return preferences.getString("APPKEY_PREFERENCE", null);
        }
    }

    public final int getMaxQueueToSendEvent() {
        synchronized (PreferenceStore.instance) {
            // 0 means no queue limit has been stored yet; applyEventLimits replaces it with the
            // first matching limit.
            return preferences.getInt("MAX_QUEUE_TO_SEND_EVENT", 0);
        }
    }

    public final void setMaxQueueToSendEvent(int size) {
        synchronized (PreferenceStore.instance) {
            editor.putInt("MAX_QUEUE_TO_SEND_EVENT", size).commit();
        }
    }

    public final void setLastSentTimeStamp(long time) {
        synchronized (PreferenceStore.instance) {
            editor.putLong("LAST_SENT_TIME_STAMP", time).commit();
        }
    }

    public final long getLastSentTimeStamp() {
        synchronized (PreferenceStore.instance) {
            return preferences.getLong("LAST_SENT_TIME_STAMP", 0);
        }
    }

    public final void setEventSent(Boolean isSent) {
        synchronized (PreferenceStore.instance) {
            editor.putBoolean("IS_EVENT_SENT", isSent).commit();
        }
    }

    public final void setSentEventIds(Set<String> ids) {
        synchronized (PreferenceStore.instance) {
            // Stored as one comma-joined string in the set's iteration order; an empty set stores
            // "", which is also what getSentEventIds returns when nothing was saved.
            editor.putString("SENT_EVENT_IDS", TextUtils.join(",", ids.toArray())).commit();
        }
    }

    public final long getMaxTimeToSendEvent() {
        synchronized (PreferenceStore.instance) {
            // -1 marks the time limit as unset, which keeps it apart from a stored 0.
            return preferences.getLong("MAX_TIME_TO_SEND_EVENT", -1);
        }
    }

    public final void setMaxTimeToSendEvent(long time) {
        synchronized (PreferenceStore.instance) {
            editor.putLong("MAX_TIME_TO_SEND_EVENT", time).commit();
        }
    }

    public final long getConfigLastUpdateTimeStamp() {
        synchronized (PreferenceStore.instance) {
            return preferences.getLong("GARREVO_CONFIGURATION_LAST_UPDATE_TIME_STAMP", 0);
        }
    }

    /**
     * Returns null until instance is assigned, as EventManager's constructor does.
     */
    public static PreferenceStore getInstance() {
        return instance;
    }

    public final boolean getEventSent() {
        synchronized (PreferenceStore.instance) {
            return preferences.getBoolean("IS_EVENT_SENT", false);
        }
    }

    public final boolean getIsInitiate() {
        synchronized (PreferenceStore.instance) {
            return preferences.getBoolean("IS_INITIATE", false);
        }
    }

    public final boolean getSendRequest() {
        synchronized (PreferenceStore.instance) {
            return preferences.getBoolean("SEND_REQUEST", false);
        }
    }

    public final String getSentEventIds() {
        synchronized (PreferenceStore.instance) {
            return preferences.getString("SENT_EVENT_IDS", "");
        }
    }

    public final long getLastEventCount() {
        synchronized (PreferenceStore.instance) {
            return preferences.getLong("LAST_EVENT_COUNT", 0);
        }
    }

    public final void setLastEventCount(long count) {
        synchronized (PreferenceStore.instance) {
            editor.putLong("LAST_EVENT_COUNT", count).commit();
        }
    }

    public final int getRequestTimeOut() {
        synchronized (PreferenceStore.instance) {
            // 0 would mean no timeout at all.
            return preferences.getInt("REQUEST_TIME_OUT", 30000);
        }
    }

    public final String getAllEndPoints() {
        synchronized (PreferenceStore.instance) {
            return preferences.getString("ALL_END_POINTS", "");
        }
    }

    public final long getEndpointsCacheLifetime() {
        synchronized (PreferenceStore.instance) {
            return preferences.getLong("END_POINTS_CACHE_LIFETIME", 0);
        }
    }

    public final String getEndpointsOrder() {
        synchronized (PreferenceStore.instance) {
            return preferences.getString("END_POINTS_ORDER", "");
        }
    }

}
