package me.garrevo.cheshmakplussdk.core.network;

/**
 * The URL is a mutable static, so changing initUrl affects every later init request.
 */
public final class NetworkUrls {
    /**
     * The only URL HttpRequestTask sends before the SDK is initiated.
     */
    public static String initUrl = "https://api.ads-platform.example/api/v1.0/init/config";
}
