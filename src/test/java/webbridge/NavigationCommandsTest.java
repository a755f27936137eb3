/*
 * Sends navigation and popup commands through Page.send to plain activities and checks the intents
 * they start and the results the closing commands set. It also checks what the app does with
 * messages it cannot parse: a missing required key or a missing value shows the same toast and
 * starts nothing, and an error message shows its own toast.
 */
package webbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static webbridge.Page.command;
import static webbridge.Page.send;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.melvirio.mcare.view.popup.WebViewExtraActivity;
import com.melvirio.mcare.view.popup.WebViewPayExtraActivity;
import com.melvirio.mcare.view.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Navigation and popup commands: browsing, systemBrowsing, popUpBrowsing, payPopUpBrowsing,
 * closePopup, closeAndCallback, certificationResult; and a message the app can't parse.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationCommandsTest {

    /**
     * JUnit builds a new instance per test, so the started-intent queue starts empty in each test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WebView webView = new WebView(activity);

    @Test
    public void browsingOpensScreens() {
        ShadowActivity screen = shadowOf(activity);
        // browsing opens another WebViewActivity, marked with the browsing action key and carrying
        // the URL as an extra.
        send(activity, webView, command("browsing", "{\"url\":\"https://portal.example/a\"}"));
        Intent intent = screen.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("MCARE_ACTION_BROWSING", intent.getStringExtra("MCARE_ACTION_KEY"));
        assertEquals("https://portal.example/a", intent.getStringExtra("url"));

        send(activity, webView, command("systemBrowsing", "{\"url\":\"https://portal.example/b\"}"));
        intent = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://portal.example/b"), intent.getData());

        // popUpBrowsing starts its screen for a result with request code 1005, passing method and
        // parameters through unchanged.
        send(activity, webView, command("popUpBrowsing", "{\"url\":\"https://portal.example/c\",\"method\":\"POST\",\"parameters\":\"a=1\"}"));
        ShadowActivity.IntentForResult popup = screen.getNextStartedActivityForResult();
        assertEquals(1005, popup.requestCode);
        assertEquals(WebViewExtraActivity.class.getName(), popup.intent.getComponent().getClassName());
        assertEquals("https://portal.example/c", popup.intent.getStringExtra("url"));
        assertEquals("POST", popup.intent.getStringExtra("method"));
        assertEquals("a=1", popup.intent.getStringExtra("parameters"));

        // No method is given here, and the pay popup receives GET.
        send(activity, webView, command("payPopUpBrowsing", "{\"url\":\"https://portal.example/pay\"}"));
        popup = screen.getNextStartedActivityForResult();
        assertEquals(WebViewPayExtraActivity.class.getName(), popup.intent.getComponent().getClassName());
        assertEquals("GET", popup.intent.getStringExtra("method"));
    }

    @Test
    public void closingCommandsHandTheCallbackBack() {
        // A new activity is used for each closing command, because each one finishes its activity.
        Activity popup = Robolectric.buildActivity(Activity.class).setup().get();
        send(popup, new WebView(popup), command("closePopup", "{\"callbackFn\":\"cb\",\"callbackArgs\":\"{\\\"done\\\":1}\"}"));
        assertTrue(popup.isFinishing());
        assertEquals(510, shadowOf(popup).getResultCode());
        // closePopup finishes with result 510 and builds the whole callback URL under
        // MCARE_PARAM_START_URL, for example javascript:cb({"done":1}).
        assertEquals("javascript:cb({\"done\":1})", shadowOf(popup).getResultIntent().getStringExtra("MCARE_PARAM_START_URL"));

        popup = Robolectric.buildActivity(Activity.class).setup().get();
        // closeAndCallback uses result 520 and the closeCallback extra instead.
        send(popup, new WebView(popup), command("closeAndCallback", "{\"callbackFn\":\"cb\",\"callbackArgs\":\"{\\\"done\\\":2}\"}"));
        assertTrue(popup.isFinishing());
        assertEquals(520, shadowOf(popup).getResultCode());
        assertEquals("javascript:cb({\"done\":2})", shadowOf(popup).getResultIntent().getStringExtra("closeCallback"));

        popup = Robolectric.buildActivity(Activity.class).setup().get();
        // certificationResult also answers 510, but it passes the URL as given instead of a
        // callback URL.
        send(popup, new WebView(popup), command("certificationResult", "{\"url\":\"https://portal.example/done\"}"));
        assertEquals(510, shadowOf(popup).getResultCode());
        assertEquals("https://portal.example/done", shadowOf(popup).getResultIntent().getStringExtra("MCARE_PARAM_START_URL"));
    }

    @Test
    public void unparsableMessagesShowAToast() {
        // a required key missing, and then no value at all: neither reaches the handler
        assertNull(send(activity, webView, command("browsing", "{\"method\":\"GET\"}")));
        // The toast text joins the app name and the message with a newline.
        assertEquals("MCare\n요청을 처리할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        // The reset ensures the next check sees a new toast, not the one above.
        ShadowToast.reset();
        send(activity, webView, "{\"type\":\"command\",\"functionType\":\"browsing\"}");
        assertEquals("MCare\n요청을 처리할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        // Neither bad message started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An error-type message shows only the "(error)" toast; its errorMsg is not part of the
        // toast text.
        send(activity, webView, "{\"type\":\"error\",\"value\":{\"errorMsg\":\"page failed\"}}");
        assertEquals("MCare(error)", ShadowToast.getTextOfLatestToast());
    }
}
