/*
 * Checks how EventSendTask treats an empty queue: it restamps the last send time only once the
 * stored maximum time has passed.
 */
package me.garrevo.cheshmakplussdk.eventlib.core.network;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore;
import me.garrevo.cheshmakplussdk.eventlib.core.db.EventDatabase;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventSendTaskTest {
    private Application app;
    private PreferenceStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = PreferenceStore.instance = new PreferenceStore(app);
        EventDatabase.instance = null;
        EventDatabase.init(app);
    }

    /** MAX_TIME_TO_SEND_EVENT is in ms, the last send time in s: an empty queue restamps once it has passed. */
    @Test
    public void emptyQueueMovesTheLastSendTimeOnlyAfterTheMaxTime() throws Exception {
        // 60_000 ms is 60 s, in the same unit as the second-based timestamps below.
        store.setMaxTimeToSendEvent(60_000);
        long now = System.currentTimeMillis() / 1000;

        store.setLastSentTimeStamp(now - 30);
        // execute().get blocks until the task is done. The last send was 30 s ago, under the 60 s
        // limit, so the timestamp is unchanged.
        new EventSendTask(app).execute().get(10, TimeUnit.SECONDS);
        assertEquals(now - 30, store.getLastSentTimeStamp());

        store.setLastSentTimeStamp(now - 120);
        new EventSendTask(app).execute().get(10, TimeUnit.SECONDS);
        // 120 s is over 60 s, so the time becomes now, allowing 1 s in case the second ticks over
        // during the run.
        assertEquals(now, store.getLastSentTimeStamp(), 1);
    }
}
