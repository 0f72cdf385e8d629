/*
 * Screen that lets the user pick the app language from a spinner of five codes. It restores the
 * saved language before inflating the layout, reads the current code and preselects it. Choosing a
 * different code saves and applies it through LanguageHelper and relaunches MainActivity.
 */
package com.lorreno.free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class SettingsActivity extends AppCompatActivity {

    public LanguageHelper languageHelper;

    public static final String[] LANGUAGE_CODES = {"fa", "en", "ru", "fr", "es"};
public String currentLanguage;
    public TextView settingTitle;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        languageHelper = new LanguageHelper(this);

        // Must run before setContentView, or the layout and the strings set below would resolve
        // with the previous locale.
        languageHelper.applySavedLanguage();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(languageHelper.context);
        // Read here so the preselection and the change check compare against the stored code, with
        // the same "en" default LanguageHelper uses.
        currentLanguage = prefs.getString(languageHelper.languageKey, "en");
        setContentView(R.layout.settings_activity);
settingTitle =findViewById(R.id.settingTitleTextView);
settingTitle.setText(getResources().getString(R.string.settings_lang));
        Toolbar toolbar = findViewById(R.id.settingToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.settings_activity_header));

        Spinner spinner = findViewById(R.id.langSpinner);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, LANGUAGE_CODES);

        // The listener is attached before the adapter and selection are set, so the spinner's own
        // initial selection also reaches it.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking the code already in use does nothing, which keeps the initial selection
                // event from saving and restarting.
                if (!LANGUAGE_CODES[position].equals(currentLanguage)) {
                    languageHelper.setLanguage(LANGUAGE_CODES[position]);
                    Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                    // CLEAR_TOP with NEW_TASK clears activities above an existing MainActivity, so
                    // screens inflated under the old locale are dropped.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner.setAdapter(adapter);

        spinner.setSelection(adapter.getPosition(currentLanguage));


    }

   

}
