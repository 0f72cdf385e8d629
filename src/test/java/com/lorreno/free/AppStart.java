/*
 * Robolectric does not follow startActivity. The test therefore reads the Intent the splash
 * started from its shadow and builds that activity itself. All waiting is done by moving the
 * paused main looper forward, plus short real sleeps so other threads can post back.
 */
package com.lorreno.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import sdkserver.SdkServer;

/**
 * The start: runs the app in its host, Robolectric. Not part of the test run (`mvn test -Dtest=AppStart`).
 * Starts the SDK server stand-in, points the SDK's settings at it before App.onCreate runs, launches the
 * activity of the manifest's MAIN/LAUNCHER filter, lets the splash run into the main screen and writes a
 * PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AppStart.HostedApp.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    public static class HostedApp extends App {
        @Override
        public void onCreate() {
            try {
                // A failed server start turns into IllegalStateException during app creation, so
                // the run fails before any activity exists.
                SdkServer.start().pointSdkHere();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch Intent's component, so the test follows the manifest and
        // not a fixed activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs 1.6 seconds of posted main-thread work before the first picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        screenshot(splash, "1-splash");

        Intent next = null;
        // At most 120 rounds, each moving the looper 100 ms and sleeping 20 ms of real time. That
        // is about 12 seconds of looper time before giving up.
        for (int i = 0; i < 120 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // getNextStartedActivity removes the Intent it returns, so it is read only once.
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError("the splash did not open the main screen");
        // The Intent is passed on, so the main screen sees the splash's extras.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screenshot(main, "2-main");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The decor view's size is set by the qualifiers: 360 by 640 dp at xhdpi's factor of 2
        // gives 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + new File(dir, name + ".png").getAbsolutePath());
    }
}
