/*
 * Looks up the IronSource advertiser id on a worker thread, then on the main thread sets it as the
 * IronSource user id and initializes IronSource for one ad unit with the loader's appKey. Because
 * init sits in onPostExecute, it always runs after setUserId.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;

public final class AdvertiserIdTask extends AsyncTask<Object, Object, Object> {


    public IronSourceAdLoader initializer;
    public Activity activity;
    public IronSource.AD_UNIT adUnit;

    public AdvertiserIdTask(IronSourceAdLoader initializer, Activity activity, IronSource.AD_UNIT adUnit) {

        this.initializer = initializer;
        this.activity = activity;
        this.adUnit = adUnit;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return IronSource.getAdvertiserId(activity.getApplicationContext());
    }

    @Override
    public void onPostExecute(Object result) {
        String advertiserId = (String) result;
        // A null or empty id falls back to the literal "userId", so setUserId always receives a
        // non-empty string.
        String userId = TextUtils.isEmpty(advertiserId) ? "userId" : advertiserId;
        IronSource.setUserId(userId);
        IronSource.init(activity, initializer.appKey, adUnit);
    }


}
