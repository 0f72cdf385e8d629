package androidx.transition;

import android.app.Activity;

public final class ActivityUtils {
    public static void setUp(Activity a) {
        v.d(a);
    }
}
