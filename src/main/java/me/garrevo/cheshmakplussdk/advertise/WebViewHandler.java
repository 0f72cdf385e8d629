/*
 * JavaScript bridge that AdWebView registers for ad pages. Page script calls these methods to show
 * a text dialog, launch actions described in JSON, query the carrier, orientation, installed
 * packages and version numbers, report load, failure and clicks, close the host, save events and
 * start parallel loads. Results reach the app through the listener, with the network name "chsh",
 * through callbacks reachable from hostObject, through the host's activity, and through
 * EventManager.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.garrevo.cheshmakplussdk.core.JsonIntentLauncher;
import me.garrevo.cheshmakplussdk.core.network.JsonPayload;
import me.garrevo.cheshmakplussdk.core.network.ParallelLoadTask;
import me.garrevo.cheshmakplussdk.core.utils.CarrierInfo;
import me.garrevo.cheshmakplussdk.eventlib.EventManager;

public class WebViewHandler implements AdInterface {

    public Context context;
    public Object hostObject;
    public AdEventListener listener;
    public AdHost host;
    /**
     * host and isBanner are set only by the six-argument constructor. With the other forms close()
     * does nothing and sendEvent tags events "in".
     */
    public Boolean isBanner;

    /**
     * Only context is kept, so listener and hostObject stay null and onAdLoaded, onAdFailedToLoad
     * and clicked report nothing.
     */
    public WebViewHandler(Context context, Activity activity) {
        this.context = context;
    }

    public WebViewHandler(Context context, View view, Object parent, AdEventListener listener) {
        this.context = context;
        hostObject = parent;
        this.listener = listener;
    }

    public WebViewHandler(Context context, View view, Object parent, AdEventListener listener, AdHost host, Boolean isBanner) {
        this.context = context;
        hostObject = parent;
        this.listener = listener;
        this.host = host;
        this.isBanner = isBanner;
    }

    @Override
    @JavascriptInterface()
    public void alert(final String msg) {
        // Bridge calls come on a background thread; the dialog is built on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Reposted on the main looper, so this nested call takes the branch below
                    // exactly once.
                    alert(msg);
                }
            });
            return;
        }
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView, which is why this comes first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Padding values are in pixels, not dp.
        relativeLayout.setPadding(30,30,30,30);
        ScrollView scrollView = new ScrollView(context);
        TextView textView = new TextView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        textView.setLayoutParams(params);
        scrollView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setText(msg);
        scrollView.addView(textView);
        relativeLayout.addView(scrollView);
        dialog.setContentView(relativeLayout);
        dialog.show();
    }

    @Override
    @JavascriptInterface()
    public void action(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // Only the constructor call is made and the instance is not kept, so any work on the
            // parsed JSON happens inside that constructor.
            new JsonIntentLauncher(json, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    @JavascriptInterface()
    public String getCarrierName() {
        return CarrierInfo.getCarrierName(context);
    }

    @Override
    @JavascriptInterface()
    public void onAdFailedToLoad() {
        if(listener != null)
            listener.onError("chsh", "webView onAdFailedToLoad");
    }

    @Override
    @JavascriptInterface()
    public void onAdLoaded(String data) {
        try {
            // The instanceof checks are independent, so a host object of both kinds receives both
            // onAdLoaded calls.
            if (hostObject != null) {
                if (hostObject instanceof InterstitialCallback)
                    ((InterstitialCallback) hostObject).onAdLoaded();
                if (hostObject instanceof GarrevoBannerAd && ((GarrevoBannerAd) hostObject).getBannerCallback() != null)
                    ((GarrevoBannerAd) hostObject).getBannerCallback().onAdLoaded();
            }
            if(listener != null) {
                try {
                    JSONObject json = new JSONObject(data);
                    // Invalid JSON skips only the listener, because the host callbacks above have
                    // already run.
                    listener.onConfig("chsh", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
        }
    }

    @Override
    @JavascriptInterface()
    public boolean isLandscape() {
        // Reads the application context's configuration, not that of the hosting activity.
        return context.getApplicationContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    @JavascriptInterface()
    public boolean isPackageInstalled(String packagename) {
        try {
            // The flag 0 requests no extra package details. NameNotFoundException is the
            // not-installed case.
            context.getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    @JavascriptInterface()
    public void clicked(String data) {
        if(listener != null)
            try {
                JSONObject json = new JSONObject(data);
                listener.onEvent("chsh", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    @Override
    @JavascriptInterface()
    public void close() {
        try {
            if (host != null) {
                ((ActivityHolder) host).activity.runOnUiThread(new DismissDialogTask((ActivityHolder) host));
            }
        } catch (Exception e) {
        }

    }

    @Override
    @JavascriptInterface()
    public void sendEvent(String eventId, String jsonData) {
        // A null payload drops the event, while eventId is passed on as given.
        if(jsonData == null)
            return;
        try {
            JSONObject json = new JSONObject(jsonData);
            // Boolean.TRUE.equals treats a null isBanner as false, so such events are tagged "in".
            EventManager.instance.saveEvent(eventId,"chsh", Boolean.TRUE.equals(isBanner) ? "bn" : "in", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    @JavascriptInterface()
    public void loadInParallel(String json) {
        if (json != null)
            try {
                // The input must be a JSON array, and every task shares this one payload object.
                JsonPayload containerParent = new JsonPayload(new JSONArray(json));
                try {
                    // One task per element, all started at once on the shared pool. An array of 3
                    // starts tasks for k = 0, 1 and 2.
                    for(int k = 0; k < containerParent.json.length(); k++) {
                        AsyncTask<Void, Void, Object> task = new ParallelLoadTask(containerParent, k);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (Throwable e) {
                    // Tasks started before a failure keep running. Only the remaining indices are
                    // skipped.
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    @Override
    @JavascriptInterface
    public int getGarrevoVersion() {
        return AdUtils.getGarrevoVersion();
    }

    @Override
    @JavascriptInterface
    public int getGarrevoPlusVersion() {
        return 29;
    }
}
