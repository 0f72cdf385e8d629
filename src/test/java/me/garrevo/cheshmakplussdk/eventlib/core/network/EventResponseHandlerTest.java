/*
 * Checks what EventResponseHandler.onError does with the database rows whose ids were stored as
 * sent. A DUPLICATE status deletes exactly those rows and clears the stored ids. Any other
 * failure, or a reply that is not usable JSON, keeps every row. All the failures shown clear the
 * sent flag.
 */
package me.garrevo.cheshmakplussdk.eventlib.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore;
import me.garrevo.cheshmakplussdk.eventlib.core.common.ResponseStatus;
import me.garrevo.cheshmakplussdk.eventlib.core.db.EventDatabase;
import me.garrevo.cheshmakplussdk.eventlib.core.model.Event;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventResponseHandlerTest {
    private PreferenceStore store;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        store = PreferenceStore.instance = new PreferenceStore(app);
        EventDatabase.instance = null;
        EventDatabase.init(app);
    }

    /**
     * Builds the failure body with the given status as the only entry in messages.
     */
    private static String reply(Integer status) {
        return "{\"isSuccess\":false,\"messages\":[" + status + "],\"listeners\":[],\"results\":[]}";
    }

    /** A failed upload keeps its rows, unless the server says it already has them (duplicate). */
    @Test
    public void duplicateReplyDeletesTheSentRowsAndOtherFailuresKeepThem() {
        // Three rows are queued, but only the ids of the first two are stored as sent, as if that
        // upload had carried those two rows.
        for (int i = 0; i < 3; i++) EventDatabase.insertEvent("{\"nm\":\"clc\"}");
        List<Event> rows = EventDatabase.getEvents();
        store.setSentEventIds(new HashSet<>(Arrays.asList(rows.get(0).eventId + "", rows.get(1).eventId + "")));
        store.setEventSent(true);
        EventResponseHandler handler = new EventResponseHandler();

        handler.onError(reply(ResponseStatus.ERROR));
        handler.onError("<html>bad gateway</html>");
        handler.onError("{\"messages\":[],\"results\":[]}");
        // An ERROR status, an HTML page and an empty messages list all leave the three rows in
        // place.
        assertEquals(3, EventDatabase.getEvents().size());
        assertFalse(store.getEventSent());

        handler.onError(reply(ResponseStatus.DUPLICATE));
        List<Event> left = EventDatabase.getEvents();
        assertEquals(1, left.size());
        // Only the two sent rows go; the third row, which was never in the upload, is kept.
        assertEquals(rows.get(2).eventId, left.get(0).eventId);
        assertEquals("", store.getSentEventIds());
    }
}
