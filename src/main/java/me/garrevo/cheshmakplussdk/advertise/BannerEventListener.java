/*
 * Records banner ad events with EventManager under the "bn" tag and steps the banner through its
 * network list when a network fails. A click is posted or saved. An error logs a failed latency
 * and loads the next entry in ad.networks. The first config callback logs a successful latency.
 * The listener shares the GarrevoBannerAd's failed, ready, isLoaded and startTime fields with
 * BannerTimeoutTask, so whichever of them sets failed first decides what the other still does.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.util.AttributeSet;
import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import me.garrevo.cheshmakplussdk.eventlib.EventManager;

public final class BannerEventListener implements AdEventListener {

    public GarrevoBannerAd ad;
    public AttributeSet attributes;

    public BannerEventListener(GarrevoBannerAd ad, AttributeSet attributes) {
        this.ad = ad;
        this.attributes = attributes;
    }

    @Override
    public void onEvent(String network, JSONObject data) {

        if (data == null) {
            EventManager.instance.postEventAsync(
                    EventManager.EventType.Click.code,
                    network,
                    "bn"
            );
        } else {
            EventManager.instance.saveEvent(
                    EventManager.EventType.Click.code,
                    network,
                    "bn",
                    data
            );
        }
    }

    @Override
    public void onError(String network, String message) {
        // After the banner has failed, whether here or through the timeout task, later errors are
        // ignored and nothing is logged twice.
        if (!ad.failed) {
            EventManager.instance.postEventAsync(
                    EventManager.EventType.latency.code,
                    network,
                    "bn",
                    new Pair<>("lt", AdUtils.currentTime() - ad.startTime),
                    new Pair<>("sc", Boolean.FALSE),
                    new Pair<>("msg", message));

            // Resetting startTime makes the next network's latency count from this moment rather
            // than from the first attempt.
            ad.startTime = AdUtils.currentTime();

            ad.removeAllViews();

            // fall back to the next network in the list
            int index = ad.networks.indexOf(network);
            // Example: with networks [a, b], an error from a gives index 1 and loads b, while an
            // error from b gives 2, which equals the size and ends in failure. A name missing from
            // the list gives indexOf -1, so index 0 reloads the first entry.
            index++;

            if (ad.networks.size() != index) {
                ad.loadNetwork(index, attributes);

            } else if (ad.callback != null) {
                ad.failed = true;
                ad.callback.onAdFailedToLoad();
            }
        }
    }

    @Override
    public void onConfig(String network, JSONObject data) {
        // For the "chsh" network the banner view is attached on that banner's activity UI thread
        // on every config callback that arrives before a failure, not only the first.
        if (!ad.failed && ad.networkName.equals("chsh") && ad.chshBanner != null) {
            ad.chshBanner.activity.runOnUiThread(new BannerAttachTask(ad.chshBanner, ad));

        }

        // ready and isLoaded keep the success latency to one log per banner, even if several
        // networks or repeated callbacks report config.
        if (!ad.failed && !ad.ready && !ad.isLoaded) {
            if (data == null) {
                EventManager.instance.postEventAsync(

                        EventManager.EventType.latency.code,
                        network,
                        "bn",
                        new Pair<>("lt", AdUtils.currentTime() - ad.startTime),
                        new Pair<>("sc", Boolean.TRUE));
            } else {
                try {
                    data.put("lt", AdUtils.currentTime() - ad.startTime);
                    data.put("sc", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventManager.instance.saveEvent(
                        EventManager.EventType.latency.code,
                        network,
                        "bn",
                        data
                );
            }
            ad.ready = true;

        }

        // isLoaded is set even when the guard above skipped logging, so a BannerTimeoutTask that
        // runs later finds the banner loaded and does nothing.
        ad.isLoaded = true;

    }

    @Override
    public void onContent(String network) {

    }
}
