/*
 * Decides off the main thread whether queued events should be uploaded now and, if so, starts
 * EventSendTask on the main thread. The eventSent preference acts as a guard so that only one
 * upload runs at a time. doInBackground sets it and clears it whenever it decides not to send or
 * fails. When it returns true, the flag stays set for the send task. A send is due once the time
 * since the last send reaches the max interval or the stored row count reaches the max queue size.
 */
package me.garrevo.cheshmakplussdk.eventlib.core.task;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import me.garrevo.cheshmakplussdk.advertise.UnityAdsManager;
import me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore;
import me.garrevo.cheshmakplussdk.eventlib.core.db.EventDatabase;
import me.garrevo.cheshmakplussdk.eventlib.core.network.EventSendTask;

public final class EventUploadTask extends AsyncTask<Object, Void, Boolean> {
    /**
     * Held weakly so the task does not keep the context alive; if the context has been collected,
     * both phases bail out.
     */
    public WeakReference<Context> contextRef;

    public EventUploadTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public final Boolean doInBackground(Object... params) {
        Context context = this.contextRef.get();
        // A set flag means another upload is already in progress; returning false leaves that flag
        // untouched, and onPostExecute then does nothing.
        if (context == null || PreferenceStore.getInstance().getEventSent()) {
            return false;
        }
        PreferenceStore.getInstance().setEventSent(true);
        try {
            if (EventDatabase.getInstance() == null) {
                EventDatabase.init(context);
            }
            // Both operands are in seconds, while the max time is held in milliseconds, hence the
            // /1000 below. Example: last sent at 1000 s, now 1030 s, max time 60000 ms gives 30 <
            // 60, so the row count decides.
            long elapsedSeconds = (UnityAdsManager.currentTimeMillis() / 1000) - PreferenceStore.getInstance().getLastSentTimeStamp();
            new StringBuilder("doInBackground: duration: ").append(elapsedSeconds).append(" interval->").append(PreferenceStore.getInstance().getMaxTimeToSendEvent() / 1000);
            if (elapsedSeconds < PreferenceStore.getInstance().getMaxTimeToSendEvent() / 1000) {
                long eventsCount;
                try {
                    eventsCount = DatabaseUtils.longForQuery(EventDatabase.getDatabase(), "select count(*) from event", null);
                } catch (Exception e) {
                    // A failed count becomes zero, so no send happens unless the max queue is zero
                    // or less.
                    eventsCount = 0;
                } finally {
                    EventDatabase.closeDatabase();
                }
                if (eventsCount < PreferenceStore.getInstance().getMaxQueueToSendEvent()) {
                    PreferenceStore.getInstance().setEventSent(false);
                    return false;
                }
            }
            return true;
        } catch (Throwable th) {
            PreferenceStore.getInstance().setEventSent(false);
            return false;
        }
    }

    @Override
    public final void onPostExecute(Boolean sendDue) {
        Context context = this.contextRef.get();
        if (context == null) {
            PreferenceStore.getInstance().setEventSent(false);
            return;
        }
        try {
            if (sendDue) {
                // When the SDK is not initiated, both remaining branches clear the flag so that a
                // later task can try again.
                if (PreferenceStore.getInstance().getIsInitiate()) {
                    if (EventDatabase.getInstance() == null) {
                        EventDatabase.init(context);
                    }
                    new EventSendTask(context).execute();
                } else if (PreferenceStore.getInstance().getSendRequest()) {
                    PreferenceStore.getInstance().setEventSent(false);
                } else {
                    PreferenceStore.getInstance().setEventSent(false);
                }
            }
        } catch (Throwable th) {
            PreferenceStore.getInstance().setEventSent(false);
        }
    }
}
