/*
 * Handles the outcome of an event upload by updating the shared upload state in PreferenceStore
 * and the event table in EventDatabase. onError always clears the in-progress flag first. If the
 * reply's first message is DUPLICATE or SUCCESS, it deletes the rows whose ids were recorded as
 * sent and then empties that id set. deleteOldestEvents trims the oldest rows and resets the send
 * thresholds so that the next check treats a send as due.
 */
package me.garrevo.cheshmakplussdk.eventlib.core.network;

import java.util.HashSet;

import me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore;
import me.garrevo.cheshmakplussdk.eventlib.core.common.ResponseStatus;
import me.garrevo.cheshmakplussdk.eventlib.core.db.EventDatabase;

public final class EventResponseHandler implements ResponseListener {
    @Override
    public final void onError(String result) {
        String eventIds;
        try {
            // The flag is cleared before any parsing, so a malformed reply that throws cannot
            // leave later uploads blocked.
            PreferenceStore.getInstance().setEventSent(Boolean.FALSE);
            new StringBuilder("Error WebService-->").append(result);
            if (result != null) {
                ServerResponse response = new ServerResponse(result);
                if (response.messages != null && response.messages.size() > 0 && !ResponseStatus.ERROR.equals(response.messages.get(0))) {
                    // A duplicate reply is handled like a success: the server already holds those
                    // events, so the local copies are removed to avoid sending them again.
                    if (ResponseStatus.DUPLICATE.equals(response.messages.get(0)) || ResponseStatus.SUCCESS.equals(response.messages.get(0))) {
                        eventIds = PreferenceStore.getInstance().getSentEventIds();
                        try {
                            // The stored id string is placed as-is inside IN (...). A failed
                            // delete is swallowed, but the database is still closed and the id set
                            // is still cleared.
                            EventDatabase.getDatabase().execSQL(String.format("DELETE FROM event WHERE _id IN (%s);", eventIds));
                        } catch (Throwable th) {
                            // a failed delete is ignored
                        }
                        EventDatabase.closeDatabase();
                        PreferenceStore.getInstance().setSentEventIds(new HashSet<>());
                    }
                }
                try {
                    if (response.messages != null) {
                        if (response.messages.size() > 0) {
                            ResponseStatus.ERROR.equals(response.messages.get(0));
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        } catch (Exception e) {
            new StringBuilder("Error WebService-->").append(result);
        }
    }

    @Override
    public final void deleteOldestEvents() {
        // Removes the lastEventCount rows with the smallest _id, the oldest first; for example, a
        // count of 50 removes the 50 lowest ids.
        try {
            PreferenceStore.getInstance().setEventSent(Boolean.FALSE);
            long lastEventCount = PreferenceStore.getInstance().getLastEventCount();
            try {
                EventDatabase.getDatabase().execSQL("delete from event where _id in (select _id from event order by _id asc LIMIT " + lastEventCount + ");");
                EventDatabase.closeDatabase();
            } catch (Exception e) {
                EventDatabase.closeDatabase();
            } catch (Throwable th) {
                EventDatabase.closeDatabase();
                throw th;
            }
            PreferenceStore.getInstance().setSentEventIds(new HashSet<>());
            // A max queue of 0 makes the count check in EventUploadTask.doInBackground never hold
            // back a send, because a row count is never below 0.
            PreferenceStore.getInstance().setMaxQueueToSendEvent(0);
            PreferenceStore.getInstance().setMaxTimeToSendEvent(-1);
            // Stored in seconds to match the seconds arithmetic in EventUploadTask.doInBackground.
            PreferenceStore.getInstance().setLastSentTimeStamp(System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
