/*
 * Shows windows opened by the page as a full-size WebView stacked in the webExtraPopupView
 * container, hiding the parent WebView until the popup closes itself. Navigation inside the popup
 * stays in the popup view, except intent: and other non-web URLs, which go to external apps.
 * JavaScript alerts become native dialogs. popupView and navigated let callers see whether a popup
 * is open and whether it has navigated.
 */
package app.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.amc.mphr1.mphrui.R;

import java.net.URISyntaxException;

import app.mcare.util.IntentFactory;
import app.logging.Logger;

import dialog.DialogHelper;

public class PopupChromeClient extends WebChromeClient {
    private final Activity activity;
    private final WebView parentView;
    /**
     * Holds only the newest popup; null once it closes.
     */
    private WebView popupView;
    /**
     * Set when a link loads inside the popup and cleared when the popup closes.
     */
    private boolean navigated;

    public PopupChromeClient(Activity activity, WebView parentView) {
        this.activity = activity;
        this.parentView = parentView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The container must exist in the activity's layout; otherwise findViewById returns null
        // and addView below fails.
        final ViewGroup popupContainer = this.activity.findViewById(R.id.webExtraPopupView);
        this.popupView = new WebView(view.getContext());
        // Enables JavaScript and DOM storage, and fits wide pages to the screen width at 100% text
        // size.
        this.popupView.getSettings().setJavaScriptEnabled(true);
        this.popupView.getSettings().setDomStorageEnabled(true);
        this.popupView.getSettings().setUseWideViewPort(true);
        this.popupView.getSettings().setLoadWithOverviewMode(true);
        this.popupView.getSettings().setTextZoom(100);
        this.popupView.getSettings().setUserAgentString(this.popupView.getSettings().getUserAgentString());

        this.popupView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log(PopupChromeClient.class, "window open shouldOverrideUrlLoading url: " + url);
                // Handles intent: URLs: opens their data URI if something can handle the intent
                // (without data the WebView loads the URL), otherwise goes to the market search by
                // package. With no package, loading falls through to the WebView.
                if (url.startsWith("intent")) {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        Logger.log(PopupChromeClient.class, "INTENT URL ERROR - " + url);
                        return false;
                    }

                    if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
                        if (intent.getDataString() == null) {
                            return false;
                        }
                        activity.startActivity(IntentFactory.uriIntent(Uri.parse(intent.getDataString())));
                        return true;
                    } else {
                        String packageName = intent.getPackage();
                        if (packageName != null) {
                            activity.startActivity(IntentFactory.marketIntent("market://search?q=pname:" + packageName));
                            return true;
                        }
                    }
                }

                // Hands non-web schemes such as tel:, mailto: and market: to an external app when one can open them.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    // Without a resolving app, the non-web URL falls through and is loaded in the
                    // popup like a web link. An intent: URL without a package also reaches this
                    // check.
                    Intent external = IntentFactory.uriIntent(Uri.parse(url));
                    if (activity.getPackageManager().resolveActivity(external, 0) != null) {
                        activity.startActivity(external);
                        return true;
                    }
                }

                // Loading the URL here and returning true keeps every web navigation inside the
                // popup view and records that it moved.
                navigated = true;
                view.loadUrl(url);

                return true;
            }
        });

        this.popupView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                navigated = false;
                popupContainer.removeView(window);
                parentView.setVisibility(View.VISIBLE);
                parentView.startAnimation(AnimationUtils.loadAnimation(parentView.getContext(), android.R.anim.slide_in_left));
                popupView = null;
            }
        });

        this.popupView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.popupView.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.slide_in_left));
        popupContainer.addView(popupView);
        // GONE rather than INVISIBLE, so the hidden parent takes no layout space behind the popup.
        this.parentView.setVisibility(View.GONE);

        ((WebView.WebViewTransport) resultMsg.obj).setWebView(this.popupView);
        // The popup reaches the page through the transport only after sendToTarget; returning true
        // tells the WebView a window was created.
        resultMsg.sendToTarget();

        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult jsResult) {
        // Shows an empty title and the page's message with one OK button. Returning true means the
        // WebView waits for jsResult instead of showing its own dialog.
        AlertDialog alertDialog = DialogHelper.createDialog(view.getContext(), "",
                message,
                view.getContext().getString(R.string.button_ok),
                (d, w) -> confirmAlert(jsResult, d, w));

        alertDialog.show();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    public WebView getPopupView() {
        return this.popupView;
    }

    public boolean isNavigated() {
        return this.navigated;
    }

    /**
     * Confirming releases the script blocked on alert(); the dialog arguments are unused.
     */
    private static void confirmAlert(JsResult jsResult, DialogInterface dialogInterface, int which) {
        jsResult.confirm();
    }
}
