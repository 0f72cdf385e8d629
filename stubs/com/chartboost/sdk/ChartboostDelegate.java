// Stand-in for the Chartboost SDK's delegate (not served by any registry); the SDK overrides no callbacks.
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
    public ChartboostDelegate() {
    }
}
