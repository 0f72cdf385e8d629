/*
 * Holds one mutable static switch, enabled by default.
 */
package me.garrevo.cheshmakplussdk.eventlib.core.utils;

public final class FeatureFlags {
    public static boolean enabled = true;
}
