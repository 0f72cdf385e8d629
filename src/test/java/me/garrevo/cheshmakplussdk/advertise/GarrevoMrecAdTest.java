/*
 * An MREC whose only network is admob, with a 2 s timeout, gets no fill offline. Nothing is
 * reported before the timeout, exactly one failure is reported when it passes, and no view is
 * attached.
 */
package me.garrevo.cheshmakplussdk.advertise;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Collections;

public class GarrevoMrecAdTest extends AdTestSupport {

    @Test
    public void admobMrecThatNeverFillsFailsAtItsTimeout() throws Exception {
        configure(types("mr", order(2_000, "admob")));
        GarrevoMrecAd mrec = new GarrevoMrecAd(activity);
        mrec.setCallback(new MrecCallback() {
            @Override public void onAdLoaded() { calls.add("loaded"); }
            @Override public void onAdFailedToLoad() { calls.add("failed"); }
            @Override public void onAdOpened() { calls.add("opened"); }
            @Override public void onAdClosed() { calls.add("closed"); }
        });
        assertEquals("admob", mrec.currentNetwork);
        // At 1.9 s the timeout has not passed, so no callback may have fired yet.
        advance(1_900);
        assertEquals(Collections.emptyList(), calls);
        // The last 100 ms reaches the 2 s timeout exactly, which triggers the single failure.
        advance(100);
        assertEquals(Collections.singletonList("failed"), calls);
        assertEquals(0, mrec.getChildCount());
    }
}
