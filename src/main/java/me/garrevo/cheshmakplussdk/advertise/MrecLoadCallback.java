/*
 * Records MREC ad events with EventManager under the "mr" tag and steps the MREC through its
 * network list on failure. It shares failed, started, isLoaded, loadStartTime, networks and
 * callback with GarrevoMrecAd. started is the once-only guard for the success latency, and that
 * entry records only the elapsed time under "lt".
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.util.AttributeSet;
import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import me.garrevo.cheshmakplussdk.eventlib.EventManager;

public final class MrecLoadCallback implements AdEventListener {

    public GarrevoMrecAd mrecAd;
    public AttributeSet attributes;

    public MrecLoadCallback(GarrevoMrecAd mrecAd, AttributeSet attributes) {
        this.mrecAd = mrecAd;
        this.attributes = attributes;
    }

    @Override
    public void onEvent(String network, JSONObject data) {

        // With no payload the click is posted as is; with a payload it is stored through saveEvent
        // together with that JSON.
        if (data == null) {
            EventManager.instance.postEventAsync(
                    EventManager.EventType.Click.code,
                    network,
                    "mr"
            );
        } else {
            EventManager.instance.saveEvent(
                    EventManager.EventType.Click.code,
                    network,
                    "mr",
                    data
            );
        }
    }

    @Override
    public void onError(String network, String message) {
        // Once the MREC has failed, later errors are ignored, so a failure is neither logged nor
        // reported twice.
        if (!mrecAd.failed) {
            EventManager.instance.postEventAsync(
                    EventManager.EventType.latency.code,
                    network,
                    "mr",
                    new Pair<>("lt", AdUtils.currentTime() - mrecAd.loadStartTime),
                    new Pair<>("sc", Boolean.FALSE),
                    new Pair<>("msg", message));

            // The clock restarts so that the next network's latency is measured from this point.
            mrecAd.loadStartTime = AdUtils.currentTime();

            mrecAd.removeAllViews();

            // fall back to the next network in the list
            int index = mrecAd.networks.indexOf(network);
            // Example: with networks [x, y, z], an error from y gives 2 and loads z, while an
            // error from z gives 3, which equals the size and ends in failure. An unknown name
            // gives -1 + 1 = 0 and reloads x.
            index++;

            if (mrecAd.networks.size() != index) {
                mrecAd.loadNetwork(index, attributes);

            } else if (mrecAd.callback != null) {
                mrecAd.failed = true;
                mrecAd.callback.onAdFailedToLoad();

            }

        }
    }

    @Override
    public void onConfig(String network, JSONObject data) {

        // Only the first config callback before any failure is logged; started then blocks
        // repeats.
        if (!mrecAd.failed && !mrecAd.started && !mrecAd.isLoaded) {
            if (data == null) {
                EventManager.instance.postEventAsync(

                        EventManager.EventType.latency.code,
                        network,
                        "mr",
                        new Pair<>("lt", AdUtils.currentTime() - mrecAd.loadStartTime));
            } else {
                try {
                    data.put("lt", AdUtils.currentTime() - mrecAd.loadStartTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventManager.instance.saveEvent(
                        EventManager.EventType.latency.code,
                        network,
                        "mr",
                        data
                );
            }
            mrecAd.started = true;

        }

        // isLoaded is set unconditionally, which marks the MREC loaded even when the log above was
        // skipped.
        mrecAd.isLoaded = true;

    }

    @Override
    public void onContent(String network) {

    }
}
