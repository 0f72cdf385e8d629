/*
 * Mirrors the interstitial listener for rewarded ads, tagging events "rw", walking
 * rewardedAd.networkNames on errors, and using noAdsAvailable as the stop flag. Clicks always post
 * without payload data. Configs only log success latency, while no ads are marked unavailable.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.util.Pair;

import org.json.JSONObject;

import me.garrevo.cheshmakplussdk.eventlib.EventManager;

public final class RewardedEventListener implements AdEventListener {
    public GarrevoRewardedAd rewardedAd;

    public RewardedEventListener(GarrevoRewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }

    @Override
    public final void onEvent(String from, JSONObject data) {
        // Any payload passed in data is dropped; only the click type, source and "rw" are posted.
        EventManager.singleton.postEventAsync(EventManager.EventType.Click.code, from, "rw");
    }

    @Override
    public final void onContent(String from) {
        EventManager.singleton.postEventAsync(EventManager.EventType.Show.code, from, "rw");
    }

    @Override
    public final void onError(String from, String message) {
        if (!rewardedAd.noAdsAvailable) {
            EventManager.singleton.postEventAsync(EventManager.EventType.latency.code, from, "rw", new Pair<>("lt", AdUtils.now() - rewardedAd.lastShowTime),
                    new Pair<>("sc", false), new Pair<>("msg", message));
            // Restarting the clock makes the next network's latency count from this error.
            rewardedAd.lastShowTime = AdUtils.now();
            // Try the next network; report failure only when none is left
            int nextNetworkIndex = rewardedAd.networkNames.indexOf(from) + 1;
            if (rewardedAd.networkNames.size() != nextNetworkIndex) {
                rewardedAd.loadNetwork(nextNetworkIndex);
            } else if (rewardedAd.callback != null) {
                rewardedAd.noAdsAvailable = true;
                rewardedAd.callback.onRewardedVideoAdFailedToLoad();
            }
        }
    }

    @Override
    public final void onConfig(String from, JSONObject data) {
        if (!rewardedAd.noAdsAvailable) {
            EventManager.singleton.postEventAsync(EventManager.EventType.latency.code, from, "rw", new Pair<>("lt", AdUtils.now() - rewardedAd.lastShowTime),
                    new Pair<>("sc", true));
        }
    }
}
