/*
 * Lazily created singleton that posts a JSON request for banner data on the shared AsyncTask
 * thread pool. Each request carries a "time" header with the current millis, and its result is
 * handled by a DeviceInfoRequest that gets this loader. The caller's ResultCallback is held only
 * through a WeakReference, so a callback that nothing else references can be collected before the
 * response arrives.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import me.garrevo.cheshmakplussdk.core.network.HttpRequestTask;

public class BannerDataLoader {
    public static BannerDataLoader instance;

    public final void requestBannerData(String requestBody, ResultCallback callback, String url) {
        WeakReference resultCallBack = new WeakReference<ResultCallback>(callback);
        HashMap<String, String> header = new HashMap<>();
        header.put("time", String.valueOf(System.currentTimeMillis()));
        header.put("Content-Type", "application/json");
        AsyncTask<Void, Void, Void> loader = new HttpRequestTask(null,requestBody, url, header, 0, new DeviceInfoRequest(this, resultCallBack),"getBannerData");
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static BannerDataLoader getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (BannerDataLoader.class) {
                if (instance == null) {
                    instance = new BannerDataLoader();
                }
            }
        }
        return instance;
    }
}
