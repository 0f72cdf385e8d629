/*
 * Checks that the About screen shows a fixed version text and the icon from the package manager.
 */
package com.lorreno.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void showsVersionAndAppIcon() {
        // Robolectric's package manager knows an app icon only once it is given one.
        Application app = RuntimeEnvironment.getApplication();
        Drawable icon = app.getDrawable(R.mipmap.ic_launcher);
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), icon);

        // setup() takes the activity through create, start and resume, so its views are filled
        // before they are checked.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 3.1", activity.versionTextView.getText().toString());
        // assertSame needs the very same object, so the screen must use the package manager's
        // drawable and not load a new copy.
        assertSame(icon, activity.iconView.getDrawable());
    }
}
