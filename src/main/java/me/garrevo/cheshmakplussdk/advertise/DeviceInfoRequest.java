/*
 * Writes device, app and SDK details as string fields into a JSON object for ad requests;
 * GarrevoBannerWebView uses it to build its banner request body. The class also implements
 * ResponseCallback and keeps only the WeakReference passed to its constructor, so it does not keep
 * that referent alive. The BannerDataLoader argument is not stored.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.content.Context;

import java.lang.ref.WeakReference;

import me.garrevo.cheshmakplussdk.core.GarrevoPlus;
import me.garrevo.cheshmakplussdk.core.PreferenceStore;
import me.garrevo.cheshmakplussdk.core.network.ResponseCallback;

public class DeviceInfoRequest implements ResponseCallback {

    /**
     * Raw WeakReference, so callers must cast whatever get() returns, and they must expect null
     * once the referent has been collected.
     */
    public WeakReference listenerRef;

    public DeviceInfoRequest(BannerDataLoader loader, WeakReference reference) {
        listenerRef = reference;
    }

    /**
     * Takes a JSON object and attaches the device data to it.
     */
    public static void fillDeviceParams(Context context, org.json.JSONObject dParameters) throws org.json.JSONException {
        // Prefixing each value with "" turns a null from getDeviceInfo into the string "null", so
        // the key is still written; org.json put with a null value removes the key instead.
        dParameters.put("deviceId", "" + AdAnalytics.getDeviceInfo(context, "ANDROID_ID"));
        dParameters.put("deviceScreenWidth", "" + AdAnalytics.getDeviceInfo(context, "DISPLAY_WIDTH_PIXELS"));
        dParameters.put("deviceScreenHeight", "" + AdAnalytics.getDeviceInfo(context, "DISPLAY_HEIGHT_PIXELS"));
        dParameters.put("deviceDpi", "" + AdAnalytics.getDeviceInfo(context, "DPI"));
        dParameters.put("deviceModel", "" + AdAnalytics.getDeviceInfo(context, "MODEL"));
        dParameters.put("deviceAndroidSDKVersion", "" + AdAnalytics.getDeviceInfo(context, "ANDROID_VERSION"));
        dParameters.put("deviceAndroidAPILevel", "" + AdAnalytics.getDeviceInfo(context, "ANDROID"));
        dParameters.put("deviceLang", "" + AdAnalytics.getDeviceInfo(context, "LANGUAGE"));
        dParameters.put("deviceOrientation", "" + AdAnalytics.getDeviceInfo(context, "SCREEN_ORIENTATION"));
        dParameters.put("deviceNetwork", "" + AdAnalytics.getDeviceInfo(context, "NETWORK_CLASS"));
        dParameters.put("devicePackage", "" + AdAnalytics.getDeviceInfo(context, "PACKAGE_NAME"));
        dParameters.put("deviceDisplayDensity", "" + AdAnalytics.getDeviceInfo(context, "DISPLAY_DENSITY"));
        dParameters.put("deviceBrand", "" + AdAnalytics.getDeviceInfo(context, "BRAND"));
        dParameters.put("deviceOperator", "" + AdAnalytics.getDeviceInfo(context, "NETWORK_OPERATOR_NAME"));

        // This is the one value without the "" prefix, so a null app key leaves "appKey" out.
        // PreferenceStore.instance must already be initialized.
        dParameters.put("appKey", PreferenceStore.instance.getAppKey());
        dParameters.put("sdkVersionNumber", "" + AdAnalytics.getDeviceInfo(context, "CHES_SDK_VERSION"));
        dParameters.put("plusVersionNumber", "" + AdAnalytics.getDeviceInfo(context, "CHES_PLUS_SDK_VERSION"));
        // Stored as the string "true" or "false", matching the other string-valued fields.
        dParameters.put("testMode", Boolean.toString(GarrevoPlus.isTestMode()));
        dParameters.put("packageName", "" + context.getPackageName());
    }
}
