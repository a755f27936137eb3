package webbridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import app.web.JsBridge;

/**
 * The page's side of the bridge: a command as the page sends it to the JS interface "Android",
 * and the javascript: URL the app loads in reply.
 */
final class Page {

    private Page() {
    }

    static String command(String function, String value) {
        return "{\"type\":\"command\",\"functionType\":\"" + function + "\",\"value\":" + value + "}";
    }

    /**
     * Sends the message and runs the main looper; answers the URL the web view loaded, or null.
     */
    static String send(Activity activity, WebView webView, String json) {
        // Blank first, so a run that loads nothing reads as null rather than the previous reply.
        webView.loadUrl("about:blank");
        // A new bridge each time. The activity given decides where intents, toasts and results go.
        new JsBridge(activity, webView).postMessage(json);
        // The replies are posted to the main looper, so they exist only after it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(webView).getLastLoadedUrl();
        return "about:blank".equals(url) ? null : url;
    }
}
