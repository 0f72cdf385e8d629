/*
 * Abstract WebView base for ad content. Each constructor stores the host object, listener, banner
 * flag and, in the second form, the host, and then calls setupWebView. setupWebView makes the view
 * transparent, hidden and parent-sized, enables JavaScript and DOM storage, and registers a
 * WebViewHandler built from those fields under the script name "Garrevo". The fields must
 * therefore be assigned before setupWebView runs, and both constructors do that. fitToScreen later
 * sizes the view to the display and needs the view's context to be an Activity.
 */
package me.garrevo.cheshmakplussdk.advertise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Display;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class AdWebView  extends WebView {

    /**
     * Passed on to the bridge, whose sendEvent tags events "bn" when this is TRUE and "in"
     * otherwise, including when it is null.
     */
    public Boolean isBanner;
    public Object hostObject;
    public AdHost host;
    public AdEventListener listener;
    public Handler handler;

    /**
     * This form never sets host, so the bridge's close() finds it null and does nothing.
     */
    public AdWebView(Context context, AttributeSet attrs, Object hostObject, AdEventListener listener, Boolean isBanner) {
        super(context, attrs, 0);
        this.hostObject = hostObject;
        this.listener = listener;
        this.isBanner = isBanner;
        setupWebView();
    }

    public AdWebView(Context context, Object hostObject, AdEventListener listener, AdHost host, Boolean isBanner) {
        super(context, null, 0);
        this.hostObject = hostObject;
        this.listener = listener;
        this.host = host;
        this.isBanner = isBanner;
        setupWebView();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface", "NewApi"})
    public final void setupWebView() {
        // During construction the view is usually not yet attached, so this is normally null and
        // the first branch builds fresh MATCH_PARENT params.
        ViewGroup.LayoutParams params = getLayoutParams();
        setBackgroundColor(Color.parseColor("#00000000"));
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            new StringBuilder("banner:width").append(params.width).append("/height:").append(params.height);
        }
        setLayoutParams(params);
        setPadding(0, 0, 0, 0);
        // The view starts GONE and takes no layout space until its visibility is changed.
        setVisibility(GONE);
        getSettings().setSupportZoom(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        setFocusable(false);
        // Page script reaches the handler's @JavascriptInterface methods through this name. The
        // handler gets this view's fields as they are at this moment.
        addJavascriptInterface(new WebViewHandler(getContext(), this, hostObject, listener, host, isBanner), "Garrevo");
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        setWebChromeClient(new WebChromeClient());
        // Bit test on the app's flags, so remote content debugging is on only for builds marked
        // debuggable.
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Bound to the main looper, so anything posted through it runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());

    }

    public final void fitToScreen() {
        // Throws ClassCastException if the view was created with a context that is not an
        // Activity.
        Activity activity = (Activity) getContext();
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Fills size with the default display's width and height in pixels, which then become the
        // view's exact layout size.
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
            new StringBuilder("banner:width").append(params.width).append("/height:").append(params.height);
            // Minimum sizes are set only when params already existed. A view without params gets
            // only the new layout params.
            setMinimumHeight(height);
            setMinimumWidth(width);
        }
        setLayoutParams(params);
    }
}
