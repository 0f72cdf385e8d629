/*
 * Native banner loading against a config that names one native unit, "a", under a new app id. A
 * constructor given Token.B finds no unit for it and fails at once, inside the constructor. A
 * constructor without a token starts admob and fails when its 2 s timeout passes unfilled. Neither
 * attempt touches the container, which keeps its placeholder as the only child.
 */
package me.garrevo.cheshmakplussdk.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;

import com.lorreno.free.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import sdkserver.SdkServer;

public class GarrevoNativeBannerAdTest extends AdTestSupport {

    private final NativeBannerCallback callback = new NativeBannerCallback() {
        @Override public void onAdLoaded() { calls.add("loaded"); }
        @Override public void onAdFailedToLoad() { calls.add("failed"); }
        @Override public void onAdOpened() { calls.add("opened"); }
        @Override public void onAdClosed() { calls.add("closed"); }
    };

    @Test
    public void nativeBannerFailsAtItsTimeoutOrAtOnceWithoutAUnitForItsToken() throws Exception {
        // Only a unit named "a" is configured, under a new app id, so it replaces the stored units.
        JSONObject config = types("nb", order(2_000, "admob"));
        // The gads entry's first account gets app id "app-2" and a native list holding the
        // server's test native id under the name "a".
        config.getJSONObject("networks").getJSONObject("gads").getJSONArray("acs").getJSONObject(0).put("a", "app-2")
                .put("nb", new JSONArray().put(new JSONObject().put("id", SdkServer.TEST_NATIVE).put("name", "a")));
        configure(config);
        FrameLayout container = new FrameLayout(activity);
        View placeholder = new View(activity);
        container.addView(placeholder);

        // The failure is reported synchronously, before the constructor returns.
        new GarrevoNativeBannerAd(activity, GarrevoNativeBannerAd.Token.B, container, R.layout.ad_unified_ch_small, callback);
        assertEquals(Collections.singletonList("failed"), calls);

        GarrevoNativeBannerAd ad = new GarrevoNativeBannerAd(activity, container, R.layout.ad_unified_ch_small, callback);
        assertEquals("admob", ad.currentNetwork);
        advance(2_000); // AdMob has no ad offline
        assertEquals(Arrays.asList("failed", "failed"), calls);
        // A failed native ad leaves the container as it was, so the placeholder stays its only
        // child.
        assertEquals(1, container.getChildCount());
        assertSame(placeholder, container.getChildAt(0));
    }
}
