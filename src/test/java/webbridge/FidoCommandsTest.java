/*
 * Drives the FIDO commands through JsBridge.postMessage and follows every activity they start for
 * a result, recursively, until the page callback is loaded. The app's client, ASM and
 * authenticator services are bound to their real binders, UmaServer answers as the server side,
 * and the fingerprint sensor is made to succeed once per authenticator screen. The test runs in a
 * fixed order: no user, then registration, authenticators, login and deregistration. It checks
 * both the callback JSON and what MCarePreferences stored.
 */
package webbridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static webbridge.Page.command;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.zennelor.nexsign.client.uaf.asm.AsmService;
import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorService;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.androidfingerprint.AndroidFingerprintAbstractAuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.client.OxygenService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.Arrays;

import app.mcare.util.MCarePreferences;
import app.web.JsBridge;
import start.Phone;
import stubserver.StubServer;
import stubserver.UmaServer;
import util.StringUtil;

/**
 * The FIDO commands (nxnFido, getAuthenticators, checkFidoLogin) as the page sends them, against
 * the stand-in RP and UMA servers, with the fingerprint authenticator on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class FidoCommandsTest {

    /**
     * activity and webView are set inside the test, after the services and server exist, and both
     * helpers use them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private WebView webView;

    @After
    public void stopServers() {
        // Stops whatever server the test started, even when an assertion fails.
        StubServer.stop();
    }

    private ShadowFingerprintManager sensor() {
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    /** Runs a started activity until it finishes, touching the sensor when asked; answers its result. */
    private ShadowActivity run(Intent intent) throws Exception {
        // The activity class is taken from the intent's component name, so only explicit intents
        // can be run.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        ShadowActivity shadow = shadowOf(controller.get());
        // The calling package is set before setup, so the activity sees the app itself as its
        // caller during creation.
        shadow.setCallingPackage(app.getPackageName());
        controller.setup();
        boolean touched = false;
        // Each round advances the main looper 100 ms. Up to 3000 rounds gives 300 s of looper
        // time, and the short real sleep lets background threads progress between rounds.
        for (int i = 0; i < 3000 && !controller.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null) {
                // A child started for a result is run to its end by recursion, and its code and
                // data are handed back to this activity as Android would.
                ShadowActivity child = run(started.intent);
                shadow.receiveResult(started.intent, child.getResultCode(), child.getResultIntent());
            } else if (controller.get() instanceof AndroidFingerprintAbstractAuthenticatorActivity && !touched) {
                sensor().authenticationSucceeds();
                touched = true;
            } else {
                Thread.sleep(5);
            }
        }
        return shadow;
    }

    /** Sends the command and runs what it starts until the page's callback; answers the callback's JSON. */
    private JSONObject send(String function, String value) throws Exception {
        // about:blank serves as a marker: the loop below ends when the last loaded URL changes,
        // which is when the callback URL is loaded.
        webView.loadUrl("about:blank");
        new JsBridge(activity, webView).postMessage(command(function, value));
        // At most 600 rounds of 100 ms looper time, with started activities run and their results
        // returned to the sending activity.
        for (int i = 0; i < 600 && "about:blank".equals(shadowOf(webView).getLastLoadedUrl()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                ShadowActivity child = run(started.intent);
                shadowOf(activity).receiveResult(started.intent, child.getResultCode(), child.getResultIntent());
            }
            Thread.sleep(5);
        }
        String url = shadowOf(webView).getLastLoadedUrl();
        // Keeps the text between the first '(' and the last character. For example,
        // javascript:cb({"success":"true"}) gives {"success":"true"}.
        return new JSONObject(url.substring(url.indexOf('(') + 1, url.length() - 1));
    }

    @Test
    public void registerLogInAndDeregister() throws Exception {
        // A fixed ANDROID_ID keeps the device identity the same for every command in the run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Phone.fingerprintSensor();
        // Each service's binder is registered for its explicit intent, so binding to any of them
        // gets that binder.
        for (Class<? extends Service> service : Arrays.asList(OxygenService.class, AsmService.class, AuthenticatorService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                    new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
        }
        UmaServer.start(StringUtil.encode("alice"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        // The web view must be the shown content, because the replies are posted to it.
        activity.setContentView(webView); // the replies are posted to the shown web view
        MCarePreferences prefs = MCarePreferences.getInstance(activity);

        // Before any registration, checkFidoLogin fails with the no-user message.
        JSONObject noUser = send("checkFidoLogin", "{\"callbackFn\":\"cb\"}");
        assertEquals("false", noUser.getString("success"));
        assertEquals("등록된 생체인증 사용자가 없습니다.", noUser.getString("message"));

        // Its answer is not checked; only the following commands are.
        send("availableBioTypes", "{\"fidoId\":\"alice\",\"callbackFn\":\"cb\"}");
        JSONObject registered = send("nxnFido", "{\"target\":\"register\",\"type\":\"finger\",\"fidoId\":\"alice\",\"callbackFn\":\"cb\"}");
        assertEquals("true", registered.getString("success"));
        assertEquals("alice", registered.getString("fidoId"));
        assertEquals("alice", prefs.getLastFidoUser());
        // The preferences keep a JSON object under the FIDO id, with registerYn for each
        // authenticator type.
        assertEquals("true", new JSONObject(prefs.getValue("alice")).getJSONObject("finger").getString("registerYn"));

        JSONObject authenticators = send("getAuthenticators", "{\"fidoId\":\"alice\",\"callbackFn\":\"cb\"}");
        assertEquals("[finger]", authenticators.getString("result"));
        assertEquals("finger", prefs.getNexsignAuthenticators());

        JSONObject login = send("checkFidoLogin", "{\"callbackFn\":\"cb\"}");
        assertEquals("true", login.getString("success"));
        assertEquals("alice", login.getString("fidoId"));

        assertEquals("true", send("nxnFido", "{\"target\":\"deregister\",\"type\":\"finger\",\"fidoId\":\"alice\",\"callbackFn\":\"cb\"}").getString("success"));
        // Deregistration keeps the entry but sets its registerYn to "false".
        assertEquals("false", new JSONObject(prefs.getValue("alice")).getJSONObject("finger").getString("registerYn"));
    }
}
