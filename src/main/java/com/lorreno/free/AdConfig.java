/*
 * Gives typed access to the ad settings kept in the app's default shared preferences: key names,
 * fallback values, and readers that return an ad slot's type and unit id as a two-item list. The
 * key strings match the ones the splash screen's config download writes, so both must change
 * together.
 */
package com.lorreno.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class AdConfig{
    // key for data strings
    public String bannerTypeKey = "ad_type_banner";
    public String bannerIdKey = "ad_type_banner_id";

    public String nativeTypeKey = "ad_type_native";
    public String nativeIdKey = "ad_type_native_id";

    public String interTypeKey = "ad_type_inter";
    public String interIdKey = "ad_type_inter_id";

    public String afterOpenKey = "ad_after_open";
    public String betweenKey = "ad_between";
    public String adIdKey = "ad_id";


    // default values for data strings
    public int afterOpenDefault = 5;
    public int betweenDefault = 5;
    public String emptyDefault = "";

    public SharedPreferences prefs;

    public SharedPreferences.Editor editor;

    public AdConfig(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    /**
     * Index 0 is the ad type and index 1 the stored encrypted unit id; each falls back to the
     * empty string when never stored, so the list always has two items.
     */
    public ArrayList<String> getNativeAdInfo(){
        ArrayList<String> list = new ArrayList<>();
        list.add(prefs.getString(nativeTypeKey, emptyDefault));
        list.add(prefs.getString(nativeIdKey, emptyDefault));
        return list;
    }

    ArrayList<String> getInterAdInfo(){
        ArrayList<String> list = new ArrayList<>();
        list.add(prefs.getString(interTypeKey, emptyDefault));
        list.add(prefs.getString(interIdKey, emptyDefault));
        return list;
    }


}
