/*
 * Starts the SDK. with() must run before anything reads applicationContext or the stores. It saves
 * the app context and version, opens both preference stores, saves the app key, starts counting
 * activities, starts the event manager, and then sends the device parameters to the init URL on a
 * thread pool. The reply reaches INIT. INIT stores the returned config, applies it, and then, on
 * the main thread, wakes ads waiting for a config and starts an event upload. The static activity
 * counters are what AdUtils.isAppInBackground reads.
 */
package me.garrevo.cheshmakplussdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

import me.garrevo.cheshmakplussdk.advertise.DeviceInfoRequest;
import me.garrevo.cheshmakplussdk.advertise.ResultCallback;
import me.garrevo.cheshmakplussdk.core.network.HttpRequestTask;
import me.garrevo.cheshmakplussdk.core.network.NetworkUrls;
import me.garrevo.cheshmakplussdk.eventlib.EventManager;
import me.garrevo.cheshmakplussdk.eventlib.core.task.EventUploadTask;

/**
 * The SDK start: with(Context) sets up both stores, the event manager and the activity counter,
 * then asks the server for the plus config.
 */
public final class GarrevoPlus {
    /**
     * The application context rather than the caller's, so keeping it in a static field does not
     * hold an activity.
     */
    public static Context applicationContext;
    /**
     * The host app's versionCode, or 0 when its own package info cannot be found.
     */
    public static int appVersion;
    /**
     * The one network the test-mode show orders name.
     */
    public static String adNetworkCode = "admob";
    public static boolean testMode = false;
    /**
     * Kept by the lifecycle callbacks registered in with(): started minus stopped activities, and
     * whether any activity has stopped yet.
     */
    public static int startedActivities;
    /**
     * Once true it stays true. Together with startedActivities at 0 it means every started
     * activity has since stopped.
     */
    public static boolean activityStopped;

    /**
     * Held strongly here because DeviceInfoRequest keeps only a weak reference. Called for every
     * reply, 200 or not.
     */
    public static final ResultCallback INIT = new ResultCallback() {
        @Override
        public void onSuccess(String payload) {
            try {
                // A reply that is not JSON throws JSONException, which ends in onError and is only
                // logged.
                JSONObject reply = new JSONObject(payload);
                JSONObject config = reply.optJSONObject("config");
                // A reply without a config object changes nothing: no keys are stored, no refresh
                // runs and no upload starts.
                if (config == null) return;
                PreferenceStore store = PreferenceStore.instance;
                synchronized (store) {
                    // All four keys go out in one commit under the store's lock. A reply without
                    // "ci" passes null, and putString with null removes any stored hash.
                    store.editor.putString("PLUS_CONFIG", config.toString())
                            .putString("CONFIG_HASH", reply.optString("ci", null))
                            .putBoolean("IS_INITIATE", true)
                            .putLong("GARREVO_CONFIGURATION_LAST_UPDATE_TIME_STAMP", System.currentTimeMillis())
                            .commit();
                }
                RemoteConfigManager.applyRemoteConfig();
                // The refresh and the upload are posted to the main thread, where RefreshAds calls
                // its listeners and where AsyncTask.execute has to be called.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        RefreshAds.refresh();
                        new EventUploadTask(applicationContext).execute();
                    }
                });
            } catch (Exception e) {
                // Any failure here, including one in applying the config, is logged through
                // onError.
                onError(e);
            }
        }

        @Override
        public void onError(Exception error) {
            Log.w("GarrevoPlus", "init failed: " + error);
        }
    };

    public static boolean isTestMode() {
        return testMode;
    }

    public static int getGarrevoPlusVersionNumber() {
        // A fixed number, reported by AdAnalytics under CHES_PLUS_SDK_VERSION.
        return 29;
    }

    public static void with(Context context) {
        applicationContext = context.getApplicationContext();
        try {
            appVersion = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = 0;
        }

        // Must come before INIT can run, since INIT and every accessor lock on
        // PreferenceStore.instance.
        PreferenceStore store = PreferenceStore.init(applicationContext);
        // ConfigStore and NetworkSettings lock on eventlib's store before EventManager.init runs.
        if (me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore.instance == null)
            me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore.instance =
                    new me.garrevo.cheshmakplussdk.eventlib.core.common.PreferenceStore(applicationContext);

        // Never null, since it becomes a request header.
        String appKey = "";
        try {
            Bundle metaData = applicationContext.getPackageManager()
                    .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // With no meta-data or no APP_KEY entry the key stays "", and the value is stored as
            // text whatever its declared type.
            if (metaData != null && metaData.get("me.garrevo.cheshmakplussdk.APP_KEY") != null)
                appKey = String.valueOf(metaData.get("me.garrevo.cheshmakplussdk.APP_KEY"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        synchronized (store) {
            store.editor.putString("APPKEY_PREFERENCE", appKey).commit();
        }

        ((Application) applicationContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Runs on the main thread for each started activity.
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Example: one activity started and then stopped goes 1 to 0 with activityStopped
                // true, which counts as background. When moving between two activities the next
                // one starts before the last one stops, so the count goes 1, 2, 1 and never
                // reaches 0.
                startedActivities--;
                activityStopped = true;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // null when storage is short; the listeners then record through the bare singleton.
        if (EventManager.init(applicationContext, appKey) == null)
            EventManager.instance = EventManager.singleton;

        JSONObject body = new JSONObject();
        try {
            // If filling fails, the partly filled body is still sent.
            DeviceInfoRequest.fillDeviceParams(applicationContext, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // executeOnExecutor on the thread pool, so the request does not queue behind serial
        // AsyncTasks.
        new HttpRequestTask(null, body.toString(), NetworkUrls.initUrl, null, 0,
                new DeviceInfoRequest(null, new WeakReference<>(INIT)), "init")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
