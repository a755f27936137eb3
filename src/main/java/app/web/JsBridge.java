package app.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import webbridge.WebBridgeHandler;

/**
 * The JavaScript interface "Android" of the app's web views: the page sends each bridge command as
 * JSON with window.Android.postMessage(json), and the command runs on the UI thread.
 */
public class JsBridge {

    private final Activity activity;
    private final WebView webView;

    public JsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void postMessage(String json) {
        // JavaScript calls arrive on a WebView background thread; the command is moved to the UI
        // thread, where the WebView must be used.
        activity.runOnUiThread(new WebBridgeHandler(activity, webView, json));
    }
}
