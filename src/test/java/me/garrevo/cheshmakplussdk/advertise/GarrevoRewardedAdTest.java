/*
 * Checks that a rewarded ad reports a failed load through its callback, both when every network in
 * the configured order fails at once and when the only usable network stays silent until the
 * order's timeout. The callback writes each event as a short word into the calls list from
 * AdTestSupport, and the test compares those words in order. configure sets the order for the next
 * ad built, and advance moves the clock that the timeout runs on.
 */
package me.garrevo.cheshmakplussdk.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class GarrevoRewardedAdTest extends AdTestSupport {

    /**
     * Each callback method adds one word to calls. calls is not cleared between the two ads, so
     * the second ad's count starts at 1.
     */
    private final RewardedCallback callback = new RewardedCallback() {
        @Override public void onRewardedVideoAdLoaded() { calls.add("loaded"); }
        @Override public void onRewardedVideoAdFailedToLoad() { calls.add("failed"); }
        @Override public void onRewardedVideoAdOpened() { calls.add("opened"); }
        @Override public void onRewardedVideoAdClosed() { calls.add("closed"); }
        @Override public void onRewarded() { calls.add("rewarded"); }
    };

    @Test
    public void reportsFailureOnceWhenNetworksRunOutOrTimeIsUp() throws Exception {
        // "un" has no game id in the config and "xx" is no network: both fail at once.
        configure(types("rw", order(10_000, "un", "xx")));
        GarrevoRewardedAd failed = new GarrevoRewardedAd(activity, callback);
        // The failure happens inside the constructor: the ad is marked as having no ads, and
        // "failed" is already recorded before the constructor returns.
        assertTrue(failed.noAdsAvailable);
        assertEquals(Collections.singletonList("failed"), calls);

        // IronSource only reports the video as unavailable, so the 10 s timeout decides.
        configure(types("rw", order(10_000, "un", "is")));
        GarrevoRewardedAd ad = new GarrevoRewardedAd(activity, callback);
        // "un" fails at once, so the ad moves on to "is" and waits there.
        assertEquals("is", ad.currentNetwork);
        advance(9_000);
        // At 9 s the timeout has not fired yet, so only the first ad's "failed" is in calls.
        assertEquals(1, calls.size());
        advance(1_000);
        // Once the clock reaches the 10_000 ms given to order, the second ad reports exactly one
        // "failed" of its own.
        assertEquals(Arrays.asList("failed", "failed"), calls);
        assertFalse(ad.isLoaded());
    }
}
