/*
 * Drives MainActivity through Robolectric: bottom-tab switching, the drawer's About and Settings
 * items, fragment restoration after recreation, the rating dialog, and the back-key exit dialog.
 * The rating dialog's schedule depends on the "open" launch count and the "type" preference.
 * launch writes those preferences before building the activity, because the activity reads them
 * while it is being created. Clicks that commit fragment changes or close dialogs are followed by
 * idle so their posted work runs before the asserts.
 */
package com.lorreno.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Granted on the application before any activity is built, so the grant covers every
        // launch in the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Uses commit rather than apply so the values are on disk before setup() runs create, start
     * and resume, which read them.
     */
    private MainActivity launch(int open, String type) {
        prefs.edit().putInt("open", open).putString("type", type).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing this makes the next getNextStartedActivity return only an activity the test
        // itself caused.
        shadowOf(activity).clearNextStartedActivities(); // Dexter's permission screen
        return activity;
    }

    private void idle() {
        // Runs the tasks posted to the main looper, such as fragment show and hide transactions
        // triggered by a click.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bottomNavigationSwitchesTabsAndDrawerOpensAboutAndSettings() {
        // "now" at open count 0 is off the rating schedule (see the cases below), so no dialog
        // covers the screen.
        MainActivity activity = launch(0, "now");
        assertFalse(activity.homeFragment.isHidden());
        assertTrue(activity.downloadsFragment.isHidden());
        assertEquals("V 3.1", ((TextView) activity.navigationView.getHeaderView(0).findViewById(R.id.versionTextView)).getText().toString());

        activity.findViewById(R.id.navigation_dashboard).performClick();
        idle();
        assertTrue(activity.homeFragment.isHidden());
        assertFalse(activity.downloadsFragment.isHidden());
        activity.findViewById(R.id.navigation_home).performClick();
        idle();
        assertFalse(activity.homeFragment.isHidden());
        assertTrue(activity.downloadsFragment.isHidden());

        NavigationView drawer = activity.navigationView;
        // Dispatches a drawer item as if it were chosen. Each started activity is then popped from
        // the shadow's queue in order.
        drawer.getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A recreated activity keeps its restored tabs, one of each, and switches from the one shown. */
    @Test
    public void recreationKeepsOneFragmentPerTab() {
        // Builds through a controller instead of launch, because the controller is needed to call
        // recreate.
        prefs.edit().putInt("open", 0).putString("type", "now").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.navigation_dashboard).performClick();
        idle();
        // recreate destroys the activity and builds it again from saved state. Exactly 2 fragments
        // means the restored home and downloads tabs were reused rather than joined by new ones.
        MainActivity activity = controller.recreate().get();
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertFalse(activity.downloadsFragment.isHidden());
        activity.findViewById(R.id.navigation_home).performClick();
        idle();
        assertFalse(activity.homeFragment.isHidden());
        assertTrue(activity.downloadsFragment.isHidden());
    }

    @Test
    public void ratingOkOpensTheStorePageAndNoDefers() {
        // Open count 6 with "now" is on the schedule. The assert below shows that creation also
        // increments the count, from 6 to 7.
        MainActivity activity = launch(6, "now");
        assertEquals(7, prefs.getInt("open", 0));
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming opens the store page with ACTION_VIEW and stores "never", so this prompt is
        // not repeated at the next early opens.
        dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lorreno.free", store.getDataString());
        assertEquals("never", prefs.getString("type", null));

        // Reset so that getLatestDialog can only return the dialog from the second launch.
        ShadowDialog.reset();
        // "never" at count 30 is on the schedule. Cancelling there stores "later".
        launch(30, "never");
        dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
        idle();
        assertEquals("later", prefs.getString("type", null));
    }

    @Test
    public void ratingScheduleFollowsTypeAndOpenCount() {
        // Each case is the type, the open count written before creation, and whether the rating
        // dialog shows. "now" shows at 6 but not 5, "later" shows at 20 and 30 but not 6, "never"
        // shows only at 30 of 0, 20 and 30, and an unknown type shows none.
        Object[][] cases = {
                {"now", 5, false}, {"now", 6, true},
                {"later", 6, false}, {"later", 20, true}, {"later", 30, true},
                {"never", 20, false}, {"never", 30, true}, {"never", 0, false},
                {"other", 30, false},
        };
        for (Object[] c : cases) {
            ShadowDialog.reset();
            prefs.edit().putInt("open", (Integer) c[1]).putString("type", (String) c[0]).commit();
            // Only create runs, so a dialog counts only if the activity shows it during creation.
            Robolectric.buildActivity(MainActivity.class).create();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog of another type, or one that is no longer showing, counts as no rating
            // dialog.
            boolean shown = dialog instanceof SweetAlertDialog && dialog.isShowing();
            assertEquals(c[0] + " at open " + c[1], c[2], shown);
        }
    }

    @Test
    public void backKeyShowsExitDialogAndOnlyOkFinishes() {
        // Native ad preferences are stored before launch, so the back path runs with a native ad
        // type and id configured.
        prefs.edit().putString("ad_type_native", "admob").putString("ad_type_native_id", "x").commit();
        MainActivity activity = launch(0, "now");
        // A back press is delivered as a down and an up event, matching how a real key press
        // arrives.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button closes the dialog and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the positive button leads to finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
