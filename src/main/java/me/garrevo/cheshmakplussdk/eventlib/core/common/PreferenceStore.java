package me.garrevo.cheshmakplussdk.eventlib.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

/**
 * Every accessor locks on the static instance, so instance must be set before any call.
 */
public final class PreferenceStore {
    public static PreferenceStore instance;

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("garrevo_storage_preference", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public final String getAppKey() {
        synchronized (PreferenceStore.instance) {
            return preferences.getString("APPKEY_PREFERENCE", null);
        }
    }

    public final int getMaxQueueToSendEvent() {
        synchronized (PreferenceStore.instance) {
            // The default 0 means "no queue limit set"; applyEventLimits depends on this.
            return preferences.getInt("MAX_QUEUE_TO_SEND_EVENT", 0);
        }
    }

    public final void setMaxQueueToSendEvent(int size) {
        synchronized (PreferenceStore.instance) {
            // commit() writes synchronously, so the value is on disk when the call returns.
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
            // Stored as a single comma-joined string. Example: {"a","b"} is stored as "a,b".
            editor.putString("SENT_EVENT_IDS", TextUtils.join(",", ids.toArray())).commit();
        }
    }

    public final long getMaxTimeToSendEvent() {
        synchronized (PreferenceStore.instance) {
            // The default -1 means "no time limit set"; applyEventLimits depends on this.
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

}
