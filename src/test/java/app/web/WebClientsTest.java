/*
 * Robolectric tests for the web views' clients. The constructor inflates the extra-webview layout,
 * hands its popup container to a WebViewController and initialises the controller's web view, so
 * the tests use the popup client and chrome client the controller installs. MainWebViewClient and
 * NewWindowChromeClient are built directly. URL handling goes through shouldOverrideUrlLoading
 * with a hand-made request. Started activities, dialogs, loaded URLs and logs are read from
 * Robolectric shadows, idling the main looper wherever timers or posted work are involved.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amc.mphr1.mphrui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Map;

import app.webview.WebViewController;

/**
 * The web views' clients: the popups' as WebViewController sets them up (other apps' schemes,
 * window.open popups in the layout, JS alerts) and the main web view's (load timeout, error page,
 * window.open).
 */
@RunWith(RobolectricTestRunner.class)
public class WebClientsTest {

    /**
     * Field initialisers run in order before the constructor body, so the activity, its shadow and
     * the controller already exist when the constructor sets up the layout.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowActivity screen = shadowOf(activity);
    private final WebViewController controller = new WebViewController(activity);
    private final ViewGroup container;

    public WebClientsTest() {
        activity.setContentView(R.layout.layout_extra_webview);
        container = activity.findViewById(R.id.webExtraPopupView);
        // The container must be attached before initWebView. After this setup the container holds
        // one child, which windowOpenAndAlerts relies on when it expects the popup at index 1 and
        // a count of 1 after closing.
        controller.attachContainer(container);
        controller.initWebView();
    }

    /**
     * Wraps a URL in a minimal main-frame GET request with a gesture and no headers. Returns true
     * when the client took over the navigation, false when it let the web view load it.
     */
    private static boolean open(WebViewClient client, WebView view, String url) {
        return client.shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    @Test
    public void otherAppsSchemes() {
        WebView web = controller.getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Ordinary https stays in the web view, while tel and mailto are handed to other
        // activities through ACTION_DIAL and ACTION_SENDTO.
        assertFalse(open(client, web, "https://portal.example/pay"));
        assertTrue(open(client, web, "tel:0212345678"));
        assertEquals(Intent.ACTION_DIAL, screen.getNextStartedActivity().getAction());
        assertTrue(open(client, web, "mailto:help@portal.example"));
        assertEquals(Intent.ACTION_SENDTO, screen.getNextStartedActivity().getAction());

        // With the map app absent, its custom scheme sends the user to the store listing. Once the
        // package manager knows a launcher activity for that package, the same URL starts that
        // activity for a result instead.
        assertTrue(open(client, web, "kakaomap://route?sp=1,2"));
        assertEquals(Uri.parse("market://details?id=net.daum.android.map"), screen.getNextStartedActivity().getData());
        ComponentName map = new ComponentName("net.daum.android.map", "net.daum.android.map.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(map);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(map, launcher);
        assertTrue(open(client, web, "kakaomap://route?sp=1,2"));
        assertEquals(map, screen.getNextStartedActivityForResult().intent.getComponent());

        // An intent URL whose package is not installed leads to a store search for that package
        // name.
        assertTrue(open(client, web, "intent://pay#Intent;scheme=cardpay;package=com.example.card;end"));
        assertEquals(Uri.parse("market://search?q=pname:com.example.card"), screen.getNextStartedActivity().getData());
    }

    @Test
    public void intentWithoutData() {
        WebView web = controller.getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An intent URL without data is not taken over, whether or not an activity matching its
        // action exists. The null check below shows neither call started anything.
        assertFalse(open(client, web, "intent:#Intent;action=com.ahnlab.v3mobileplus.Launch;end"));
        ComponentName v3 = new ComponentName("com.ahnlab.v3mobileplus", "com.ahnlab.v3mobileplus.Launch");
        IntentFilter launch = new IntentFilter("com.ahnlab.v3mobileplus.Launch");
        launch.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(v3);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(v3, launch);
        assertFalse(open(client, web, "intent:#Intent;action=com.ahnlab.v3mobileplus.Launch;package=com.ahnlab.v3mobileplus;end"));
        assertNull(screen.getNextStartedActivity());
    }

    @Test
    public void timeoutAfterClose() {
        // onPageStarted arms the load timeout; finishing the activity before six seconds pass must
        // keep the timeout alert from appearing on a closed screen.
        new MainWebViewClient(activity).onPageStarted(new WebView(activity), "https://portal.example/slow", null);
        activity.finish();
        // Advances the main looper's clock by six seconds and runs every delayed task that comes
        // due, so the timeout fires here if it is going to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void windowOpenAndAlerts() {
        WebView web = controller.getWebView();
        // The transport is how onCreateWindow hands the new web view back; the Message targets the
        // main looper, as the platform's new-window contract expects.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message created = Message.obtain(new Handler(Looper.getMainLooper()));
        created.obj = transport;
        // Handling window.open places the popup web view in the container after the existing child
        // and hides the main web view.
        assertTrue(controller.getChromeClient().onCreateWindow(web, false, true, created));
        WebView popup = transport.getWebView();
        assertEquals(popup, container.getChildAt(1));
        assertEquals(View.GONE, web.getVisibility());

        // Inside the popup the client loads the link in the popup itself and returns true, and the
        // chrome client records that a navigation happened.
        assertTrue(open(shadowOf(popup).getWebViewClient(), popup, "https://portal.example/terms"));
        assertEquals("https://portal.example/terms", shadowOf(popup).getLastLoadedUrl());
        assertTrue(controller.getChromeClient().isNavigated());
        // Closing the popup removes it from the container and makes the main web view visible
        // again.
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, web.getVisibility());

        boolean[] confirmed = {false};
        // The result's callback sets the flag, so a true flag proves that the dialog's positive
        // button confirmed the JS alert.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        assertTrue(controller.getChromeClient().onJsAlert(web, "https://portal.example", "saved", result));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("saved", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted to the main looper before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
    }

    @Test
    public void mainWebView() {
        WebView web = new WebView(activity);
        MainWebViewClient client = new MainWebViewClient(activity);
        // A page that finishes in time cancels its timeout, so six seconds later no alert exists.
        client.onPageStarted(web, "https://portal.example/mobile-ui/index", null);
        client.onPageFinished(web, "https://portal.example/mobile-ui/index");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A separate client whose page never finishes shows the error_network_check alert once six
        // seconds pass.
        MainWebViewClient slow = new MainWebViewClient(activity);
        slow.onPageStarted(web, "https://portal.example/slow", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_network_check), shadowOf(timeout).getMessage().toString());

        // The description reaches the error page percent-encoded as a query value: colons become
        // %3A, spaces %20 and the ampersand %26, so it cannot break the query. The failing URL
        // goes into the message of a throwable logged under the Crashlytics tag.
        client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED & more", "https://portal.example/x");
        assertEquals("file:///android_asset/page_error.html?description=net%3A%3AERR_NAME_NOT_RESOLVED%20%26%20more",
                shadowOf(web).getLastLoadedUrl());
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").get(0).throwable.getMessage().contains("https://portal.example/x"));
        // The main client also sends this map scheme to the map app's store listing when the app
        // is missing.
        assertTrue(open(client, web, "daummaps://look"));
        assertEquals(Uri.parse("market://details?id=net.daum.android.map"), screen.getNextStartedActivity().getData());

        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message created = Message.obtain(new Handler(Looper.getMainLooper()));
        created.obj = transport;
        // NewWindowChromeClient fills the transport with a new web view and reports the window as
        // created.
        assertTrue(new NewWindowChromeClient(activity).onCreateWindow(web, false, true, created));
        assertNotNull(transport.getWebView());
    }
}
