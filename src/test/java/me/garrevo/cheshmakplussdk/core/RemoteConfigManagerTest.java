/*
 * Exercises RemoteConfigManager's two jobs. First, it picks an ad unit id from a stored JSON list
 * by the device's carrier and the ad's token, and returns "error:..." texts when no entry fits.
 * Second, it stores each ad network's ids from the server's config, keeping the stored app id or
 * game id while the server still lists it and otherwise taking the listed entry's values. Tests
 * write raw preference keys through the PreferenceStore's preferences, set the carrier name on
 * Robolectric's TelephonyManager shadow, and then call the static methods.
 */
package me.garrevo.cheshmakplussdk.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import me.garrevo.cheshmakplussdk.advertise.GarrevoNativeBannerAd.Token;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteConfigManagerTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferenceStore.instance = null;
        // Clearing instance first makes init build a new store for this application; its
        // preferences are used to write the keys that the selection and store methods read.
        prefs = PreferenceStore.init(app).preferences;
    }

    /**
     * selectUnitId maps this operator name to a cr value. As the tests show, "MTN Irancell"
     * matches "ir", "IR-TCI" matches "mci", and "Vodafone" matches neither.
     */
    private void carrier(String name) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName(name);
    }

    /**
     * Single quotes keep the JSON readable inside Java strings; they become double quotes before
     * the list is stored under the key that native unit selection reads.
     */
    private void nativeUnits(String json) {
        prefs.edit().putString("GOOGLE_ADS_NATIVE_UNIT_ID", json.replace('\'', '"')).commit();
    }

    /** The unit choice: the entry for the device's carrier and the ad's token. */
    @Test
    public void nativeUnitFollowsCarrierAndToken() {
        nativeUnits("[{'id':'mci-b','name':'b','cr':'mci'},{'id':'ir-b','name':'b','cr':'ir'}]");
        carrier("MTN Irancell");
        // Both entries have name b, so the carrier alone separates them: Irancell gives cr "ir",
        // which gives "ir-b".
        assertEquals("ir-b", RemoteConfigManager.selectUnitId(app, Token.B));

        nativeUnits("[{'id':'mci-a','name':'a','cr':'mci'},{'id':'mci-b','name':'b','cr':'mci'}]");
        carrier("IR-TCI");
        // Both entries are "mci", so the token decides: B matches name "b", which gives "mci-b".
        assertEquals("mci-b", RemoteConfigManager.selectUnitId(app, Token.B));

        // No token: the carrier alone decides; a cr of "all" serves every carrier.
        nativeUnits("[{'id':'ir','cr':'ir'},{'id':'any','cr':'all'}]");
        carrier("Vodafone");
        assertEquals("any", RemoteConfigManager.selectUnitId(app, null));
    }

    /** An entry is drawn only when it matches the carrier (and the token) itself. */
    @Test
    public void entriesAfterAMatchAreDrawnOnlyWhenTheyMatchToo() {
        carrier("MTN Irancell");
        nativeUnits("[{'id':'int-ir','cr':'ir'},{'id':'int-mci','cr':'mci'}]");
        // Only int-ir matches the Irancell carrier, so across 40 calls the "mci" entry listed
        // after it is never returned.
        assertEquals(Collections.singleton("int-ir"), draws(null));
        nativeUnits("[{'id':'mci-b','name':'b','cr':'mci'},{'id':'ir-a','name':'a','cr':'ir'},"
                + "{'id':'ir-b','name':'b','cr':'ir'},{'id':'mci-b2','name':'b','cr':'mci'}]");
        // Of four entries only ir-b fits both tests. mci-b and mci-b2 have the right name but the
        // wrong carrier, and ir-a has the right carrier but the wrong name.
        assertEquals(Collections.singleton("ir-b"), draws(Token.B));
    }

    /**
     * Repeats the selection 40 times and keeps the distinct ids, so an assert on the set covers
     * every id the repeated calls returned.
     */
    private Set<String> draws(Token token) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 40; i++) ids.add(RemoteConfigManager.selectUnitId(app, token));
        return ids;
    }

    @Test
    public void selectionFailuresAreReportedAsErrorTexts() {
        carrier("MTN Irancell");
        nativeUnits("[]");
        // An empty list gives the "unit id 0" error rather than a carrier or token error.
        assertEquals("error:unit id 0", RemoteConfigManager.selectUnitId(app, Token.A));
        nativeUnits("[{'id':'mci-a','name':'a','cr':'mci'}]");
        // One entry, but its cr is "mci" while the device is on Irancell, so the carrier check
        // fails.
        assertEquals("error:carrier not available", RemoteConfigManager.selectUnitId(app, Token.A));
        nativeUnits("[{'id':'ir-b','name':'b','cr':'ir'}]");
        // The carrier matches, but the entry's name is "b" and the token is A, so the token check
        // fails and names the token in the error.
        assertEquals("error:tkn err: A", RemoteConfigManager.selectUnitId(app, Token.A));
        nativeUnits("");
        // An empty stored string gives an empty id, not an error text.
        assertEquals("", RemoteConfigManager.selectUnitId(app, Token.A));

        // Without a token a single entry is always used; of several, one must match the carrier.
        assertEquals("mci", RemoteConfigManager.selectUnitIdFromJson("[{\"id\":\"mci\",\"cr\":\"mci\"}]", app));
        // Two "mci" entries and no "ir" entry: with more than one entry the carrier must match, so
        // this fails.
        assertEquals("error:carrier not available", RemoteConfigManager.selectUnitIdFromJson(
                "[{\"id\":\"m1\",\"cr\":\"mci\"},{\"id\":\"m2\",\"cr\":\"mci\"}]", app));
    }

    /** Each network keeps its stored ids while the server still lists them, else takes an entry's. */
    @Test
    public void storedNetworkConfigIsKeptOnAMatchAndReplacedOtherwise() throws Exception {
        // The first store has no earlier app id, so it takes app1 and that entry's banner and
        // native lists.
        RemoteConfigManager.storeGoogleAdsConfig(json("[{'a':'app1','b':[{'id':'b1'}],'nb':[{'id':'n1'}]}]"));
        assertEquals("app1", PreferenceStore.instance.getGoogleAdsAppId());
        assertEquals("n1", new JSONArray(PreferenceStore.instance.getGoogleAdsNativeUnitId()).getJSONObject(0).getString("id"));
        // app1 is still listed, though second. The stored app id is kept, and the banner stays b1
        // rather than b3 from the listed app1 entry.
        RemoteConfigManager.storeGoogleAdsConfig(json("[{'a':'app2','b':[{'id':'b2'}]},{'a':'app1','b':[{'id':'b3'}]}]"));
        assertEquals("app1", PreferenceStore.instance.getGoogleAdsAppId());
        assertEquals("[{\"id\":\"b1\"}]", prefs.getString("GOOGLE_ADS_BANNER_UNIT_ID", null));
        // An empty array changes nothing stored.
        RemoteConfigManager.storeGoogleAdsConfig(new JSONArray());
        assertEquals("app1", PreferenceStore.instance.getGoogleAdsAppId());

        prefs.edit().putString("CHARTBOOST_ADS_APP_ID", "old").putString("CHARTBOOST_ADS_APP_SIGNATURE", "oldS").commit();
        // The stored app id "old" is not listed, so both the id and the signature are taken from
        // the entry.
        RemoteConfigManager.storeChartboostConfig(json("[{'appId':'new','appS':'newS'}]"));
        assertEquals("new", PreferenceStore.instance.getChartboostAppId());
        assertEquals("newS", PreferenceStore.instance.getChartboostAdsAppSignature());
        // "new" is still listed, so the stored signature newS is kept and the entry's "other" is
        // ignored.
        RemoteConfigManager.storeChartboostConfig(json("[{'appId':'new','appS':'other'}]"));
        assertEquals("newS", PreferenceStore.instance.getChartboostAdsAppSignature());

        RemoteConfigManager.storeIronSourceConfig(json("[{'appKey':'k1'}]"));
        assertEquals("k1", PreferenceStore.instance.getIronSourceAppKey());

        // Unity's banner and interstitial ids come from the pid field inside the bn and in objects
        // of the entry.
        RemoteConfigManager.storeUnityAdsConfig(json("[{'gId':'g1','bn':{'pid':'bn1'},'in':{'pid':'in1'}}]"));
        assertEquals("g1", PreferenceStore.instance.getUnityGameId());
        assertEquals("bn1", RemoteConfigManager.getUnityBannerId());
        assertEquals("in1", RemoteConfigManager.getUnityInterstitialId());
        // Game id g1 is unchanged, so the stored banner id bn1 survives even though this entry
        // lists bn2.
        RemoteConfigManager.storeUnityAdsConfig(json("[{'gId':'g1','bn':{'pid':'bn2'}}]"));
        assertEquals("bn1", RemoteConfigManager.getUnityBannerId());
    }

    /** Applying a config keeps each network's stored ids while it still lists them; a new id takes only its entry's. */
    @Test
    public void appliedConfigKeepsTheNetworkIdsItStillLists() {
        // The stored Google app id and Unity game id appear second in PLUS_CONFIG's acs arrays. A
        // match anywhere in the list is enough to keep them.
        prefs.edit().putString("GOOGLE_ADS_APPLICATION_ID", "app1").putString("GOOGLE_ADS_BANNER_UNIT_ID", "[{\"id\":\"b1\"}]")
                .putString("UNITY_ADS_GAME_ID", "g1").putString("UNITY_ADS_BANNER_ID", "bn1").putString("PLUS_CONFIG",
                        "{'networks':{'gads':{'acs':[{'a':'app2'},{'a':'app1'}]},'un':{'acs':[{'gId':'g2'},{'gId':'g1'}]}}}".replace('\'', '"'))
                .commit();
        // applyRemoteConfig reads the stored PLUS_CONFIG and applies each network's acs list
        // through the same keep-or-replace rule.
        RemoteConfigManager.applyRemoteConfig();
        assertEquals("app1", PreferenceStore.instance.getGoogleAdsAppId());
        assertEquals("[{\"id\":\"b1\"}]", prefs.getString("GOOGLE_ADS_BANNER_UNIT_ID", null));
        assertEquals("g1", PreferenceStore.instance.getUnityGameId());
        assertEquals("bn1", RemoteConfigManager.getUnityBannerId());

        // g3 differs from the stored g1, so the game id is replaced. Its entry has no bn object,
        // so the banner id becomes empty rather than staying bn1.
        prefs.edit().putString("PLUS_CONFIG", "{\"networks\":{\"un\":{\"acs\":[{\"gId\":\"g3\"}]}}}").commit();
        RemoteConfigManager.applyRemoteConfig();
        assertEquals("g3", PreferenceStore.instance.getUnityGameId());
        assertEquals("", RemoteConfigManager.getUnityBannerId());
    }

    /**
     * Turns single quotes into double quotes so the test JSON can be written without escapes.
     */
    private static JSONArray json(String text) throws Exception {
        return new JSONArray(text.replace('\'', '"'));
    }
}
