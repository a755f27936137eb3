/*
 * Runs FidoManager end to end as the JS bridge calls it. setUp binds the UAF client, ASM and
 * authenticator services in-process, starts the UMA test server for alice, and gives the app a
 * device ID, a signature, a keystore provider and a sensor with one enrolled finger. call()
 * invokes one manager operation by name and plays every activity the host starts. run() drives
 * each activity and its children, typing the PIN on the PIN pad and touching the sensor once per
 * fingerprint screen. Other tests script RP replies to check error mapping, run offline devkit
 * flows, match an authenticator against an optional extension, and close the offline passcode
 * screen without a result.
 */
package obvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import com.zennelor.nexsign.client.uaf.asm.AsmService;
import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorService;
import com.zennelor.nexsign.client.uaf.client.OxygenService;
import com.zennelor.nexsign.client.uaf.client.matching.AuthenticatorMatcher;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.pincode.PincodeAuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.androidfingerprint.AndroidFingerprintAbstractAuthenticatorActivity;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.offline.OfflineAuthManagerActivity;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticators;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;

import org.junit.After;
import org.junit.Before;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import androidkeystore.AndroidKeyStoreProvider;
import fido.FidoKey;
import fido.FidoResult;
import stubserver.RpServer;
import stubserver.StubServer;
import stubserver.UmaServer;
import util.StringUtil;

/**
 * FidoManager as the JS bridge calls it, against the stand-in RP and UMA servers, with the UAF
 * client, the ASM and the Android fingerprint authenticator (Robolectric's sensor) on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class FidoManagerTest {

    private Application app;
    /**
     * A bare activity that the manager starts its screens from; call() and devkit() read what it
     * started.
     */
    private Activity host;
    /**
     * Kept so tests can switch offline support on and verify offline assertions.
     */
    private UmaServer uma;
    /**
     * Null until the manager's callback stores its answer; call() polls it.
     */
    private FidoResult result;
    /**
     * The same map the manager gets, so tests read its outputs from it after each call.
     */
    private Map<FidoKey, Object> resultMap;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082")};
        // The fingerprint authenticator creates its keys through this provider.
        AndroidKeyStoreProvider.install();
        sensor().setIsHardwareDetected(true);
        // One enrolled finger makes the fingerprint authenticator usable.
        sensor().setDefaultFingerprints(1);

        for (Class<? extends Service> service : Arrays.asList(OxygenService.class, AsmService.class, AuthenticatorService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                    new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
        }

        // The server knows the encoded user ID of alice from the start.
        uma = UmaServer.start(StringUtil.encode("alice"));
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Extracted afresh on each use; it is the same system service each time, so earlier settings
     * hold.
     */
    private ShadowFingerprintManager sensor() {
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Runs the activity until it finishes, running each activity it starts for a result the same way. */
    private ShadowActivity run(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        Activity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        shadow.setCallingPackage(app.getPackageName());
        controller.setup();
        // Per run() call, so each fingerprint activity instance gets exactly one successful touch.
        boolean touched = false;
        // Up to 3000 rounds of 100 ms; the finish check sits inside the loop, so a child started
        // just before the parent finished is still run.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null) {
                ShadowActivity child = run(started.intent);
                // as on a phone, what a finished activity started still runs, but its result goes nowhere
                if (!activity.isFinishing()) {
                    shadow.receiveResult(started.intent, child.getResultCode(), child.getResultIntent());
                }
            } else if (activity.isFinishing()) {
                // Reached only when no child was pending this round.
                break;
            } else if (activity instanceof PincodeAuthenticatorActivity) {
                // The fixed PIN is typed every round the PIN pad is up with nothing pending,
                // matching keys by their labels.
                for (char digit : "135790".toCharArray()) {
                    for (int k = 0; k < 10; k++) {
                        Button key = activity.findViewById(activity.getResources().getIdentifier("button" + k, "id", app.getPackageName()));
                        if (key.getText().charAt(0) == digit) {
                            key.performClick();
                        }
                    }
                }
            } else if (activity instanceof AndroidFingerprintAbstractAuthenticatorActivity && !touched) {
                // authenticationSucceeds reports a match to whatever authentication the activity
                // has started.
                sensor().authenticationSucceeds();
                touched = true;
            } else {
                Thread.sleep(5);
            }
        }
        return shadow;
    }

    /** Calls the manager the way the bridge does and waits for its callback. */
    private FidoResult call(String operation, String authenticator) throws Exception {
        // A fresh map for each call, so one operation's outputs can't satisfy the next call's
        // checks.
        resultMap = new HashMap<>();
        resultMap.put(FidoKey.FIDO_ID, "alice");
        resultMap.put(FidoKey.DEVICE_ID, "device-1");
        resultMap.put(FidoKey.USE_AUTHENTICATOR, authenticator);
        resultMap.put(FidoKey.REGISTER_AUTHENTICATOR, authenticator);
        // Reset so the wait below stops only on this call's answer.
        result = null;
        // The callback keeps only the FidoResult and ignores the type and the map argument.
        FidoManager manager = new FidoManager(host, (type, fidoResult, map) -> result = fidoResult, resultMap);
        // The operation is a public no-argument method name, for example "register",
        // "authenticate", "fetchAuthenticators" or "deregister".
        FidoManager.class.getMethod(operation).invoke(manager);
        // Up to 600 rounds of 100 ms; each round runs at most one activity the host started for a
        // result.
        for (int i = 0; i < 600 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            if (started != null) {
                // The child's result is dropped: the host gets no onActivityResult, so these tests
                // pass only where the answer reaches the callback another way.
                run(started.intent);
            }
            Thread.sleep(5);
        }
        // A missing answer fails with the operation's name.
        assertNotNull("no answer to " + operation, result);
        return result;
    }

    @Test
    public void registerAuthenticateListAndDeregister() throws Exception {
        // A finger registration sets FINGER_FIDO_YN to "true".
        assertEquals(FidoResult.SUCCESS, call("register", "finger"));
        assertEquals("true", resultMap.get(FidoKey.FINGER_FIDO_YN));

        assertEquals(FidoResult.SUCCESS, call("authenticate", "finger"));
        assertEquals("alice", resultMap.get(FidoKey.FIDO_ID));

        assertEquals(FidoResult.SUCCESS, call("fetchAuthenticators", "finger"));
        // fetchAuthenticators writes the registered kind, "finger", into NEXSIGN_AUTHENTICATORS.
        assertEquals("finger", resultMap.get(FidoKey.NEXSIGN_AUTHENTICATORS));

        assertEquals(FidoResult.SUCCESS, call("deregister", "finger"));
        // After deregister the flag reads "false".
        assertEquals("false", resultMap.get(FidoKey.FINGER_FIDO_YN));

        // the server no longer knows a registration: the refusal (151009) comes back as its FidoError
        assertEquals(FidoResult.FAILURE, call("authenticate", "finger"));
        // The expected text comes from the same resource formatted with the code, so the check
        // doesn't rest on the message wording.
        assertEquals(app.getString(fido.FidoError.NOT_REGISTERED.getMessageResId(), 151009), resultMap.get(FidoKey.MESSAGE));
    }

    /** Has the RP stand-in answer every request with the given reply. */
    private void rpReplies(String reply) {
        // Every path on the RP host then gets a 200 with this body.
        StubServer.handle(RpServer.HOST, exchange -> StubServer.respond(exchange, 200, reply));
    }

    @Test
    public void tokenValidationThatIsNotASuccessOrCannotBeReadFailsTheAuthentication() throws Exception {
        assertEquals(FidoResult.SUCCESS, call("register", "finger"));

        // A string status that isn't a success maps to AUTHORIZATION_FAILED with 888811.
        rpReplies("{\"umaStatusCode\":\"113004\"}");
        assertEquals(FidoResult.FAILURE, call("authenticate", "finger"));
        assertEquals(app.getString(fido.FidoError.AUTHORIZATION_FAILED.getMessageResId(), 888811), resultMap.get(FidoKey.MESSAGE));

        // a status sent as a JSON number, not the string the app reads
        rpReplies("{\"umaStatusCode\":102200,\"userId\":\"" + StringUtil.encode("alice") + "\"}");
        // Same reply shape with the status as a number maps to INVALID_RESPONSE with 888810, not
        // to an authorization failure.
        assertEquals(FidoResult.FAILURE, call("authenticate", "finger"));
        assertEquals(app.getString(fido.FidoError.INVALID_RESPONSE.getMessageResId(), 888810), resultMap.get(FidoKey.MESSAGE));
    }

    @Test
    public void authorizationCodeReplyThatCannotBeReadFailsTheRegistration() throws Exception {
        // A numeric status in the authorization code reply fails the registration the same way.
        rpReplies("{\"umaStatusCode\":102200,\"authorizationCode\":\"code-1\"}");
        assertEquals(FidoResult.FAILURE, call("register", "finger"));
        assertEquals(app.getString(fido.FidoError.INVALID_RESPONSE.getMessageResId(), 888810), resultMap.get(FidoKey.MESSAGE));
    }

    /** Runs one UMA devkit operation for alice the way an app calls the devkit, and returns its result. */
    private Intent devkit(String operation, String authenticator) throws Exception {
        // One authenticator name in the list; the user ID is encoded the same way as in setUp.
        UmaParameters parameters = new UmaParameters(operation, "YOUR_TENANT_ID", "YOUR_SYSTEM_ID", StringUtil.encode("alice"),
                "device-1", "YOUR_SERVICE_ID", new ArrayList<>(Arrays.asList(authenticator)), "YOUR_CLIENT_ID", "", "", "");
        parameters.setTransactionIdHash("transaction-1");
        // An array so the anonymous listener can set it; a failure or a cancel throws an
        // AssertionError instead.
        Intent[] answer = new Intent[1];
        UmaDevKit.UmaOperationListener listener = new UmaDevKit.UmaOperationListener() {
            public void onSuccess(int code, Intent data) {
                answer[0] = data;
            }

            public void onFailure(int code, String message) {
                throw new AssertionError(code + " " + message);
            }

            public void onCancel() {
                throw new AssertionError("cancelled");
            }
        };
        // "92" asks for the offline authenticators, any other operation goes to authenticate.
        if (operation.equals("92")) {
            UmaDevKit.getOfflineAuthenticators(host, parameters, listener);
        } else {
            UmaDevKit.authenticate("https://ncp-nexsign.zennelor.com/nexsign-server/", host, parameters, listener, null);
        }
        // The devkit starts one activity on the host for a result; run() drives it, and answer[0]
        // stays null if onSuccess was never called.
        run(shadowOf(host).getNextStartedActivityForResult().intent);
        return answer[0];
    }

    @Test
    public void offlineAuthenticationSignsWithTheOfflineKey() throws Exception {
        // Offline support is switched on before the passcode registration.
        uma.setOfflineEnabled(true);
        assertEquals(FidoResult.SUCCESS, call("register", "passcode"));

        // Index 0 is not registered and index 1, named offline-passcode, is.
        UmaAuthenticators offline = (UmaAuthenticators) devkit("92", "offline-passcode").getSerializableExtra("authenticators");
        assertEquals("offline-passcode", offline.getUmaAuthenticators().get(1).getName());
        assertTrue(offline.getUmaAuthenticators().get(1).isRegistered());
        assertFalse(offline.getUmaAuthenticators().get(0).isRegistered());

        // Operation "20" returns the signed offline message, which the server must verify for
        // alice.
        String signed = devkit("20", "offline-passcode").getStringExtra("OFFLINE_SIGNING_MESSAGE");
        assertTrue(uma.verifyOfflineAssertion(StringUtil.encode("alice"), signed));
    }

    @Test
    public void optionalExtensionDoesNotRejectAnAuthenticatorWithoutExtensions() {
        // the device's authenticators support no extension; a policy asking for one it may skip still matches them
        AuthenticatorInfo finger = AuthenticatorInfo.newBuilder(0, Arrays.asList(Version.UPV10), true, false, "0015#0001",
                "UAFV1TLV", (short) 1, Arrays.asList((short) 15879), 2, (short) 1, (short) 1, 1, false, false,
                Collections.<String>emptyList(), (short) 0).build(false);
        // The criteria ask for the same AAID plus one extension built with false as its last
        // argument, the case this test treats as optional.
        MatchCriteria criteria = MatchCriteria.newBuilder().setAaidList(Arrays.asList("0015#0001"))
                .setExtensionList(Arrays.asList(Extension.newBuilder("fido.uaf.optional", "", false).build())).build();
        // The authenticator above lists no extensions, yet it must still match these criteria.
        assertTrue(new AuthenticatorMatcher(app.getPackageName(), null).match(finger, criteria));
    }

    @Test
    public void offlinePasscodeClosedWithoutAResultReportsAnError() {
        Intent intent = new Intent(app, OfflineAuthManagerActivity.class).putExtra("targetType", "offline-passcode")
                .putExtra("keyId", "key-1").putExtra("appId", "app-1");
        OfflineAuthManagerActivity activity = Robolectric.buildActivity(OfflineAuthManagerActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // the passcode screen ends without handing back an intent
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A RESULT_CANCELED with a null intent from the passcode screen still finishes this
        // activity.
        assertTrue(activity.isFinishing());
        // Status 4 is read as a short; the default 0 makes a missing extra fail.
        assertEquals(4, shadow.getResultIntent().getShortExtra("offlineStatusCode", (short) 0));
    }
}
