/*
 * Each test sends bridge commands through Page.send, which builds a JsBridge over a fresh web
 * view, posts the JSON and drains the main looper. Each test then compares the javascript: URL
 * loaded in reply, or null when nothing was loaded. Tests also read back MCarePreferences and
 * Robolectric shadows (cookies, started intents, window attributes, toasts) to check side effects.
 * The steps within a test share the same preference store and are order-dependent: later commands
 * rely on values that earlier ones stored or removed.
 */
package webbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static webbridge.Page.command;
import static webbridge.Page.send;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import app.mcare.util.DataUtil;
import app.mcare.util.MCarePreferences;

/**
 * Commands that keep or read the app's preferences: setRecentDomain, getRecentMessage,
 * sendInfomation, storeHospitalCd, removeHospitalCd; fido, reauth, shadowUser, logout, exit;
 * availableBioTypes, changeBioTypes; and the device ones (version, version2, setBrightness,
 * openOsSettings, openAppPushSettings, deleteCookies, clovaSpeechSynthesis).
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceCommandsTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own activity
     * and web view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WebView webView = new WebView(activity);
    /**
     * The preferences come from the same activity context, so the assertions can read back what
     * each command stored.
     */
    private final MCarePreferences prefs = MCarePreferences.getInstance(activity);

    @Test
    public void storedValues() {
        // Callbacks for these commands receive a bare object literal, cb({...}). The fido-family
        // callbacks below instead receive a single-quoted JSON string.
        assertEquals("javascript:cb({\"success\":\"true\"})",
                send(activity, webView, command("setRecentDomain", "{\"url\":\"https://portal.example\",\"callbackFn\":\"cb\"}")));
        assertEquals("https://portal.example", prefs.getRecentDomain(null));

        // The date part comes from DataUtil.formatDate of the current time, so the stored message
        // carries the day the test runs on.
        prefs.setRecentMsg("P1", "{\"title\":\"lab result\"}", DataUtil.formatDate(new java.util.Date()) + " 09:00:00");
        // The stored message is itself JSON but is returned as a string value, so its inner quotes
        // arrive escaped as \" inside the URL.
        assertEquals("javascript:cb({\"success\":\"true\",\"message\":\"{\\\"title\\\":\\\"lab result\\\"}\"})",
                send(activity, webView, command("getRecentMessage", "{\"callbackFn\":\"cb\",\"pId\":\"P1\"}")));
        // A patient with nothing stored still gets success "true", with an empty message rather
        // than a failure.
        assertEquals("javascript:cb({\"success\":\"true\",\"message\":\"\"})",
                send(activity, webView, command("getRecentMessage", "{\"callbackFn\":\"cb\",\"pId\":\"P2\"}")));

        // sendInfomation passes no callbackFn, so the returned URL is ignored and only the stored
        // loginPatient is checked.
        send(activity, webView, command("sendInfomation", "{\"patientId\":\"P7\"}"));
        assertEquals("P7", prefs.getValue("loginPatient"));

        send(activity, webView, command("storeHospitalCd", "{\"hospitalCd\":\"11100800\"}"));
        assertEquals("11100800", prefs.getValue("storeHospitalCd"));
        // The login URL is built from the domain stored by the earlier setRecentDomain plus the
        // hospital code, so this check depends on both earlier steps.
        assertEquals("https://portal.example/mobile-ui/login?hospitalCd=11100800",
                send(activity, webView, command("removeHospitalCd", "{}")));
        // After removal the value reads back as an empty string, not null.
        assertEquals("", prefs.getValue("storeHospitalCd"));
    }

    @Test
    public void userIds() {
        // Both command strings are reused as the stored ids change, so each send's answer depends
        // on the preference state at that moment.
        String fido = command("fido", "{\"target\":\"auth\",\"callbackFn\":\"cb\",\"externalId\":\"u1\"}");
        String reauth = command("reauth", "{\"target\":\"auth\",\"authenticator\":\"finger\",\"callbackFn\":\"cb\",\"externalId\":\"u1\"}");
        assertEquals("javascript:cb('{\"success\":\"notRegistered\"}')", send(activity, webView, fido));
        assertEquals("javascript:cb('{\"success\":\"notRegistered\"}')", send(activity, webView, reauth));

        prefs.setExternalUserId("u1");
        // Once the external user id is stored, neither command loads a URL here, so the web view
        // stays on about:blank and send gives null.
        assertNull(send(activity, webView, fido));
        assertNull(send(activity, webView, reauth));
        // Pointing externalUserId_u1 at a different id makes reauth report inconsistency and makes
        // the shadowUser unregister fail.
        prefs.putValue("externalUserId_u1", "u2");
        assertEquals("javascript:cb('{\"success\":\"inconsistency\"}')", send(activity, webView, reauth));
        assertEquals("javascript:cb('{\"success\":\"false\"}')",
                send(activity, webView, command("shadowUser", "{\"target\":\"unregister\",\"callbackFn\":\"cb\",\"externalId\":\"u1\"}")));
        prefs.putValue("externalUserId_u1", "u1");
        // With the ids matching again, unregister succeeds, and the next reauth reports
        // notRegistered, so unregister removed the registration.
        assertEquals("javascript:cb('{\"success\":\"true\"}')",
                send(activity, webView, command("shadowUser", "{\"target\":\"unregister\",\"callbackFn\":\"cb\",\"externalId\":\"u1\"}")));
        assertEquals("javascript:cb('{\"success\":\"notRegistered\"}')", send(activity, webView, reauth));

        prefs.setDeviceToken("fcm-token");
        CookieManager.getInstance().setCookie("https://portal.example", "session=1");
        // Logout calls back with no argument, sets the device token to an empty string and removes
        // the cookies set just before.
        assertEquals("javascript:cb()", send(activity, webView, command("logout", "{\"callbackFn\":\"cb\"}")));
        assertEquals("", prefs.getDeviceToken());
        assertNull(CookieManager.getInstance().getCookie("https://portal.example"));

        send(activity, webView, command("exit", "{}"));
        // Exit leaves the device token null rather than the empty string logout leaves, and
        // finishes the activity.
        assertNull(prefs.getDeviceToken());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bioTypes() throws Exception {
        String available = command("availableBioTypes", "{\"fidoId\":\"F1\",\"callbackFn\":\"cb\"}");
        // Without fingerprint support, result is the string "[]", whereas with a sensor it is a
        // real JSON array, so the two answers differ in shape.
        assertEquals("javascript:cb({\"success\":\"true\",\"result\":\"[]\"})", send(activity, webView, available));

        // For finger to be listed with osActivation "true", Robolectric needs the system feature,
        // detected hardware and at least one enrolled fingerprint.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        // registerYn and switchValue are "false" because nothing is stored under F1 yet.
        assertEquals("javascript:cb({\"success\":\"true\",\"result\":[{\"typeName\":\"finger\",\"registerYn\":\"false\","
                + "\"switchValue\":\"false\",\"osActivation\":\"true\"}]})", send(activity, webView, available));

        assertEquals("javascript:cb({\"success\":\"true\"})",
                send(activity, webView, command("changeBioTypes", "{\"fidoId\":\"F1\",\"enable\":\"finger\",\"callbackFn\":\"cb\"}")));
        // changeBioTypes stores its state as JSON under the fidoId key itself, with one object per
        // type name.
        assertEquals("true", new JSONObject(prefs.getValue("F1")).getJSONObject("finger").getString("switchValue"));
    }

    @Test
    public void deviceSettings() throws Exception {
        String version = send(activity, webView, command("version", "{\"callbackFn\":\"cb\"}"));
        // The pattern allows either D or R after V1 and expects 35, the same number that version2
        // reports in osVersion.
        assertTrue(version, version.matches("javascript:cb\\('V1[DR]-35'\\)"));
        String info = send(activity, webView, command("version2", "{\"callbackFn\":\"cb\"}"));
        // Dropping the prefix javascript:cb(' and the trailing two characters ') leaves the JSON
        // that version2 passed.
        JSONObject app = new JSONObject(info.substring("javascript:cb('".length(), info.length() - 2));
        assertEquals("MCare", app.getString("appName"));
        assertEquals("Android(35)", app.getString("osVersion"));

        send(activity, webView, command("setBrightness", "{\"brightness\":\"1\",\"restore\":\"false\"}"));
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // With restore "true" the brightness returns to -1, the window value for no override, so
        // the system brightness applies again.
        send(activity, webView, command("setBrightness", "{\"brightness\":\"1\",\"restore\":\"true\"}"));
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);

        assertEquals("javascript:cb()", send(activity, webView, command("openOsSettings", "{\"callbackFn\":\"cb\"}")));
        // getNextStartedActivity removes the intent it returns, so each check consumes exactly one
        // started activity.
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        send(activity, webView, command("openAppPushSettings", "{\"callbackFn\":\"pushCb\"}"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        CookieManager.getInstance().setCookie("https://portal.example", "session=2");
        send(activity, webView, command("deleteCookies", "{}"));
        // No cookie is named in the command, yet the cookie set just before is gone.
        assertNull(CookieManager.getInstance().getCookie("https://portal.example"));

        ((android.media.AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 0, 0);
        // The music stream was set to volume 0 just above, so instead of speaking the command
        // shows a toast asking the user to raise the volume.
        send(activity, webView, command("clovaSpeechSynthesis", "{\"text\":\"hi\",\"speaker\":\"a\",\"speed\":\"0\",\"stop\":\"false\"}"));
        assertEquals("무음 모드입니다. 음량을 높여 주세요.", ShadowToast.getTextOfLatestToast());
    }
}
