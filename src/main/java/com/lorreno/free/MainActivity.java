/*
 * Hosts the main screen: a bottom navigation that switches between two fragments, a navigation
 * drawer, a rating prompt driven by a launch counter, and an exit dialog that may embed a native
 * ad. onCreate reads the ad configuration once and stores the network name. onBackPressed later
 * uses that name to pick one of two ad SDKs, or no ad at all. Fragments are hidden and shown
 * rather than replaced, so each keeps its state across tab switches. Rating state lives in default
 * shared preferences under the keys "open" and "type".
 */
package com.lorreno.free;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lorreno.free.ui.downloades.DownloadsFragment;
import com.lorreno.free.ui.home.HomeFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import me.garrevo.cheshmakplussdk.advertise.GarrevoNativeBannerAd;
import me.garrevo.cheshmakplussdk.advertise.NativeBannerCallback;

public class MainActivity extends AppCompatActivity {
    /**
     * Created eagerly. When the activity is recreated, onCreate replaces both with the instances
     * the fragment manager restored.
     */
    public Fragment homeFragment = new HomeFragment();
    public Fragment downloadsFragment = new DownloadsFragment();
    /**
     * Taken in a field initializer, so it is fetched during construction, before onCreate runs.
     */
    public final FragmentManager fragmentManager = getSupportFragmentManager();
    public LanguageHelper startupHelper;
    /**
     * The fragment currently visible, which the navigation listener hides before showing the
     * chosen one.
     */
    public Fragment currentFragment = homeFragment;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    /**
     * Assigned in onCreate from the ad config. onBackPressed calls equals on it, so it must be
     * non-null by the time back is pressed.
     */
    public String currentAdNetwork;
    public AdConfig adConfig;
    /**
     * Known items switch fragments in a single transaction and return true. Any other item returns
     * false, so the bottom bar does not mark it as selected.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Fragment fragment;
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                fragment = homeFragment;
            } else if (itemId == R.id.navigation_dashboard) {
                fragment = downloadsFragment;
            } else {
                return false;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Reselecting the visible tab hides and then shows the same fragment in one
            // transaction, so it stays visible.
            transaction.hide(currentFragment);
            transaction.show(fragment);
            transaction.commit();
            currentFragment = fragment;
            return true;
        }
    };

    /**
     * Writes the rating state that onCreate reads back ("later" or "never" from the dialog
     * buttons). apply saves it asynchronously.
     */
    public static void setRatingPreference(MainActivity context, String content) {
        Log.i("Test", "set rating time " + content);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("type", content).apply();
    }

    /**
     * Copies each asset of the loaded ad into its matching subview. Optional assets that are null
     * make their view INVISIBLE, so the layout keeps its space. Finally the ad is bound to the
     * view and the view is made visible.
     */
    public static void populateAdView(MainActivity context, UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Stays empty if decryption throws, and the loader is still built with that empty id.
        String adUnitId = "";
        // The dialog shows this container straight away, and an ad that loads later is added into
        // it, so the dialog does not wait for any ad.
        final LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        // An empty network name means no ad is requested, and the dialog shows an empty container.
        if (!this.currentAdNetwork.equals("")) {
            // get an ad view
            if (this.currentAdNetwork.equals("admob")) {
                final UnifiedNativeAdView adView = getLayoutInflater().inflate(R.layout.ad_unified, null).findViewById(R.id.ad_view);
                adView.setMediaView(adView.findViewById(R.id.ad_media));
                // Set other ad assets.
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_icon));
                adView.setPriceView(adView.findViewById(R.id.ad_price));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setStoreView(adView.findViewById(R.id.ad_store));
                adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
                // Kept GONE until populateAdView makes it visible once an ad has loaded.
                adView.setVisibility(View.GONE);
                try {
                    // Index 1 of the native ad info holds the encrypted ad unit id.
                    adUnitId = BlowfishDecoder.decrypt(adConfig.getNativeAdInfo().get(1));
                } catch (Exception error) {
                    error.printStackTrace();
                }

                AdLoader.Builder builder = new AdLoader.Builder(this, adUnitId);

                // Native ad loader
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override // com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        MainActivity.populateAdView(MainActivity.this, unifiedNativeAd, adView);
                        // A view can have only one parent; adding one that is still attached
                        // elsewhere throws. Detaching it first prevents that.
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        container.addView(adView);
                    }
                });

                // Ad loader listener
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // pass
                    }
                });

                NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder().build();
                builder.withNativeAdOptions(nativeAdOptions);
                AdLoader adLoader = builder.build();
                adLoader.loadAd(new AdRequest.Builder().build());
            } else if (this.currentAdNetwork.equals("garrevo")) {
                ViewGroup native_ad_container = findViewById(R.id.nativeAdContainer);
                // This SDK is given the container and a small layout directly; all four of its
                // callbacks are empty.
                GarrevoNativeBannerAd nativeBannerAd = new GarrevoNativeBannerAd(this, container, R.layout.ad_unified_ch_small, new NativeBannerCallback() {
                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdFailedToLoad() {

                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdClosed() {

                    }
                });
            }
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // setView makes the dialog use the container view itself.
        dialogBuilder.setTitle(getString(R.string.exit_title));
        dialogBuilder.setView(container);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        };
        // The cancel button only dismisses.
        dialogBuilder.setNegativeButton(getString(R.string.a_cancel_button), cancelListener);
        // Confirming is the only path that finishes the activity.
        dialogBuilder.setPositiveButton(getString(R.string.exit_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                finish();
            }
        });
        dialogBuilder.create().show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The saved language is applied before setContentView inflates the layout.
        startupHelper = new LanguageHelper(this);
        startupHelper.applySavedLanguage();
        setContentView(R.layout.activity_main);
        this.adConfig = new AdConfig(this);
        // Index 0 names the ad network. onBackPressed compares it against "admob", "garrevo" or
        // empty.
        this.currentAdNetwork = this.adConfig.getNativeAdInfo().get(0);
        // Only the admob network initializes the Mobile Ads SDK, using an app id decrypted from
        // the stored preference. Any failure here is swallowed.
        if ("admob".equals(this.adConfig.getNativeAdInfo().get(0))) {
            // Initialize the Mobile Ads SDK.
            try {
                MobileAds.initialize(this, BlowfishDecoder.decrypt(this.adConfig.prefs.getString(this.adConfig.adIdKey, this.adConfig.emptyDefault)));
            } catch (Exception error) {
            }
        }
        StoragePermission.request(this);
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        ((BottomNavigationView) findViewById(R.id.nav_view)).setOnNavigationItemSelectedListener(navigationListener);
        // Downloads is added first and hidden, then home is added visible. Tags "3" and "1"
        // identify them in the manager, which restores both when the activity is recreated.
        if (bundle == null) {
            FragmentTransaction downloadsTransaction = fragmentManager.beginTransaction();
            downloadsTransaction.add(R.id.container, downloadsFragment, "3");
            downloadsTransaction.hide(downloadsFragment);
            downloadsTransaction.commit();
            FragmentTransaction homeTransaction = fragmentManager.beginTransaction();
            homeTransaction.add(R.id.container, homeFragment, "1");
            homeTransaction.commit();
        } else {
            homeFragment = fragmentManager.findFragmentByTag("1");
            downloadsFragment = fragmentManager.findFragmentByTag("3");
            // Whichever restored fragment is not hidden becomes current; if downloads is hidden,
            // home is taken as the visible one.
            currentFragment = downloadsFragment.isHidden() ? homeFragment : downloadsFragment;
        }


        setSupportActionBar(findViewById(R.id.toolbar));
        // Home-as-up must be enabled for the navigation icon to show; the warning below is logged
        // when it is not visible.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        // drawer toggle set up by hand: white arrow drawable synced to the drawer's current state
        ActionBarDrawerToggle.Delegate toggleDelegate = getDrawerToggleDelegate();
        DrawerArrowDrawable arrowDrawable = new DrawerArrowDrawable(toggleDelegate.getActionBarThemedContext());
        toggleDelegate.getThemeUpIndicator();
        float position;
        // Context.getColor(int) exists from API 23; older devices read the color through
        // Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            arrowDrawable.setColor(getColor(R.color.white));
        } else {
            arrowDrawable.setColor(getResources().getColor(R.color.white));
        }
        // The arrow's initial state follows whether the start drawer is already open.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            position = 1.0f;
        } else {
            position = 0.0f;
        }
        // Open (1) mirrors the arrow vertically and closed (0) clears the mirror.
        arrowDrawable.setVerticalMirror(position == 1.0f);
        arrowDrawable.setProgress(position);
        if (!toggleDelegate.isNavigationVisible()) {
            Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
        }
        // The arrow drawable becomes the up indicator, with the app name as its content
        // description.
        toggleDelegate.setActionBarUpIndicator(arrowDrawable, R.string.app_name);
        (((TextView) ((NavigationView) findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.versionTextView))).setText("V 3.1");
        this.navigationView = findViewById(R.id.navigation_view);
        this.navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                // Only About and Settings open a screen. Every item then closes the drawer with
                // Gravity.LEFT and is reported as handled.
                if (itemId == R.id.nav_about) {
                    startActivity(new Intent(MainActivity.this, AboutActivity.class));
                } else if (itemId == R.id.nav_settings) {
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                }
                drawerLayout.closeDrawer(Gravity.LEFT);
                return true;
            }
        });

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored counter goes up by one on each launch, but the checks below use the value
        // read before that increment.
        int openCount = sharedPreferences.getInt("open", 0);
        String type = sharedPreferences.getString("type", "now");
        sharedPreferences.edit().putInt("open", openCount + 1).apply();
        byte typeIndex = -1;
        // The hashCode switch with equals guards maps the stored string to 0, 1 or 2. Any other
        // value leaves -1, which reaches the default case and never shows the prompt.
        switch (type.hashCode()) {
            case 109270:
                if (type.equals("now")) {
                    typeIndex = 0;
                }
                break;
            case 102744716:
                if (type.equals("later")) {
                    typeIndex = 1;
                }
                break;
            case 104712844:
                if (type.equals("never")) {
                    typeIndex = 2;
                }
        }

        // each state falls through to the less frequent checks of the next one
        boolean showRating;
        // For "now" with a count of 6, case 0 shows the prompt. With a count of 3, it falls
        // through to case 1 (3 % 20 != 0) and case 2 (3 % 30 != 0), so nothing is shown. For
        // "later", a count of 40 shows it through case 1 and 30 shows it through case 2.
        switch (typeIndex) {
            case 0:
                if (openCount > 5) {
                    showRating = true;
                    break;
                }
            case 1:
                if (openCount > 0 && openCount % 20 == 0) {
                    showRating = true;
                    break;
                }
            case 2:
                showRating = openCount > 0 && openCount % 30 == 0;
                break;
            default:
                showRating = false;
        }

        if (showRating) {
            SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
            // Not cancelable, so only the two buttons can close it.
            dialog.setCancelable(false);
            dialog.setTitleText(getString(R.string.rate_us));
            dialog.setContentText(getString(R.string.rate_us_desc));
            Drawable drawable = dialog.getContext().getResources().getDrawable(R.drawable.ic_baseline_star_24);
            dialog.setCustomImage(drawable);
            String okText = getString(R.string.rate_ok_btn);
            SweetAlertDialog.OnSweetClickListener okListener = new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Opens the store app for this package, falling back to the web store page
                    // when no activity handles the store intent.
                    String pkg = MainActivity.this.getPackageName();
                    try {
                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                    } catch (ActivityNotFoundException e) {
                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                    }

                    // After the user agrees to rate, the state becomes "never", which still shows
                    // the prompt on launch counts divisible by 30.
                    setRatingPreference(MainActivity.this, "never");
                    sweetAlertDialog.dismissWithAnimation();
                }
            };
            dialog.setConfirmText(okText);
            dialog.setConfirmClickListener(okListener);
            String noText = getString(R.string.rate_no_btn);
            SweetAlertDialog.OnSweetClickListener noListener = new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Declining stores "later", so the prompt returns on launch counts divisible
                    // by 20 or 30.
                    setRatingPreference(MainActivity.this, "later");
                    sweetAlertDialog.dismissWithAnimation();
                }
            };
            dialog.setCancelText(noText);
            dialog.setCancelClickListener(noListener);
            dialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any options item, including the home arrow, opens the drawer with Gravity.LEFT.
        this.drawerLayout.openDrawer(Gravity.LEFT);
        return super.onOptionsItemSelected(menuItem);
    }
}
