// Stand-in for the IronSource mediation SDK's integration helper (not served by any registry): checks nothing.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public final class IntegrationHelper {
    /**
     * Checks nothing here, unlike IronSource, which logs its integration checks.
     */
    public static void validateIntegration(Activity activity) {
    }
}
