/*
 * Forwards interstitial ad-network callbacks to the shared EventManager, tagging each event with
 * the reporting network and "in", and drives fallback across networks. An error logs failure
 * latency since lastShowTime, resets that clock, and loads the next entry of
 * interstitialAd.networks. When the list runs out, it sets failed and notifies the callback. While
 * failed is set, later errors and configs are ignored. A config marks the pending show as loaded
 * and logs success latency.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import me.garrevo.cheshmakplussdk.eventlib.EventManager;

public final class InterstitialEventListener implements AdEventListener {

    public GarrevoInterstitialAd interstitialAd;

    public InterstitialEventListener(GarrevoInterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public final void onEvent(String from, JSONObject data) {
        // A click with no payload is posted right away; one with a payload is stored with that
        // data through saveEvent.
        if (data == null) {
            EventManager.singleton.postEventAsync(EventManager.EventType.Click.code, from, "in");
        } else {
            EventManager.singleton.saveEvent(EventManager.EventType.Click.code, from, "in", data);
        }
    }

    @Override
    public final void onContent(String from) {
        EventManager.singleton.postEventAsync(EventManager.EventType.Show.code, from, "in");
    }

    @Override
    public final void onError(String from, String message) {
        if (!interstitialAd.failed) {
            EventManager.singleton.postEventAsync(EventManager.EventType.latency.code, from, "in", new Pair<>("lt", AdUtils.now() - interstitialAd.lastShowTime),
                    new Pair<>("sc", false), new Pair<>("msg", message));
            // The clock is restarted so the next network's latency is measured from this failure.
            interstitialAd.lastShowTime = AdUtils.now();
            // Try the next network; report failure only when none is left
            int nextNetworkIndex = interstitialAd.networks.indexOf(from) + 1;
            if (interstitialAd.networks.size() != nextNetworkIndex) {
                interstitialAd.loadNetwork(nextNetworkIndex);
            } else if (interstitialAd.callback != null) {
                interstitialAd.failed = true;
                interstitialAd.callback.onAdFailedToLoad();
            }
        }
    }

    @Override
    public final void onConfig(String from, JSONObject data) {
        EventManager.EventType type = EventManager.EventType.latency;
        // The show is marked loaded only while the fallback chain has not failed.
        if (interstitialAd.garrevoShowAd != null && !interstitialAd.failed)
            interstitialAd.garrevoShowAd.loaded = true;
        if (!interstitialAd.failed) {
            if (data == null) {
                EventManager.singleton.postEventAsync(type.code, from, "in", new Pair<>("lt", AdUtils.now() - interstitialAd.lastShowTime),
                        new Pair<>("sc", true));
            } else {
                try {
                    // The latency fields are written into the caller's data object itself before
                    // it is saved.
                    data.put("lt", AdUtils.now() - interstitialAd.lastShowTime);
                    data.put("sc", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventManager.singleton.saveEvent(type.code, from, "in", data);
            }
        }
    }
}
