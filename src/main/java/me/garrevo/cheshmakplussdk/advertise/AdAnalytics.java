/*
 * Builds one ad-network record at a time in a static map shared by all callers, and answers device
 * questions by key. putEventParam adds values; sendEvent logs the record and empties the map. Both
 * lock the same map, so a put never lands halfway through a clear. Most other methods forward to
 * AdUtils, several under two names each.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

import me.garrevo.cheshmakplussdk.core.GarrevoPlus;
import me.garrevo.cheshmakplussdk.core.utils.CarrierInfo;

/**
 * Collects ad-network records and reads device values. The tree has no server sink for the
 * records, so sendEvent only logs them.
 */
public class AdAnalytics {
    public static AdAnalytics instance;
    /**
     * The record being built. A key put twice keeps only its last value.
     */
    private static final HashMap<String, Object> eventParams = new HashMap<>();

    public AdAnalytics() {
    }

    public static long now() {
        return AdUtils.now();
    }

    public static long currentTime() {
        return AdUtils.now();
    }

    public static boolean isAppInBackground() {
        return AdUtils.isAppInBackground();
    }

    public static boolean isInBackground() {
        return AdUtils.isAppInBackground();
    }

    public static boolean isSdkAvailable() {
        return AdUtils.isGarrevoAvailable();
    }

    public static boolean isAvailable() {
        return AdUtils.isGarrevoAvailable();
    }

    public static double randomValue() {
        return AdUtils.randomValue();
    }

    public static boolean isClassAvailable(String className) {
        return AdUtils.isClassAvailable(className);
    }

    //collect one value of the current ad-network record
    public static void putEventParam(String key, Object value) {
        synchronized (eventParams) {
            eventParams.put(key, value);
        }
    }

    //log the current record and start a new one
    public static void sendEvent() {
        synchronized (eventParams) {
            // HashMap.toString prints the pairs as {key=value, ...} in no fixed order.
            Log.d("AdAnalytics", eventParams.toString());
            eventParams.clear();
        }
    }

    //a device value by key; "" for an unknown key
    public static Object getDeviceInfo(Context context, String key) {
        // Switching on a null key throws NullPointerException. Keys are matched exactly and
        // case-sensitively, so "model" falls to the default.
        switch (key) {
            case "ANDROID_ID":
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            case "DISPLAY_WIDTH_PIXELS":
                // Pixel counts come back boxed as Integer. The density is boxed as Float, so
                // callers must cast each key's value to its own type.
                return context.getResources().getDisplayMetrics().widthPixels;
            case "DISPLAY_HEIGHT_PIXELS":
                return context.getResources().getDisplayMetrics().heightPixels;
            case "DPI":
                return context.getResources().getDisplayMetrics().densityDpi;
            case "DISPLAY_DENSITY":
                return Float.valueOf(context.getResources().getDisplayMetrics().density);
            case "MODEL":
                return Build.MODEL;
            case "BRAND":
                return Build.BRAND;
            case "ANDROID_VERSION":
                return Build.VERSION.RELEASE;
            case "ANDROID":
                // SDK_INT is the numeric API level as an Integer, while ANDROID_VERSION is the
                // release name as a String.
                return Build.VERSION.SDK_INT;
            case "LANGUAGE":
                return Locale.getDefault().getLanguage();
            case "SCREEN_ORIENTATION":
                return context.getResources().getConfiguration().orientation;
            case "NETWORK_CLASS":
                try {
                    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    // No active network, or one not yet connected, gives "none". Any connected
                    // type other than Wi-Fi, such as Ethernet, is reported as "mobile".
                    if (info == null || !info.isConnected()) return "none";
                    return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
                } catch (Exception e) {
                    return "none";
                }
            case "NETWORK_OPERATOR_NAME":
                // Never null; "" when no operator name can be read.
                return CarrierInfo.getCarrierName(context);
            case "PACKAGE_NAME":
                return context.getPackageName();
            case "CHES_SDK_VERSION":
                return UnityAdsManager.getSdkVersion();
            case "CHES_PLUS_SDK_VERSION":
                return GarrevoPlus.getGarrevoPlusVersionNumber();
            default:
                return "";
        }
    }
}
