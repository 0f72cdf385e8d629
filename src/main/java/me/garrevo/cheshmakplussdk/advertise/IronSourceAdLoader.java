/*
 * Holds the IronSource app key and the shared event listener, and starts IronSource for one ad
 * unit. start validates the integration and launches AdvertiserIdTask, which later reads appKey to
 * call IronSource.init. It then enables network-state tracking and resumes IronSource for the
 * activity.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

import me.garrevo.cheshmakplussdk.core.PreferenceStore;

public final class IronSourceAdLoader {

    public AdEventListener eventListener;
    /**
     * The key is read from PreferenceStore once, when the loader is constructed.
     */
    public String appKey = PreferenceStore.instance.getIronSourceAppKey();
    public long timeoutMillis = 3000;

    public IronSourceAdLoader() {
        ISBannerSize bannerSize = ISBannerSize.BANNER;
    }

    public void start(Activity activity, IronSource.AD_UNIT type) {
        IntegrationHelper.validateIntegration(activity);
        // execute returns without waiting, so IronSource.init happens later in the task's
        // onPostExecute rather than inside start.
        new AdvertiserIdTask(this, activity, type).execute(new Void[0]);
        IronSource.shouldTrackNetworkState(activity.getApplicationContext(), true);
        IronSource.onResume(activity);
    }
}
