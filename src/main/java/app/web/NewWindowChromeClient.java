/*
 * Answers page requests for a new window by handing back a fresh WebView through the message's
 * transport, so the page's window.open succeeds.
 */
package app.web;

import android.content.Context;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class NewWindowChromeClient extends WebChromeClient {

    private final Context context;

    public NewWindowChromeClient(Context context) {
        super();
        this.context = context;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // WebView 생성 및 초기화
        WebView newWebView = new WebView(this.context);
        // The new WebView is not added to any layout or given clients here. Returning true after
        // sendToTarget tells the caller the window exists.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
