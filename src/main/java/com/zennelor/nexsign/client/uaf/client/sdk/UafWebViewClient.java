package com.zennelor.nexsign.client.uaf.client.sdk;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zennelor.nexsign.client.uaf.client.sdk.operation.Operation;
import com.zennelor.nexsign.client.uaf.client.sdk.operation.OperationCallback;
import com.zennelor.nexsign.client.uaf.client.sdk.operation.Operations;
import com.zennelor.nexsign.spec.uaf.protocol.ChannelBinding;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * UafWebViewClient has JavaScript Interface for the JavaScript function.
 * <p/>
 * How to use UafWebViewClient
 * <pre><code>
 * class 'YourCustomActivity' extends Activity {
 *
 *   'YourCustomActivity'() {
 *       ...
 *       mUafWebViewClient = UafWebViewClient.newUafWebViewClient(this, mWebView, REQUEST_CODE);
 *       mWebView.addJavascriptInterface(mUafWebViewClient, "UafWebViewClient");
 *       ...
 *   }
 *
 *   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
 *       if (!mUafWebViewClient.setResult(requestCode, resultCode, intent)) {
 *           ...
 *       }
 *   }
 * }
 * </code></pre>
 * Use following script in your web page.
 * <pre><code>
 *     &lt;script type="text/javascript"&gt;
 *     function allInOne() {
 *       UafWebViewClient.discover('successCallback', 'errorCallback');
 *     }
 *
 *     function successCallback() {
 *       alert('successCallback');
 *     }
 *
 *     function errorCallback() {
 *       alert('errorCallback');
 *     }
 *     &lt;/script&gt;
 * </code></pre>
 */
public final class UafWebViewClient {
    private static final String TAG = "UafWebViewClient";

    private final Activity activity;
    private final WebView webView;
    private final int requestCode;
    private String successCallback;
    private String errorCallback;
    private Operation operation;

    private UafWebViewClient(Activity activity, WebView webView, int requestCode) {
        this.activity = activity;
        this.webView = webView;
        this.requestCode = requestCode;
    }

    /** The address of the page that calls now, read on the UI thread, where the web view may be used. */
    private String currentUrl() {
        FutureTask<String> url = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                return webView.getUrl();
            }
        });
        activity.runOnUiThread(url);
        try {
            return url.get();
        } catch (InterruptedException | ExecutionException e) {
            return null;
        }
    }

    private static boolean isValidMessage(String message) {
        try {
            UafMessage.fromJson(message);
        } catch (IllegalArgumentException e) {
            e.getMessage();
            return false;
        }
        return true;
    }

    private static boolean isCallbackName(String name) {
        return name.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
    }

    /**
     * Writes the value as the body of a single-quoted JavaScript string literal,
     * keeping the backslash escapes it already carries.
     */
    private static String toJsStringBody(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                if (i + 1 >= value.length()) {
                    sb.append("\\\\");
                    continue;
                }
                char next = value.charAt(i + 1);
                if (next > 0x20 && next < 0x7F && next != '%') {
                    sb.append(c).append(next);
                    i++;
                    continue;
                }
                // "\x" for any other character x is just x
                continue;
            }
            if (c == '\'' || c == '%' || c < 0x20 || c == 0x7F || c == '\u2028' || c == '\u2029') {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int k = hex.length(); k < 4; k++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static UafWebViewClient newUafWebViewClient(Activity activity, WebView webView, int requestCode) {
        if (activity == null || webView == null) {
            return null;
        } else {
            return new UafWebViewClient(activity, webView, requestCode);
        }
    }

    /**
     * Checks the policy of the given message.
     * <p/>
     * The message parameter has to be a "PolicyCheckRequest" structured JSON object.
     * Invalid messages are ignored.
     *
     * @param message A structured JSON object with the protocol data.
     * @param errorCallback The JavaScript callback function that will be called when an error occurs
     */
    @JavascriptInterface
    public final void checkPolicy(String message, String errorCallback) {
        if (!isValidMessage(message)) {
            return;
        }
        this.errorCallback = errorCallback;
        operation = Operations
                .newCheckPolicy(activity, UafMessage.fromJson(message), callback)
                .setRequestCode(requestCode)
                .setOrigin(currentUrl());
        operation.execute();
    }

    /**
     * Discovers the UAF authenticators available in the client or the associated devices.
     *
     * @param successCallback The JavaScript callback function that will be called with the result
     * @param errorCallback The JavaScript callback function that will be called when an error occurs
     */
    @JavascriptInterface
    public final void discover(String successCallback, String errorCallback) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        operation = Operations
                .newDiscover(activity, callback)
                .setRequestCode(requestCode);
        operation.execute();
    }

    /**
     * Notifies the UAF result status.
     *
     * @param status The client status
     * @param message The JSON string of status. Invalid messages are ignored.
     */
    @JavascriptInterface
    public final void notifyUAFResult(int status, String message) {
        if (!isValidMessage(message)) {
            return;
        }
        operation = Operations
                .newNotifyUafResult(activity, status, UafMessage.fromJson(message));
        operation.execute();
    }

    /**
     * Processes the FIDO UAF protocol message from the relying party.
     * <p/>
     * The result is passed to the success callback, an error code to the error callback.
     * The activity result has to be forwarded with {@link #setResult(int, int, Intent)}.
     *
     * @param uafRequest The data structure passed from the relying party. Its type is string,
     *      but it needs to be parsed as json.
     * @param successCallback The JavaScript callback function that will be called when RP task success
     * @param errorCallback The JavaScript callback function that will be called when an error occurs
     */
    @JavascriptInterface
    public final void processUAFOperation(String uafRequest, String successCallback, String errorCallback) {
        if (!isValidMessage(uafRequest)) {
            return;
        }
        final ChannelBinding channelBinding = ChannelBinding.newBuilder().build();
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        operation = Operations
                .newProcessUafOperation(activity, UafMessage.fromJson(uafRequest), channelBinding.toJson(), callback)
                .setRequestCode(requestCode)
                .setOrigin(currentUrl());
        operation.execute();
    }

    public final boolean setResult(int requestCode, int resultCode, Intent intent) {
        if (this.requestCode != requestCode) {
            return false;
        } else if (intent == null || !intent.hasExtra("UAFIntentType")) {
            return false;
        } else {
            operation.setResult(requestCode, resultCode, intent);
            return true;
        }
    }

    OperationCallback callback = new OperationCallback() {
        @Override
        public void onComplete(final String result) {
            if (successCallback == null || !isCallbackName(successCallback)) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result == null) {
                        webView.loadUrl("javascript:" + successCallback + "(null);");
                    } else {
                        // turn quoted JSON arrays back into plain arrays
                        String resultStr = result
                                .replace("}]\"}", "}]}")
                                .replace(":\"[{", ":[{");
                        String successJsFunc = "javascript:" + successCallback + "('" + toJsStringBody(resultStr) + "');";
                        webView.loadUrl(successJsFunc);
                    }
                }
            });
        }

        @Override
        public void onError(final short errorCode) {
            if (errorCallback == null || !isCallbackName(errorCallback)) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorJsFunc = "javascript:" + errorCallback + "(" + errorCode + ");";
                    webView.loadUrl(errorJsFunc);
                }
            });
        }
    };
}
