/*
 * Records native banner events with EventManager under the "nb" tag and moves the native banner to
 * its next network on failure. It shares failed, ready, isLoaded, loadStartTime, networks and
 * callback with GarrevoNativeBannerAd and NativeTimeoutTask. Unlike the banner and MREC listeners,
 * an error clears no views and loadNetwork takes only the index.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import me.garrevo.cheshmakplussdk.eventlib.EventManager;

public final class NativeLoadCallback implements AdEventListener {

    public GarrevoNativeBannerAd ad;

    public NativeLoadCallback(GarrevoNativeBannerAd ad) {
        this.ad = ad;
    }

    @Override
    public void onEvent(String network, JSONObject data) {

        if (data == null) {
            EventManager.instance.postEventAsync(
                    EventManager.EventType.Click.code,
                    network,
                    "nb"
            );
        } else {
            EventManager.instance.saveEvent(
                    EventManager.EventType.Click.code,
                    network,
                    "nb",
                    data
            );
        }
    }

    @Override
    public void onError(String network, String message) {
        // After failed is set, whether here or by NativeTimeoutTask, later errors are ignored.
        if (!ad.failed) {
            EventManager.instance.postEventAsync(
                    EventManager.EventType.latency.code,
                    network,
                    "nb",
                    new Pair<>("lt", AdUtils.currentTime() - ad.loadStartTime),
                    new Pair<>("sc", Boolean.FALSE),
                    new Pair<>("msg", message));

            // Restarting the clock makes the next network's latency independent of earlier
            // attempts.
            ad.loadStartTime = AdUtils.currentTime();

            // fall back to the next network in the list
            int index = ad.networks.indexOf(network);
            // Example: with networks [p, q], an error from p loads index 1, while an error from q
            // gives 2, which equals the size and ends in failure when a callback exists. An
            // unknown name gives 0 and reloads p.
            index++;

            if (ad.networks.size() != index) {
                ad.loadNetwork(index);

            } else if (ad.callback != null) {
                ad.failed = true;
                ad.callback.onAdFailedToLoad();
            }
        }
    }

    @Override
    public void onConfig(String network, JSONObject data) {

        // ready and isLoaded limit the success latency to a single log; a JSON payload gets "lt"
        // and "sc" added before it is saved.
        if (!ad.failed && !ad.ready && !ad.isLoaded) {
            if (data == null) {
                EventManager.instance.postEventAsync(

                        EventManager.EventType.latency.code,
                        network,
                        "nb",
                        new Pair<>("lt", AdUtils.currentTime() - ad.loadStartTime),
                        new Pair<>("sc", Boolean.TRUE));
            } else {
                try {
                    data.put("lt", AdUtils.currentTime() - ad.loadStartTime);
                    data.put("sc", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventManager.instance.saveEvent(
                        EventManager.EventType.latency.code,
                        network,
                        "nb",
                        data
                );
            }
            ad.ready = true;

        }

        // Setting isLoaded here stops a later NativeTimeoutTask from failing a native banner that
        // has already loaded.
        ad.isLoaded = true;

    }

    @Override
    public void onContent(String network) {

    }
}
