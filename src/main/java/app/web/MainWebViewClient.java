/*
 * Steers the main WebView. Each page start arms a 5 s timer that shows a reload dialog unless the
 * page finishes first. Each finish updates the refresh state, clears push state on the push box
 * page, hides the intro view and resets the viewport scale. Load errors swap in a bundled error
 * page. Web URLs stay in the WebView, while tel:, mailto: and two map schemes are handed to other
 * apps. The last started URL is kept in a static field readable from anywhere.
 */
package app.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.amc.mphr1.mphrui.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melvirio.mcare.view.web.WebViewActivity;

import push.PushManager;

import app.mcare.util.AppUtil;
import app.mcare.util.IntentFactory;
import app.logging.Logger;

import dialog.DialogHelper;

public class MainWebViewClient extends WebViewClient {
    /**
     * Static, so it holds the latest URL started by any instance.
     */
    private static String currentUrl;
    /**
     * Set on the first finished page and never reset, so after that the timeout no longer shows
     * the network dialog for this client.
     */
    private boolean pageLoaded;
    private AlertDialog errorDialog;
    private Handler timeoutHandler;
    private Runnable timeoutTask;
    private final Activity activity;

    public MainWebViewClient(Activity activity) {
        this.activity = activity;
    }

    private void showNetworkError(WebView view) {
        // Showing a dialog on a finishing or destroyed activity fails with a window token error,
        // so those cases are skipped.
        if (!this.pageLoaded && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            this.errorDialog = DialogHelper.createDialog(view.getContext(),
                    view.getContext().getString(R.string.title_info),
                    view.getContext().getString(R.string.error_network_check),
                    view.getContext().getString(R.string.button_reload),
                    (d, w) -> reloadPage(view, d, w)
            );
            this.errorDialog.show();
        }
    }

    /**
     * The dialog arguments are unused; the button just reloads the WebView that timed out.
     */
    private static void reloadPage(WebView view, DialogInterface dialogInterface, int which) {
        view.reload();
    }


    public String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // No active network yields the text "null", and types other than mobile and Wi-Fi give
        // their number; for example, TYPE_ETHERNET becomes "9".
        if (networkInfo == null) {
            return "null";
        }

        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE: {
                return "TYPE_MOBILE";
            }
            case ConnectivityManager.TYPE_WIFI: {
                return "TYPE_WIFI";
            }
            default: {
                return networkInfo.getType() + "";
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.logDebug(getClass(), "ON PAGE FINISHED URL: " + url);
        // The refresh state is false only on the index page and true everywhere else.
        WebViewActivity.refreshState.setValue(!url.startsWith("https://ui.example/mobile-ui/index"));
        this.pageLoaded = true;

        // Cancels the pending 5 s timer, so a page that finishes in time never shows the network
        // dialog.
        if (this.timeoutHandler != null && this.timeoutTask != null) {
            this.timeoutHandler.removeCallbacks(this.timeoutTask);
        }

        // Opening the push box resets the badge count to "0" and clears every notification this
        // app has shown.
        if (url.contains("/mobile-ui/menus/navi/pushBox")) {
            PushManager.getInstance().setBadgeCount(this.activity.getApplicationContext(), "0");
            NotificationManager m_notiMgr = (NotificationManager) this.activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            m_notiMgr.cancelAll();
        }

        if (this.errorDialog != null) {
            this.errorDialog.dismiss();
        }

        // Compared by exact class name, so subclasses of that activity keep the intro view.
        if (this.activity.getClass().getName().equals("com.melvirio.mcare.view.web.WebViewActivity")) {
            RelativeLayout v = this.activity.findViewById(R.id.intro_view);
            v.setVisibility(View.INVISIBLE);
            v.setVisibility(View.GONE);
        }

        // Writes cookies to storage so they survive a process restart.
        CookieManager.getInstance().flush();
        // Sets the viewport meta twice, leaving an initial scale of 1.0001 with zoom between 1.0
        // and 3.0. On pages without a viewport meta the script throws in the page and nothing
        // changes.
        view.loadUrl("javascript:(function() {document.querySelector(\"meta[name=viewport]\").setAttribute('content', 'width=device-width, initial-scale=0, maximum-scale=3.0, minimum-scale=1.0, user-scalable=1');document.querySelector(\"meta[name=viewport]\").setAttribute('content', 'width=device-width, initial-scale=1.0001, maximum-scale=3.0, minimum-scale=1.0, user-scalable=1');})();");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logger.logDebug(getClass(), "ON PAGE STARTED URL: " + url);
        currentUrl = url;

        // Each page start cancels the previous timeout and posts a new 5 s one, which is
        // cancelled in onPageFinished.
        if (this.timeoutHandler != null && this.timeoutTask != null) {
            this.timeoutHandler.removeCallbacks(this.timeoutTask);
        }
        this.timeoutTask = () -> showNetworkError(view);
        this.timeoutHandler = new Handler(Looper.getMainLooper());
        this.timeoutHandler.postDelayed(this.timeoutTask, 5000);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Built before the error page loads, so view.getUrl() still reports the page that failed.
        String logMsg = "onReceivedError : \n" +
                "failingUrl = " + failingUrl + "\n" +
                "errorCode : (" + errorCode + ")\n" +
                "url : (" + view.getUrl() + ")\n" +
                "description : (" + description + ")" + "\n" +
                "getNetworkType : (" + this.getNetworkType(this.activity) + ")";
        // The description is URI-encoded so spaces and symbols survive as one query value for the
        // bundled page.
        view.loadUrl("file:///android_asset/page_error.html?description=" + Uri.encode(description));
        try {
            // Reporting failures are swallowed so this error handling never throws.
            FirebaseCrashlytics.getInstance().recordException(new Exception(logMsg));
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default handling cancels the load, so pages with certificate errors are not shown.
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Logger.logDebug(getClass(), "SHOULD OVERRIDE URL LOADING: " + request.getUrl());
        String url = request.getUrl().toString();

        // Returning false lets the WebView load web URLs itself; true means the URL was handled
        // here.
        if (url.startsWith("https://") || url.startsWith("http://")) {
            return false;
        }

        // 전화 & 메일
        if (url.startsWith("tel:")) {
            Intent intent = IntentFactory.telIntent(url);
            try {
                this.activity.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        } else if (url.startsWith("mailto:")) {
            Intent intent = IntentFactory.mailIntent(url);
            try {
                this.activity.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }
        // 카카오맵 & 다음맵
        if (url.startsWith("kakaomap://") || url.startsWith("daummaps://")) {
            // Both map schemes open the Daum map app by package, or its store page. The map URL
            // itself is not passed on.
            boolean isDaumMapAppInstalled = AppUtil.isAppInstalled(this.activity, "net.daum.android.map");

            if (isDaumMapAppInstalled) {
                Intent intent2 = this.activity.getPackageManager().getLaunchIntentForPackage("net.daum.android.map");
                intent2.putExtra("", "");
                this.activity.startActivityForResult(intent2, 12349);
            } else {
                try {
                    this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "net.daum.android.map")));
                } catch (ActivityNotFoundException anfe) {
                    this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + "net.daum.android.map")));
                }
            }
            return true;
        }
        // Any other scheme is left to the WebView.
        return false;
    }

    public static String getCurrentUrl() {
        return currentUrl;
    }
}
