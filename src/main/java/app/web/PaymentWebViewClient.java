/*
 * Routes navigations from a payment WebView. Web URLs stay inside, while tel:, mailto:, map,
 * login, intent: and a set of payment and security app URLs become intents for other apps or their
 * store pages. The checks run in a fixed order and the first match wins, so a URL matching two
 * rules takes the earlier one. Page starts also enable first- and third-party cookies for the
 * view.
 */
package app.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amc.mphr1.mphrui.R;

import java.net.URISyntaxException;

import app.mcare.util.AppUtil;
import app.mcare.util.IntentFactory;
import app.logging.Logger;

import dialog.DialogHelper;

public class PaymentWebViewClient extends WebViewClient {
    private final Activity activity;

    public PaymentWebViewClient(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.logDebug(getClass(), "onPageFinished url: " + url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logger.logDebug(getClass(), "onPageStarted url: " + url);

        // Repeated on every page start; third-party cookies are allowed for this WebView, and
        // flush writes the cookies to storage.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(view, true);
        cookieManager.flush();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Only logs the error; the call to super then applies the default handling, which cancels
        // the load.
        if (error != null) {
            String err = "CODE: " + error.getPrimaryError() + "\nURL:" + error.getUrl() + "\nCERTIFIACATE: "
                    + error.getCertificate();
            Logger.log(getClass(), "ON RECEIVED SSLE RROR: " + err);
        }

        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        Logger.logDebug(getClass(), "shouldOverrideUrlLoading url: " + url);

        // Web URLs are loaded by the WebView itself; everything below deals with other schemes.
        if (url.startsWith("https://") || url.startsWith("http://")) {
            return false;
        }

        // 전화
        if (url.startsWith("tel:")) {
            Intent intent = IntentFactory.telIntent(url);
            try {
                // A missing handler is ignored, yet true is returned so the WebView does not load
                // tel: or mailto: itself.
                this.activity.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }

        // 메일
        if (url.startsWith("mailto:")) {
            Intent intent = IntentFactory.mailIntent(url);
            try {
                this.activity.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }

        // 카카오맵, 다음맵
        if (url.startsWith("kakaomap://") || url.startsWith("daummaps://")) {
            // When the package is missing, the market link is tried first, and the web store page
            // is the fallback when no app handles market:.
            if (AppUtil.isAppInstalled(this.activity, "net.daum.android.map")) {
                // 다음맵이 설치되어 있을때만 동작
                Intent startKakaoNaviIntent = this.activity.getPackageManager().getLaunchIntentForPackage("net.daum.android.map");
                this.activity.startActivityForResult(startKakaoNaviIntent, 12349);
                return true;
            } else {
                // 다음맵 미설치시, 마켓 설치
                try {
                    this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "net.daum.android.map")));
                    return true;

                } catch (ActivityNotFoundException anfe) {
                    this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + "net.daum.android.map")));
                    return true;
                }
            }
        }

        // 네이버 로그인
        if (url.startsWith("nidlogin")) {
            // When the package is installed, the nidlogin URL itself is opened with ACTION_VIEW;
            // otherwise the store page for com.nhn.android.search is shown. Every path returns
            // true.
            if (AppUtil.isAppInstalled(this.activity, "com.nhn.android.search")) {
                // 네이버 앱이 설치되어 있을때만 동작
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                // 네이버 앱 미설치시, 마켓 설치
                try {
                    this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "com.nhn.android.search")));
                    return true;

                } catch (ActivityNotFoundException anfe) {
                    this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + "com.nhn.android.search")));
                    return true;
                }
            }
            return true;
        }

        // A parse failure, or a resolved intent without data, returns false, so the WebView tries
        // to load the raw intent URL.
        if (url.startsWith("intent")) {
            Intent intent;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                Logger.log(getClass(), "INTENT URL ERROR - " + url);
                return false;
            }

            // Unresolved intents with a package send the user to a market search for it; without a
            // package, control continues to the payment-app check below.
            if (this.activity.getPackageManager().resolveActivity(intent, 0) != null) {
                if (intent.getDataString() == null) {
                    return false;
                }
                // Only the data string of the parsed intent is used to build the launched intent;
                // the parsed intent itself is not started.
                this.activity.startActivity(IntentFactory.uriIntent(Uri.parse(intent.getDataString())));
                return true;
            } else {
                String packageName = intent.getPackage();
                if (packageName != null) {
                    this.activity.startActivity(IntentFactory.marketIntent("market://search?q=pname:" + packageName));
                    return true;
                }
            }
        }

        try {
            // Matched by substring anywhere in the URL, not by scheme. A web URL containing one of
            // these words never gets here, because the web check returned earlier.
            if (url.contains("cloudpay") || url.contains("hanaansim") || url.contains("market://") || url.contains("com.ahnlab.v3mobileplus") ||
                    url.contains("citispayapp") || url.contains("citicardapp") || url.contains("smartpay") || url.contains("mvaccine") ||
                    url.contains("com.TouchEn.mVaccine.webs") || url.contains("kakaopay/pg")) {
                Intent intent;
                try {
                    // Flag 1 is Intent.URI_INTENT_SCHEME, the same parsing as in the block above.
                    intent = Intent.parseUri(url, 1);
                } catch (URISyntaxException ex) {
                    Logger.logException(getClass(), "URISyntaxException: " + ex.getMessage(), ex);
                    return false;
                }

                if (!url.startsWith("intent")) {
                    Uri uri = Uri.parse(url);
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                    this.activity.startActivity(intent2);
                    return true;
                }

                // An intent: URL reaching this point was already parsed above and found unresolved
                // with no package. For it, this check finds no package, and the data URI path
                // below follows.
                if (this.activity.getPackageManager().resolveActivity(intent, 0) == null) {
                    String pk = intent.getPackage();
                    if (pk != null) {
                        Uri uri = Uri.parse("market://details?id=" + pk);
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                        this.activity.startActivity(intent2);
                        return true;
                    }
                }

                // Launches only the data URI of the parsed intent, not the intent itself. A null
                // data string launches nothing.
                String dataString = intent.getDataString();
                if (dataString == null) {
                    return false;
                }
                Uri uri = Uri.parse(dataString);
                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                // After this launch, control still falls through to the final return false,
                // leaving the URL to the WebView as well.
                this.activity.startActivity(intent2);
            }
        } catch (ActivityNotFoundException ex) {
            Logger.logException(getClass(), "ActivityNotFoundException: " + ex.getMessage(), ex);
        }

        return false;
    }
}
