/*
 * Turns a server-sent JSON config into stored preferences and reads those preferences back for the
 * ad code. applyRemoteConfig clears the config keys, parses the stored plus config and writes each
 * section. It hands each ad network's account array to a store method, which keeps the current
 * account when the server still lists it and otherwise picks one entry at random. The getters read
 * the same keys with fixed defaults, and several return fixed values in test mode. selectUnitId
 * and selectUnitIdFromJson parse a JSON list of unit ids and pick one at random among the entries
 * that fit the device carrier and, for the first, a requested name. The getters and writes lock
 * PreferenceStore.instance, whose preferences and editor hold all the data.
 */
package me.garrevo.cheshmakplussdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Random;

import me.garrevo.cheshmakplussdk.advertise.GarrevoNativeBannerAd;
import me.garrevo.cheshmakplussdk.advertise.UnityAdsManager;
import me.garrevo.cheshmakplussdk.core.utils.CarrierInfo;

/**
 * Holds no fields; every value it serves or writes lives in the preferences of
 * PreferenceStore.instance.
 */
public final class RemoteConfigManager {

    /**
     * Returns the address from the config's "lg.u" field, or the built-in default when the last
     * apply found none, because applyRemoteConfig removes the key before writing. Reading under
     * the store's lock keeps it from interleaving with editor writes made under the same lock.
     */
    public static String getPlusLogServerAddress() {
        String stringData;
        PreferenceStore store = PreferenceStore.instance;
        synchronized (store) {
            stringData = store.preferences.getString("PLUS_LOG_SERVER_ADDRESS", "https://log.sdk.example/v1/log");
        }
        return stringData;
    }

    /**
     * Returns the "gdpr.pub" array as JSON text, or "" when the last config had no such field, so
     * a caller must handle "" before parsing it as an array.
     */
    public static String getGdprPublisherId() {
        String stringData;
        PreferenceStore store = PreferenceStore.instance;
        synchronized (store) {
            stringData = store.preferences.getString("GDPR_PUBLISHE_ID", "");
        }
        return stringData;
    }

    /**
     * applyRemoteConfig neither writes nor clears this key, so its value survives config changes;
     * when unset, the default array text with five status codes is returned.
     */
    public static String getGarrevoRetryStatusCodes() {
        String stringData;
        PreferenceStore store = PreferenceStore.instance;
        synchronized (store) {
            stringData = store.preferences.getString("GARREVO_RETRY_STATUS_CODES", "[408, 429, 502, 503, 504]");
        }
        return stringData;
    }

    /**
     * Returns null rather than "" when no hash is stored; nothing in this class writes or clears
     * this key.
     */
    public static String getConfigHash() {
        String stringData;
        PreferenceStore store = PreferenceStore.instance;
        synchronized (store) {
            stringData = store.preferences.getString("CONFIG_HASH", null);
        }
        return stringData;
    }

    /**
     * Picks one native unit id for the given name. A null type skips the name filter and defers to
     * selectUnitIdFromJson with the same stored list. Otherwise each array entry, an object with
     * "id", "name" and "cr", is kept when its carrier code fits the device and its name equals
     * type.name() ignoring case, and one kept id is returned at random. Returns "" for an empty
     * stored string or unparsable JSON, and an "error:" text when nothing fits.
     */
    public static final String selectUnitId(Context con, GarrevoNativeBannerAd.Token type) {
        if (type==null){
            return selectUnitIdFromJson(PreferenceStore.instance.getGoogleAdsNativeUnitId(),con);
        }
        String jsonString = PreferenceStore.instance.getGoogleAdsNativeUnitId();
        String unitId = "";
        ArrayList<String> idList = new ArrayList<>();
        // An empty stored string skips parsing, so the result is "" rather than an "error:" text.
        if (!jsonString.equals("")) {
            try {
                // The flags record that some entry matched, for the error text; an entry is
                // collected only when it matches both the carrier and the name itself.
                boolean anyCarrierMatch = false, anyNameMatch=false;
                JSONArray jsonNativeIdList = new JSONArray(jsonString);
                for (int i = 0; i < jsonNativeIdList.length(); i++) {
                    JSONObject nativeObject = (JSONObject) jsonNativeIdList.get(i);
                    String nativeId = nativeObject.optString("id", "");
                    String name= nativeObject.optString("name", "");
                    // An entry without "cr" defaults to "all" and fits every carrier.
                    String cr = nativeObject.optString("cr", "all");
                    // mapCarrierCode gives "ir" or "mci" for its single-carrier names, the entry's
                    // own cr for its dual-carrier pairs, and "" for any other name. So on a
                    // dual-carrier device every entry fits, and on an unlisted carrier only "all"
                    // entries fit. Example: on a device whose name maps to "mci", of three entries
                    // with cr "ir", "mci" and absent, the last two fit.
                    boolean carrierMatch = "all".equals(cr)|| cr.equals(mapCarrierCode(CarrierInfo.getCarrierName(con),cr));
                    if (carrierMatch)
                    {
                        anyCarrierMatch=true;
                    }
                    // Both sides are lowercased, so "Small" and "SMALL" compare equal; a missing
                    // name is "" and fits only an empty token name.
                    boolean nameMatch = name.toLowerCase().equals(type.name().toLowerCase());
                    if(nameMatch)
                    {
                        anyNameMatch=true;
                    }
                    if (carrierMatch&&nameMatch) {

                        // An id listed in two fitting entries is added twice, so it is twice as
                        // likely to be drawn.
                        idList.add(nativeId);
                    }
                }
                // The error text is chosen in this order: an empty array gives "error:unit id 0",
                // no carrier fit gives "error:carrier not available", no name fit gives "error:tkn
                // err: " plus the name. Plain "error:" remains when some entries fit the carrier
                // and others the name but none both. Example: entries {name "a", cr "all"} and
                // {name "b", cr "ir"} asked for "b" on an "mci" device give "error:".
                if (idList.size() == 0)
                    unitId =  jsonNativeIdList.length() == 0
                            ? "error:unit id 0"
                            : !anyCarrierMatch
                                    ? "error:carrier not available"
                                    : !anyNameMatch ?"error:tkn err: " + type.name()

                            : "error:";
                else{
                    // The list holds at least one id here, so nextInt gets a positive bound and
                    // index 0 is only a fallback. Each call draws afresh, so repeated calls can
                    // return different ids.
                    int randomIndex = 0;
                    try {
                        randomIndex = new Random().nextInt(idList.size());
                    }catch (Throwable ignore){}

                    unitId = idList.get(randomIndex);
                }
            } catch (JSONException e) {
                // A parse failure ends here with unitId still "", the same result as an empty
                // stored string, not an "error:" text.
                e.printStackTrace();


            }
        }
        return unitId;
    }
    /**
     * Works like selectUnitId without the name filter: entries fit on carrier alone, and a
     * one-entry list always yields its id whatever its carrier. Returns "" for an empty input
     * string or bad JSON. An empty array gives "error:unit id 0", and two or more entries with no
     * carrier fit give "error:carrier not available".
     */
    public static String selectUnitIdFromJson(String jsonString, Context con) {
        String unitId = "";
        ArrayList<String> idList = new ArrayList<>();
        if (!jsonString.equals("")) {
            try {
                boolean anyCarrierMatch = false;
                JSONArray jsonNativeIdList = new JSONArray(jsonString);
                for (int i = 0; i < jsonNativeIdList.length(); i++) {
                    JSONObject nativeObject = (JSONObject) jsonNativeIdList.get(i);
                    String nativeId = nativeObject.optString("id", "");
                    String cr = nativeObject.optString("cr", "all");
                    boolean carrierMatch = "all".equals(cr)|| cr.equals(mapCarrierCode(CarrierInfo.getCarrierName(con),cr));
                    if (carrierMatch)
                    {
                        anyCarrierMatch=true;
                    }
                    // An entry that matches the carrier is collected, and so is a lone entry.
                    if (carrierMatch||jsonNativeIdList.length()==1) {
                        // Here too an id named by two fitting entries counts twice in the draw.
                        idList.add(nativeId);
                    }

                }
                // Because of the lone-entry rule, an empty list here means the array had no
                // entries or several entries that all missed the carrier.
                if (idList.size() == 0)
                    unitId = jsonNativeIdList.length() == 0
                            ? "error:unit id 0"
                            : !anyCarrierMatch
                            ?"error:carrier not available":
                            "error:";
                else{
                    // Each kept id is equally likely: with three kept ids each has a one-in-three
                    // chance.
                    int randomIndex = 0;
                    try {
                        randomIndex = new Random().nextInt(idList.size());
                    }catch (Throwable ignore){}

                    unitId = idList.get(randomIndex);
                }
            } catch (JSONException e) {
                e.printStackTrace();


            }
        }
        return unitId;
    }
    /**
     * Keeps the stored app id when any server entry's "appId" equals it, so a device stays on one
     * account across config refreshes. Otherwise, and only when the array is non-empty, one entry
     * is drawn with UnityAdsManager.randomInt. Its "appId" and "appS" then replace the stored id
     * and signature, each becoming "" when absent.
     */
    public static void storeChartboostConfig(JSONArray unitIdList) {
        //parse chartboost app ids returned and update app id if not match to the current one
        boolean match = false;
        for (int i = 0; i < unitIdList.length(); i++) {
            try {
                // A non-object element throws here; the exception is printed and the scan goes on
                // with the next element.
                JSONObject chObject = unitIdList.getJSONObject(i);
                String appIdFromServer = chObject.optString("appId", "");
                if (!appIdFromServer.equals("") && appIdFromServer.equals(PreferenceStore.instance.getChartboostAppId())) {
                    match = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An empty array returns before any write, so the previously stored account stays.
        if (match || unitIdList.length() == 0) return;

        //get next unit id randomly and update the stored unit id
        int index = UnityAdsManager.randomInt(unitIdList.length());
        try {
            JSONObject chArrayObject = unitIdList.getJSONObject(index);

            //update app id
            String appId = chArrayObject.optString("appId", "");
            synchronized (PreferenceStore.instance) {
                PreferenceStore.instance.editor.putString("CHARTBOOST_ADS_APP_ID", appId).commit();
            }

            //update signature
            String appSignature = chArrayObject.optString("appS", "");
            synchronized (PreferenceStore.instance) {
                PreferenceStore.instance.editor.putString("CHARTBOOST_ADS_APP_SIGNATURE", appSignature).commit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same scheme as storeChartboostConfig on the "appKey" field: a stored key still
     * listed by the server is kept; otherwise a random entry's key, or "" when it has none,
     * replaces it.
     */
    public static void storeIronSourceConfig(JSONArray unitIdList) {
        //parse iron source app id returned and update unit id if not match to the current one
        boolean match = false;
        for (int i = 0; i < unitIdList.length(); i++) {
            try {
                JSONObject ironSourceObject = unitIdList.getJSONObject(i);
                String appKeyFromServer = ironSourceObject.optString("appKey", "");
                if (!appKeyFromServer.equals("") && appKeyFromServer.equals(PreferenceStore.instance.getIronSourceAppKey())) {
                    match = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (match || unitIdList.length() == 0) return;

        //get next unit id randomly and update the stored unit id
        int index = UnityAdsManager.randomInt(unitIdList.length());
        try {
            JSONObject ironSourceArrayObject = unitIdList.getJSONObject(index);

            //update app key
            String appKey = ironSourceArrayObject.optString("appKey", "");
            synchronized (PreferenceStore.instance) {
                PreferenceStore.instance.editor.putString("IRON_SOURCE_APP_KEY", appKey).commit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns milliseconds: applyRemoteConfig stores the "fqc.p" seconds times 1000, so p 30 reads
     * back as 30000. Returns 0 when no capping was configured.
     */
    public static long getInterstitialFrequencyCapping() {
        long longData;
        PreferenceStore store = PreferenceStore.instance;
        synchronized (store) {
            longData = store.preferences.getLong("INTERSTITIAL_FREQUENCY_CAPPING", 0L);
        }
        return longData;
    }

    /**
     * Matches on "gId" against the stored game id. On a change, the three placement keys are
     * removed, and only the placements present in the chosen entry ("bn", "in", "rw", each an
     * object with "pid") are written again. An entry with only "bn", for example, leaves the
     * interstitial and rewarded keys unset.
     */
    public static void storeUnityAdsConfig(JSONArray unitIdList) {
        //parse unity ad ids returned and update unit ids if not match to the current ones
        boolean match = false;
        for (int i = 0; i < unitIdList.length(); i++) {
            try {
                JSONObject unityObject = unitIdList.getJSONObject(i);
                String unityGameIdFromServer = unityObject.optString("gId", "");
                if (!unityGameIdFromServer.equals("") && unityGameIdFromServer.equals(PreferenceStore.instance.getUnityGameId())) {
                    match = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (match || unitIdList.length() == 0) return;
        // A new game id takes only the chosen entry's placements.
        synchronized (PreferenceStore.instance) {
            // Clearing comes before the draw, so the placements are gone even if the chosen entry
            // then fails to parse and the game id stays unchanged.
            PreferenceStore.instance.editor.remove("UNITY_ADS_BANNER_ID").remove("UNITY_ADS_REWARDED_ID")
                    .remove("UNITY_ADS_INTERSTITIAL_ID").commit();
        }

        //get next unit id randomly and update the stored unit id
        int index = UnityAdsManager.randomInt(unitIdList.length());
        // If "in" or "rw" is present but not an object, getJSONObject throws and the remaining
        // placements are skipped. The game id and earlier placements stay committed.
        try {
            JSONObject mArrayObject = unitIdList.getJSONObject(index);

            //get and update unity game id
            String game_id = mArrayObject.optString("gId", "");
            if (game_id != null)
                synchronized (PreferenceStore.instance) {
                    PreferenceStore.instance.editor.putString("UNITY_ADS_GAME_ID", game_id).commit();
                }

            //get and update unity banner id
            if (mArrayObject.has("bn")) {
                String banner_id = mArrayObject.getJSONObject("bn").optString("pid", "");
                if (banner_id != null)
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.instance.editor.putString("UNITY_ADS_BANNER_ID", banner_id).commit();
                    }
            }

            //get and update unity interstitial id
            if (mArrayObject.has("in")) {
                String interstitial_id = mArrayObject.getJSONObject("in").optString("pid", "");
                if (interstitial_id != null)
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.instance.editor.putString("UNITY_ADS_INTERSTITIAL_ID", interstitial_id).commit();
                    }
            }

            //get and update unity rewarded id
            if (mArrayObject.has("rw")) {
                String rewarded_id = mArrayObject.getJSONObject("rw").optString("pid", "");
                if (rewarded_id != null)
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.instance.editor.putString("UNITY_ADS_REWARDED_ID", rewarded_id).commit();
                    }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches on field "a" against the stored app id. On a change, all five unit keys are cleared,
     * and the chosen entry's arrays "b", "in", "rw", "nb" and "mr" are stored as their JSON array
     * text, which a reader must parse again. A field that is missing or not an array leaves its
     * key unset.
     */
    public static void storeGoogleAdsConfig(JSONArray unitIdList) {

        //parse google ad unit ids returned and update unit ids if not match to the current ones
        boolean match = false;
        for (int i = 0; i < unitIdList.length(); i++) {
            try {
                JSONObject gadsArrayObject = unitIdList.getJSONObject(i);
                String appIdFromServer = gadsArrayObject.optString("a", "");
                if (!appIdFromServer.equals("") && appIdFromServer.equals(PreferenceStore.instance.getGoogleAdsAppId())) {
                    match = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (match || unitIdList.length() == 0) return;
        // A new app id takes only the chosen entry's unit ids.
        synchronized (PreferenceStore.instance) {
            // As with the other networks, these removals happen before the draw, so a failing
            // entry still leaves the unit keys empty.
            PreferenceStore.instance.editor.remove("GOOGLE_ADS_BANNER_UNIT_ID").remove("GOOGLE_ADS_MREC_UNIT_ID")
                    .remove("GOOGLE_ADS_INTERSTITIAL_UNIT_ID").remove("GOOGLE_ADS_REWARDED_UNIT_ID")
                    .remove("GOOGLE_ADS_NATIVE_UNIT_ID").commit();
        }

        //get next unit id randomly and update the stored unit id
        int index = UnityAdsManager.randomInt(unitIdList.length());
        try {
            JSONObject mArrayObject = unitIdList.getJSONObject(index);

            //get and update google app id
            String appId = mArrayObject.optString("a", "");
            if (appId != null)
                synchronized (PreferenceStore.instance) {
                    PreferenceStore.instance.editor.putString("GOOGLE_ADS_APPLICATION_ID", appId).commit();
                }

            //get and update google banner unit id
            if (mArrayObject.optJSONArray("b") != null) {
                String bannerUnitId = mArrayObject.optJSONArray("b").toString();
                if (bannerUnitId != null)
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.instance.editor.putString("GOOGLE_ADS_BANNER_UNIT_ID", bannerUnitId).commit();
                    }
            }

            //get and update google interstitial unit id
            if (mArrayObject.optJSONArray("in") != null) {
                String interstitialUnitId = mArrayObject.optJSONArray("in").toString();
                if (interstitialUnitId != null)
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.instance.editor.putString("GOOGLE_ADS_INTERSTITIAL_UNIT_ID", interstitialUnitId).commit();
                    }
            }

            //get and update google rewarded unit id
            if (mArrayObject.optJSONArray("rw") != null) {
                String rewardedUnitId = mArrayObject.optJSONArray("rw").toString();
                if (rewardedUnitId != null)
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.instance.editor.putString("GOOGLE_ADS_REWARDED_UNIT_ID", rewardedUnitId).commit();
                    }
            }

            //get and update google native unit id
            if (mArrayObject.optJSONArray("nb") != null) {
                String nativeUnitId = mArrayObject.optJSONArray("nb").toString();
                if (nativeUnitId != null)
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.instance.editor.putString("GOOGLE_ADS_NATIVE_UNIT_ID", nativeUnitId).commit();
                    }
            }

            //get and update google mrec unit id
            if (mArrayObject.optJSONArray("mr") != null) {
                String mrecUnitId = mArrayObject.optJSONArray("mr").toString();
                if (mrecUnitId != null)
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.instance.editor.putString("GOOGLE_ADS_MREC_UNIT_ID", mrecUnitId).commit();
                    }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns milliseconds with a 5000 default; applyRemoteConfig writes the "dl" seconds times
     * 1000, so dl 3 reads back as 3000.
     */
    public static long getTimeLimitToLoadAds() {
        long longData;
        PreferenceStore store = PreferenceStore.instance;
        synchronized (store) {
            longData = store.preferences.getLong("TIME_LIMIT_TO_LOAD_ADS", 5000L);
        }
        return longData;
    }

    /**
     * In test mode returns the fixed name "banner" without reading storage; otherwise returns the
     * stored placement, or "" when the chosen entry had none.
     */
    public static String getUnityBannerId() {
        String stringData;
        PreferenceStore store = PreferenceStore.instance;
        synchronized (store) {
            stringData = (GarrevoPlus.isTestMode()) ? "banner" : store.preferences.getString("UNITY_ADS_BANNER_ID", "");
        }
        return stringData;
    }

    /**
     * Behaves like the banner getter, with "ints" as the test-mode name.
     */
    public static String getUnityInterstitialId() {
        String stringData;
        PreferenceStore store = PreferenceStore.instance;
        synchronized (store) {
            stringData = (GarrevoPlus.isTestMode()) ? "ints" : store.preferences.getString("UNITY_ADS_INTERSTITIAL_ID", "");
        }
        return stringData;
    }

    /**
     * Outside test mode, an unset key yields "[]", an empty order; the key holds the
     * "types.rw.order" array text.
     */
    public static String getRewardedShowOrder() {
        String stringData;
        PreferenceStore store = PreferenceStore.instance;
        synchronized (store) {
            // In test mode, the order is a single-entry list naming GarrevoPlus.adNetworkCode,
            // whatever config is stored.
            stringData = (GarrevoPlus.isTestMode()) ? "[" +
                    "              {" +
                    "                \"name\": \"" + GarrevoPlus.adNetworkCode + "\"" +
                    "              }" +
                    "            ]" : store.preferences.getString("REWARDED_SHOW_ORDER", "[]");
        }
        return stringData;
    }

    /**
     * Mirrors getRewardedShowOrder for the "types.bn.order" array. The test-mode text is built by
     * concatenation on each call, so it follows the current GarrevoPlus.adNetworkCode.
     */
    public static String getBannerShowOrder() {
        String stringData;
        PreferenceStore store = PreferenceStore.instance;
        synchronized (store) {
            stringData = (GarrevoPlus.isTestMode()) ? "[" +
                    "              {" +
                    "                \"name\": \"" + GarrevoPlus.adNetworkCode + "\"" +
                    "              }" +
                    "            ]" : store.preferences.getString("BANNER_SHOW_ORDER", "[]");
        }
        return stringData;
    }

    /**
     * Mirrors getRewardedShowOrder for the "types.mr.order" array.
     */
    public static String getMrecShowOrder() {
        String stringData;
        PreferenceStore store = PreferenceStore.instance;
        synchronized (store) {
            stringData = (GarrevoPlus.isTestMode()) ? "[" +
                    "              {" +
                    "                \"name\": \"" + GarrevoPlus.adNetworkCode + "\"" +
                    "              }" +
                    "            ]" : store.preferences.getString("MREC_SHOW_ORDER", "[]");
        }
        return stringData;
    }

    /**
     * Mirrors getRewardedShowOrder for the "types.in.order" array.
     */
    public static String getInterstitialShowOrder() {
        String stringData;
        PreferenceStore store = PreferenceStore.instance;
        synchronized (store) {
            stringData = (GarrevoPlus.isTestMode()) ? "[" +
                    "              {" +
                    "                \"name\": \"" + GarrevoPlus.adNetworkCode + "\"" +
                    "              }" +
                    "            ]" : store.preferences.getString("INTERSTITIAL_SHOW_ORDER", "[]");
        }
        return stringData;
    }

    /**
     * Mirrors getRewardedShowOrder for the "types.nb.order" array.
     */
    public static String getNativeShowOrder() {
        String stringData;
        PreferenceStore store = PreferenceStore.instance;
        synchronized (store) {
            stringData = (GarrevoPlus.isTestMode()) ? "[" +
                    "              {" +
                    "                \"name\": \"" + GarrevoPlus.adNetworkCode + "\"" +
                    "              }" +
                    "            ]" : store.preferences.getString("NATIVE_SHOW_ORDER", "[]");
        }
        return stringData;
    }

    /**
     * Rebuilds every remote-config preference from the stored plus-config JSON. All known keys but
     * the ad networks' ids are removed first, so a section missing from the new config falls back
     * to each getter's default instead of keeping an old value. The network ids stay for the match
     * checks of the store functions. The clearing happens even when no config is stored.
     */
    public static final void applyRemoteConfig() {
        // Holding the lock across all removals keeps the locked getters from reading a
        // half-cleared set. Between this block and the writes below, they can still read defaults.
        PreferenceStore store = PreferenceStore.getInstance();
        synchronized (PreferenceStore.instance) {
            store.editor.remove("GARREVO_PLUS_LOG_STATUS").commit();
            store.editor.remove("GARREVO_PLUS_LOG_LEVEL").commit();
            store.editor.remove("PLUS_LOG_SERVER_ADDRESS").commit();

            store.editor.remove("INTERSTITIAL_MXT").commit();
            store.editor.remove("INTERSTITIAL_SHOW_TYPE").commit();
            store.editor.remove("INTERSTITIAL_FREQUENCY_CAPPING").commit();
            store.editor.remove("INTERSTITIAL_FREQUENCY_CAPPING_COUNT").commit();
            store.editor.remove("TIME_LIMIT_TO_LOAD_ADS").commit();
            store.editor.remove("INTERSTITIAL_SHOW_ORDER").commit();

            store.editor.remove("BANNER_MXT").commit();
            store.editor.remove("BANNER_SHOW_TYPE").commit();
            store.editor.remove("BANNER_SHOW_ORDER").commit();

            store.editor.remove("NATIVE_MXT").commit();
            store.editor.remove("NATIVE_SHOW_TYPE").commit();
            store.editor.remove("NATIVE_SHOW_ORDER").commit();

            store.editor.remove("MREC_MXT").commit();
            store.editor.remove("MREC_SHOW_TYPE").commit();
            store.editor.remove("MREC_SHOW_ORDER").commit();

            store.editor.remove("REWARDED_MXT").commit();
            store.editor.remove("REWARDED_SHOW_TYPE").commit();
            store.editor.remove("REWARDED_SHOW_ORDER").commit();

            store.editor.remove("EVENTS_TYPE").commit();
            store.editor.remove("GARREVO_PLUS_DB_ENABLE").commit();
            store.editor.remove("GARREVO_BACKGROUND_CHECK_ENABLE").commit();

            store.editor.remove("GDPR_ENABLE").commit();
            store.editor.remove("GDPR_PRIVACY_ADDRESS").commit();
            store.editor.remove("GDPR_PUBLISHE_ID").commit();

        }
        // Without a stored plus config the method stops after clearing, so every getter returns
        // its default until a config is stored and applied again.
        if (PreferenceStore.getInstance().getPlusConfig() == null) return;
        try {
            // Sections are applied in the order gdpr, db, bgc, lg, networks, types, event. A
            // JSONException in one stops every later section, while earlier writes stay committed.
            JSONObject config = new JSONObject(PreferenceStore.getInstance().getPlusConfig());

            if (config.has("gdpr")) {
                JSONObject gdpr = config.getJSONObject("gdpr");

                if (gdpr.has("a")) {
                    // A present "a" that is neither a boolean nor boolean text falls back to true.
                    boolean gdprEnabled = gdpr.optBoolean("a", true);
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.getInstance().editor.putBoolean("GDPR_ENABLE", gdprEnabled).commit();
                    }
                }
                if (gdpr.has("pub")) {
                    // Stored as array text, which getGdprPublisherId returns.
                    String pub = gdpr.optJSONArray("pub").toString();
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.getInstance().editor.putString("GDPR_PUBLISHE_ID", pub).commit();
                    }
                }
                if (gdpr.has("pa")) {
                    String pa = gdpr.optString("pa", "");
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.getInstance().editor.putString("GDPR_PRIVACY_ADDRESS", pa).commit();
                    }
                }
                // The UtilityRunnable is posted to the main thread 100 ms later whenever a "gdpr"
                // object exists, even one with none of the three fields.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.postDelayed(new UtilityRunnable(), 100);
            }
            if (config.has("db")) {
                // A present "db" that is not a boolean is stored as false, while "bgc" below falls
                // back to true.
                boolean db = config.optBoolean("db", false);
                synchronized (PreferenceStore.instance) {
                    PreferenceStore.getInstance().editor.putBoolean("GARREVO_PLUS_DB_ENABLE", db).commit();
                }
            }
            if (config.has("bgc")) {
                boolean bgc = config.optBoolean("bgc", true);
                synchronized (PreferenceStore.instance) {
                    PreferenceStore.getInstance().editor.putBoolean("GARREVO_BACKGROUND_CHECK_ENABLE", bgc).commit();
                }
            }
            if (config.has("lg")) {
                JSONObject lg = config.getJSONObject("lg");
                if (lg.has("e")) {
                    // getBoolean throws for a non-boolean "e", which ends the whole apply and
                    // skips networks, types and event.
                    boolean logEnabled = lg.getBoolean("e");
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.getInstance().editor.putBoolean("GARREVO_PLUS_LOG_STATUS", logEnabled).commit();
                    }
                }
                if (lg.has("l")) {
                    String logLevel = lg.getString("l");
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.getInstance().editor.putString("GARREVO_PLUS_LOG_LEVEL", logLevel).commit();
                    }
                }
                if (lg.has("u")) {
                    String logServerAddress = lg.getString("u");
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.getInstance().editor.putString("PLUS_LOG_SERVER_ADDRESS", logServerAddress).commit();
                    }
                }

            }
            // Each network's "acs" array goes to its store method, which compares against the ids
            // that the clearing above left in place.
            if (config.has("networks")) {
                JSONObject networks = config.getJSONObject("networks");
                if (networks.has("gads")) {
                    JSONObject gads = networks.getJSONObject("gads");
                    if (gads.has("acs")) {
                        JSONArray unitIdList = gads.getJSONArray("acs");
                        storeGoogleAdsConfig(unitIdList);
                    }
                }
                if (networks.has("un")) {
                    JSONObject un = networks.getJSONObject("un");
                    if (un.has("acs")) {
                        JSONArray unitIdList = un.getJSONArray("acs");
                        storeUnityAdsConfig(unitIdList);
                    }
                }
                if (networks.has("ch")) {
                    JSONObject ch = networks.getJSONObject("ch");
                    if (ch.has("acs")) {
                        JSONArray unitIdList = ch.getJSONArray("acs");
                        storeChartboostConfig(unitIdList);
                    }
                }
                if (networks.has("is")) {
                    JSONObject is = networks.getJSONObject("is");
                    if (is.has("acs")) {
                        JSONArray unitIdList = is.getJSONArray("acs");
                        storeIronSourceConfig(unitIdList);
                    }
                }
            }
            if (config.has("types")) {
                JSONObject types = config.getJSONObject("types");
                if (types.has("in")) {
                    JSONObject in = types.getJSONObject("in");
                    // When "in" exists, "mxt" defaults to 5000 and "type" to "wf". For the other
                    // types below, "mxt" defaults to 2000, or 10000 for "rw", and "type" to "pr".
                    // When a type object is absent, none of its keys are written and they stay
                    // cleared.
                    long mxt = in.optLong("mxt", 5000L);
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.getInstance().editor.putLong("INTERSTITIAL_MXT", mxt).commit();
                    }
                    String showType = in.optString("type", "wf");
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.getInstance().editor.putString("INTERSTITIAL_SHOW_TYPE", showType).commit();
                    }
                    if (in.has("fqc")) {
                        JSONObject fqc = in.getJSONObject("fqc");
                        if (fqc.has("p")) {
                            long cappingPeriod = fqc.getLong("p");
                            synchronized (PreferenceStore.instance) {
                                // Seconds become milliseconds: p 60 is stored as 60000, which
                                // getInterstitialFrequencyCapping returns.
                                PreferenceStore.getInstance().editor.putLong("INTERSTITIAL_FREQUENCY_CAPPING", cappingPeriod * 1_000L).commit();
                            }
                        }
                        if (fqc.has("c")) {
                            int cappingCount = fqc.getInt("c");
                            synchronized (PreferenceStore.instance) {
                                PreferenceStore.getInstance().editor.putInt("INTERSTITIAL_FREQUENCY_CAPPING_COUNT", cappingCount).commit();
                            }
                        }
                    }
                    if (in.has("dl")) {
                        // "dl" is read as an int, then widened and scaled: dl 4 is stored as 4000,
                        // which getTimeLimitToLoadAds returns instead of its 5000 default.
                        long dl = in.getInt("dl");
                        synchronized (PreferenceStore.instance) {
                            PreferenceStore.getInstance().editor.putLong("TIME_LIMIT_TO_LOAD_ADS", dl * 1_000L).commit();
                        }
                    }
                    if (in.has("order")) {
                        // Stored as array text, which getInterstitialShowOrder returns outside
                        // test mode.
                        String order = in.optJSONArray("order").toString();
                        synchronized (PreferenceStore.instance) {
                            PreferenceStore.getInstance().editor.putString("INTERSTITIAL_SHOW_ORDER", order).commit();
                        }
                    }
                }
                if (types.has("bn")) {
                    JSONObject bn = types.getJSONObject("bn");
                    long mxt = bn.optLong("mxt", 2_000);
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.getInstance().editor.putLong("BANNER_MXT", mxt).commit();
                    }
                    String showType = bn.optString("type", "pr");
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.getInstance().editor.putString("BANNER_SHOW_TYPE", showType).commit();
                    }
                    if (bn.has("order")) {
                        String order = bn.optJSONArray("order").toString();
                        synchronized (PreferenceStore.instance) {
                            PreferenceStore.getInstance().editor.putString("BANNER_SHOW_ORDER", order).commit();
                        }
                    }
                }
                if (types.has("rw")) {
                    JSONObject rw = types.getJSONObject("rw");
                    long mxt = rw.optLong("mxt", 10_000);
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.getInstance().editor.putLong("REWARDED_MXT", mxt).commit();
                    }
                    String showType = rw.optString("type", "pr");
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.getInstance().editor.putString("REWARDED_SHOW_TYPE", showType).commit();
                    }
                    if (rw.has("order")) {
                        String order = rw.optJSONArray("order").toString();
                        synchronized (PreferenceStore.instance) {
                            PreferenceStore.getInstance().editor.putString("REWARDED_SHOW_ORDER", order).commit();
                        }
                    }
                }
                if (types.has("mr")) {
                    JSONObject mr = types.getJSONObject("mr");
                    long mxt = mr.optLong("mxt", 2_000);
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.getInstance().editor.putLong("MREC_MXT", mxt).commit();
                    }
                    String showType = mr.optString("type", "pr");
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.getInstance().editor.putString("MREC_SHOW_TYPE", showType).commit();
                    }
                    if (mr.has("order")) {
                        String order = mr.optJSONArray("order").toString();
                        synchronized (PreferenceStore.instance) {
                            PreferenceStore.getInstance().editor.putString("MREC_SHOW_ORDER", order).commit();
                        }
                    }
                }
                if (types.has("nb")) {
                    JSONObject nb = types.getJSONObject("nb");
                    long mxt = nb.optLong("mxt", 2_000);
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.getInstance().editor.putLong("NATIVE_MXT", mxt).commit();
                    }
                    String showType = nb.optString("type", "pr");
                    synchronized (PreferenceStore.instance) {
                        PreferenceStore.getInstance().editor.putString("NATIVE_SHOW_TYPE", showType).commit();
                    }
                    if (nb.has("order")) {
                        String order = nb.optJSONArray("order").toString();
                        synchronized (PreferenceStore.instance) {
                            PreferenceStore.getInstance().editor.putString("NATIVE_SHOW_ORDER", order).commit();
                        }
                    }
                }
            }
            if (config.has("event")) {
                // optString coerces the value to text, so an object or array here is stored as its
                // JSON text.
                String eventsConfig = config.optString("event");
                synchronized (PreferenceStore.instance) {
                    PreferenceStore.getInstance().editor.putString("EVENTS_TYPE", eventsConfig).commit();
                }
            }
        } catch (JSONException e) {
            // Failures are only printed; the caller gets no sign that the config was applied only
            // in part.
            e.printStackTrace();
        }
    }


    /**
     * Because the dual-carrier pairs return the caller's own cr, a caller comparing cr with the
     * result matches every cr on those names. On an unlisted name the result is "", which matches
     * only an entry whose cr is "".
     */
    public static String mapCarrierCode(String carrierName,String cr)
    {
        // maps the device carrier name to a network code; dual-carrier names map to the requested one
        String mappedCode="";
        // carrierName must not be null: a switch on a null String throws NullPointerException.
        switch(carrierName){
            case "MTN Irancell":
            // Two-carrier labels are the names joined by a comma and are compared exactly, so each
            // order of a pair needs its own label.
            case "Irancell"+","+"null":
            case "Irancell"+","+"Irancell":
                mappedCode="ir";
                break;
            case "IR-TCI":
            case "MCI Iran":
            case "IR MCI":
            case "MCI":
                mappedCode="mci";
                break;
            case "Irancell"+","+"IR-MCI":
            case "IR-MCI"+","+"Irancell":
                // Returning cr makes the caller's cr.equals check true for whatever cr the entry
                // names.
                mappedCode=cr;
                break;

        }
        return mappedCode;
    }

}
