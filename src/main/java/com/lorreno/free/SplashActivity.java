/*
 * Splash screen that animates its logo and text while a background task downloads an ad
 * configuration JSON, stores it in default shared preferences, and then starts loading an
 * interstitial from the configured network. After a fixed delay it shows whichever interstitial
 * has loaded, or else goes straight to MainActivity. The listener classes write into this
 * activity's public flags and call its static helper to move on once an ad is closed.
 */
package com.lorreno.free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.eyalbira.loadingdots.LoadingDots;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import me.garrevo.cheshmakplussdk.advertise.GarrevoInterstitialAd;

public class SplashActivity extends AppCompatActivity {
    public com.google.android.gms.ads.InterstitialAd admobAd;
    public GarrevoInterstitialAd garrevoAd;
    public Animation fromBottomAnim;
    public Animation fromTopAnim;
    public boolean adLoaded;
    public boolean adFailed;
    public TextView splashText;
    public ImageView splashImage;
    public LoadingDots splashDots;

    /**
     * Static so the ad callbacks can call it with the activity they hold; finish() removes the
     * splash so Back does not return to it.
     */
    public static void openMainActivity(SplashActivity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(intent);
        activity.finish();

    }

    public static void loadInterstitialAd(SplashActivity activity) {
        AdConfig adConfig = new AdConfig(activity);

        // An ad is tried only when the open count is a multiple of ad_after_open (default 5): with
        // 5, counts 0, 5 and 10 go on and 3 returns.
        int openCount = PreferenceManager.getDefaultSharedPreferences(activity).getInt("open", 0);
        if (openCount % adConfig.prefs.getInt(adConfig.afterOpenKey, adConfig.afterOpenDefault) != 0) {
            if (openCount != 0 || adConfig.getInterAdInfo().equals(adConfig.emptyDefault)){
                return;
            }

        }
        Log.i("testad", "inter");
        Log.i("testad", adConfig.getInterAdInfo().get(0));
        // An unknown or empty type, as before any config was stored, matches no case and creates
        // no ad, so the timer falls through to MainActivity.
        switch (adConfig.getInterAdInfo().get(0)) {
            case "admob":
                activity.admobAd = new com.google.android.gms.ads.InterstitialAd(activity);

                String interstitialId = "";
                try {

                    // The stored id is ciphertext; decrypt itself maps failures to the empty
                    // string, which then becomes the unit id.
                    interstitialId = BlowfishDecoder.decrypt(adConfig.getInterAdInfo().get(1));
                    Log.i("testad", interstitialId);
                } catch (Exception e) {
                    Log.i("testad", e.toString());
                }


                activity.admobAd.setAdUnitId(interstitialId);
                activity.admobAd.loadAd(new AdRequest.Builder().build());
                // The listener records the load result and opens MainActivity when the ad is
                // closed.
                activity.admobAd.setAdListener(new SplashAdListener(activity));
                break;
            case "garrevo":
                activity.garrevoAd = new GarrevoInterstitialAd(activity, new SplashInterstitialCallback(activity));
                break;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashText = findViewById(R.id.splashText);
        splashImage = findViewById(R.id.splashImage);
        splashDots = findViewById(R.id.splashDots);

        fromBottomAnim = AnimationUtils.loadAnimation(this, R.anim.from_bottom);
        fromTopAnim = AnimationUtils.loadAnimation(this, R.anim.from_top);

        splashText.setAnimation(fromBottomAnim);
        splashImage.setAnimation(fromTopAnim);
        splashDots.setAnimation(fromBottomAnim);

        // The task runs alongside the timer below; if it or the ad load finishes after the delay,
        // no ad is ready and the user goes straight on.
        new ConfigFetchTask().execute();
        PreferenceManager.getDefaultSharedPreferences(this).edit();
        int openCount = PreferenceManager.getDefaultSharedPreferences(this).getInt("open", 0);
        Log.i("testad", openCount + "");


        // This method will be executed once the timer is over
        new Handler().postDelayed(new Runnable() {
                                      @Override
                                      public void run() {

                                          // Checked before the AdMob ad, though only one of the
                                          // two is created per load since loadInterstitialAd picks
                                          // a single case.
                                          if (garrevoAd!=null &&garrevoAd.isLoaded()) {
                                              garrevoAd.show();
                                          } else if (admobAd!=null && admobAd.isLoaded()) {

                                              admobAd.show();
                                          } else {
                                              openMainActivity(SplashActivity.this);
                                          }
                                      }
                                  }

                ,openCount==0?9000:4000);
    }

    /**
     * Inner class so it can call finish(), getPackageName() and the preferences of the enclosing
     * activity; its return value is ignored by onPostExecute.
     */
    public class ConfigFetchTask extends AsyncTask<Void, Void, String> {

        @Override
        public String doInBackground(Void... voids) {


            String myPackage;
            try{
               // A mismatch with the running package name finishes the activity; since decrypt
               // returns "" on error, a decryption failure also finishes it.
               myPackage = BlowfishDecoder.decrypt("UjsbV6nksEd8oh9fVHE/yYlB5izWV+tI");
                if (!getPackageName().equals(myPackage)){
                    finish();
                }
            }catch (Exception e){

            }
            String url;
            try {
                // The endpoint is kept Base64-encoded and read as UTF-8 at run time.
                url = new String(Base64.decode("aHR0cDovL2ZhcmFhbmRyb2lkLmNvbS9ieXRlL2FkX2NvbmZpZy5qc29u", Base64.DEFAULT), "UTF-8");
            } catch (Exception e) {
                url = "";
            }
            Gson gson = new Gson();
            String result = "";
            try {
                com.goebl.david.Webb client = com.goebl.david.Webb.create();
                // A network error returns early, leaving any previously stored config in place.
                result = client.get(url).asString().getBody();
                Log.i("test",result);
            } catch (Exception e) {
                return null;
            }

            try {
                // Every field is required: a missing key makes get return null and the next call
                // throw, so one absent field discards the whole update before anything is written.
                JsonObject jsonObject = gson.fromJson(result, JsonObject.class);
                String adId = jsonObject.get("app_id").getAsString();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
                SharedPreferences.Editor editor = prefs.edit();
                String adTypeBanner = jsonObject.get("banner").getAsJsonObject().get("adType").getAsString();
                String adTypeBannerAdmobId = jsonObject.get("banner").getAsJsonObject().get("admob_id").getAsString();
                String adTypeInter = jsonObject.get("inter").getAsJsonObject().get("adType").getAsString();
                String adTypeInterAdmobId = jsonObject.get("inter").getAsJsonObject().get("admob_id").getAsString();
                String adTypeNative = jsonObject.get("native").getAsJsonObject().get("adType").getAsString();
                String adTypeNativeAdmobId = jsonObject.get("native").getAsJsonObject().get("admob_id").getAsString();
                int afterOpen = jsonObject.get("ad_after_open").getAsInt();
                int between = jsonObject.get("ad_between").getAsInt();

                // These literal keys must equal the AdConfig key fields, through which
                // loadInterstitialAd reads them back.
                editor.putString("ad_type_banner", adTypeBanner);
                editor.putString("ad_type_banner_id", adTypeBannerAdmobId);
                editor.putString("ad_type_inter", adTypeInter);
                editor.putString("ad_type_inter_id", adTypeInterAdmobId);
                editor.putString("ad_type_native", adTypeNative);
                editor.putString("ad_type_native_id", adTypeNativeAdmobId);
                editor.putInt("ad_after_open", afterOpen);
                editor.putInt("ad_between", between);
                editor.putString("ad_id", adId);

                // apply() updates the in-memory preferences at once, so the read in onPostExecute
                // already sees the new values.
                editor.apply();
                return null;
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

           // Runs on the main thread whether the fetch succeeded or not, so a load is attempted
           // with whatever config is stored.
           SplashActivity.loadInterstitialAd(SplashActivity.this);
        }

    }
}
