package me.garrevo.cheshmakplussdk.advertise;

/**
 * The JavaScript bridge of the ad web views; WebViewHandler implements it.
 */
public interface AdInterface {
    void alert(String msg);

    void action(String data);

    String getCarrierName();

    void onAdFailedToLoad();

    void onAdLoaded(String data);

    boolean isLandscape();

    boolean isPackageInstalled(String packagename);

    void clicked(String data);

    void close();

    void sendEvent(String eventId, String jsonData);

    void loadInParallel(String json);

    /**
     * The core and plus SDK version numbers the page can read.
     */
    int getGarrevoVersion();

    int getGarrevoPlusVersion();
}
