/*
 * Holds mutable static ad-service endpoint strings; closeCallbackUrl is joined once at class load,
 * so later baseUrl edits never change it.
 */
package me.garrevo.cheshmakplussdk.advertise;

public final class AdEndpoints {
    public static String baseUrl = "https://api.ads-platform.example/api/v1.0/";
    public static String advertisePath = "provider/advertise/";
    public static String bannerPath = "ad/bn";
    public static String interstitialPath = "ad/in";
    public static String closeCallbackUrl = baseUrl + advertisePath + "interstitialCloseCallback";
}
