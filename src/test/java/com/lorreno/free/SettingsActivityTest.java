/*
 * Checks the language spinner in SettingsActivity. Picking an entry stores its code under
 * "language" and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP. A MainActivity built from that
 * intent then resolves strings in the new language. The JVM default Locale is saved before each
 * test and restored after it, so the language change cannot leak into other tests.
 */
package com.lorreno.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Holds the process-wide default locale from before the test, which tearDown puts back.
     */
    private Locale oldLocale;

    @Before
    public void setUp() {
        oldLocale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(oldLocale);
    }

    @Test
    public void choosingALanguageStoresItAndRestartsMainInThatLanguage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.langSpinner);
        // Lets the spinner's initial selection callback run, so the assert below can show that it
        // stores nothing that restarts the app.
        ShadowLooper.idleMainLooper();
        // Opening the screen selects the saved language ("en" by default) without a restart.
        assertEquals("en", spinner.getSelectedItem());
        assertNull(shadowOf(activity).getNextStartedActivity());

        spinner.setSelection(3); // "fr"
        ShadowLooper.idleMainLooper();
        // The code is stored in default preferences, where MainActivity reads it.
        assertEquals("fr", prefs.getString("language", null));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Checks the CLEAR_TOP bit only, so other flags on the restart intent do not matter.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // MainActivity's setup needs the storage permission, which SettingsActivity does not.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // "Accueil" can only come from the French resources, so this proves the stored language
        // was applied when MainActivity was created.
        assertEquals("Accueil", main.getString(R.string.title_home));
    }
}
