/*
 * Stores the chosen language code in default shared preferences and pushes it into the default
 * Locale and the activity's resource configuration. applySavedLanguage restores the stored code,
 * defaulting to "en", while setLanguage saves a new code first and then applies it. Both cast the
 * held context to Activity, so the helper must be built with an activity.
 */
package com.lorreno.free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LanguageHelper {
    public String languageKey = "language";
    public Context context;

    public LanguageHelper(Context context) {
        this.context = context;
    }

    public void applySavedLanguage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String savedLang = prefs.getString(languageKey, "en");
        Locale locale = new Locale(savedLang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        Activity activity = (Activity) context;
        activity.getBaseContext().getResources().updateConfiguration(config,
                activity.getBaseContext().getResources().getDisplayMetrics());
    }
    public void setLanguage(String languageCode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() writes asynchronously, so the locale switch below does not wait for the disk
        // write.
        prefs.edit().putString(languageKey, languageCode).apply();

        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale ;
        Activity activity = (Activity) context;
        activity.getBaseContext().getResources().updateConfiguration(config,
                activity.getBaseContext().getResources().getDisplayMetrics());
    }
}
