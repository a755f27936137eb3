/*
 * Drives the ASM activity end to end under Robolectric. Each test sends one JSON request in the
 * "message" extra and reads the JSON answer from the result intent. run() plays the ASM activity
 * and every activity it starts for a result: it types queued PIN entries on the PIN pad and
 * presses confirm on the transaction screen. setUp binds the ASM and authenticator services
 * in-process and sets the device ID and package signature the code reads. Register and
 * authenticate answers are checked by parsing their TLV assertions and verifying the ECDSA
 * signatures, and the last two tests call the external service with raw Binder transactions.
 */
package com.zennelor.nexsign.client.uaf.asm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.widget.Button;

import com.google.common.io.BaseEncoding;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorService;
import com.zennelor.nexsign.client.uaf.authenticator.R;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.TransactionConfirmationActivity;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.pincode.PincodeAuthenticatorActivity;
import com.zennelor.nexsign.spec.uaf.v1tlv.AuthAssertion;
import com.zennelor.nexsign.spec.uaf.v1tlv.RegAssertion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * The ASM as the UAF client starts it (a JSON request in "message", for a result), with the
 * authenticator, the PIN pad and the transaction confirmation it starts in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class AsmLibActivityTest {

    /**
     * Every request uses this appID, so later requests address the registration that register()
     * made.
     */
    private static final String APP_ID = "https://portal.example/facets";
    /**
     * register() enters it twice and each authenticate once; any other PIN is a wrong entry.
     */
    private static final String PIN = "135790";

    private Application app;
    /**
     * Queue of PIN entries, one popped each round the PIN pad is up with nothing else pending;
     * asm() asserts it is empty afterwards, so a test must queue exactly as many entries as the
     * PIN pad consumes.
     */
    private final Deque<String> pins = new ArrayDeque<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // every device has an ANDROID_ID and an installed app is signed (the caller's key is bound
        // into its keys); Robolectric sets neither
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082")};
        // Binding an Intent for either service class then yields the binder of a
        // Robolectric-created instance, so the ASM reaches the authenticator in-process instead of
        // through a real bind.
        for (Class<? extends Service> service : Arrays.asList(AsmService.class, AuthenticatorService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                    new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
        }
    }

    /** Runs the activity until it finishes, running each activity it starts for a result the same way. */
    private ShadowActivity run(Intent intent) throws Exception {
        // The class comes from the intent's component, so the same loop drives the ASM, the
        // authenticator, the PIN pad and the confirmation screen; the intent must name a
        // component.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        Activity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        // Set before setup() so it is already in place while onCreate and onResume run.
        shadow.setCallingPackage(app.getPackageName());
        controller.setup();
        // At most 3000 rounds of 300 ms of looper time, with one action per round; the loop stops
        // as soon as the activity is finishing.
        for (int i = 0; i < 3000 && !activity.isFinishing(); i++) {
            // Advancing the clock runs posted and delayed main-thread work, including work that
            // binder calls post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null) {
                // A child started for a result is run to its end first, and its code and intent
                // are then handed back through receiveResult, which is how onActivityResult is
                // reached here.
                ShadowActivity result = run(started.intent);
                shadow.receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
            } else if (activity instanceof PincodeAuthenticatorActivity && !pins.isEmpty()) {
                // Each PIN-pad round pops one whole entry, so with "000000" to "444444" five
                // rounds each try a different wrong PIN.
                for (char digit : pins.pop().toCharArray()) {
                    for (int k = 0; k < 10; k++) {
                        // All ten keys are scanned and only keys whose label starts with the digit
                        // are clicked, so the layout order of button0 to button9 need not match
                        // their labels.
                        Button key = activity.findViewById(activity.getResources().getIdentifier("button" + k, "id", app.getPackageName()));
                        if (key.getText().charAt(0) == digit) {
                            key.performClick();
                        }
                    }
                }
            } else if (activity instanceof TransactionConfirmationActivity) {
                // Pressed every round the confirmation screen is showing and no child is pending.
                activity.findViewById(R.id.confirm_button).performClick();
            } else {
                // Gives work on other threads time to advance before the next looper step.
                Thread.sleep(5);
            }
        }
        return shadow;
    }

    /**
     * args is pasted in raw before the closing brace, so it must be empty or begin with a comma.
     */
    private JsonObject asm(String requestType, String args, String... pinEntries) throws Exception {
        pins.clear();
        pins.addAll(Arrays.asList(pinEntries));
        // For asm("GetInfo", "") the message is
        // {"requestType":"GetInfo","asmVersion":{"major":1,"minor":0},"authenticatorIndex":1}.
        ShadowActivity result = run(new Intent().setClassName(app, AsmLibActivity.class.getName())
                .setType("application/fido.uaf_asm+json").putExtra("message", "{\"requestType\":\"" + requestType
                        + "\",\"asmVersion\":{\"major\":1,\"minor\":0},\"authenticatorIndex\":1" + args + "}"));
        // An entry left over means the PIN pad appeared fewer times than the test expected.
        assertTrue(pins.isEmpty());
        // The ASM must have set a result intent carrying a JSON "message", or this line throws.
        return JsonParser.parseString(result.getResultIntent().getStringExtra("message")).getAsJsonObject();
    }

    /**
     * Queues two PIN entries and requires status 0, then returns the raw TLV registration
     * assertion decoded from base64url.
     */
    private byte[] register() throws Exception {
        JsonObject response = asm("Register", ",\"args\":{\"appID\":\"" + APP_ID
                + "\",\"username\":\"alice\",\"finalChallenge\":\"Y2hhbGxlbmdl\",\"attestationType\":15879}", PIN, PIN);
        assertEquals(0, response.get("statusCode").getAsInt());
        return BaseEncoding.base64Url().decode(response.getAsJsonObject("responseData").get("assertion").getAsString());
    }

    /**
     * keyId goes into a one-element keyIDs array; args adds fields such as transaction and, like
     * asm(), must be empty or begin with a comma.
     */
    private JsonObject authenticate(String keyId, String args, String... pinEntries) throws Exception {
        return asm("Authenticate", ",\"args\":{\"appID\":\"" + APP_ID + "\",\"keyIDs\":[\"" + keyId
                + "\"],\"finalChallenge\":\"Y2hhbGxlbmdl\"" + args + "}", pinEntries);
    }

    /** The first TLV inside an assertion (the signed part) and the ECDSA signature over it. */
    private static boolean verifies(byte[] assertion, byte[] signatureValue, PublicKey key) throws Exception {
        // Bytes 0 to 3 are the outer tag and length, the first inner TLV's tag is at 4 and its
        // little-endian length at 6, so the signed range runs from 4 to 8 + length; for a length
        // of 300 that is bytes 4 to 307, 304 bytes in all.
        int length = ByteBuffer.wrap(assertion, 6, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        java.security.Signature signature = java.security.Signature.getInstance("SHA256withECDSA");
        signature.initVerify(key);
        signature.update(Arrays.copyOfRange(assertion, 4, 8 + length));
        return signature.verify(signatureValue);
    }

    /**
     * GetInfo needs no PIN; the first entry of responseData's "Authenticators" array is the PIN
     * authenticator at index 1.
     */
    @Test
    public void getInfoListsTheAuthenticatorsAndOpenSettingsAnswers() throws Exception {
        JsonObject info = asm("GetInfo", "");
        assertEquals(0, info.get("statusCode").getAsInt());
        JsonObject pin = info.getAsJsonObject("responseData").getAsJsonArray("Authenticators").get(0).getAsJsonObject();
        assertEquals("53D5#1450", pin.get("aaid").getAsString());
        assertEquals(1, pin.get("authenticatorIndex").getAsInt());
        assertEquals(4, pin.get("userVerification").getAsInt());

        // OpenSettings must also answer with status 0; any activity it starts for a result is run
        // by the same loop.
        assertEquals(0, asm("OpenSettings", "").get("statusCode").getAsInt());
    }

    @Test
    public void registerAndAuthenticateSignWithTheAttestationAndTheNewKey() throws Exception {
        byte[] regBytes = register();
        RegAssertion reg = new RegAssertion(regBytes);
        // The certificate from the basic full attestation block supplies the key that must verify
        // the registration assertion's signed part.
        PublicKey attestation = CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(reg.getAttestationBasicFull().getAttestationCert())).getPublicKey();
        assertTrue(verifies(regBytes, reg.getAttestationBasicFull().getSignature(), attestation));
        assertEquals("53D5#1450", reg.getKrd().getAaid());

        // Unpadded base64url is the form GetRegistrations returns and the form authenticate()
        // sends in keyIDs.
        String keyId = BaseEncoding.base64Url().omitPadding().encode(reg.getKrd().getKeyId());
        // The new key must be the first key ID of the first app registration.
        JsonObject registrations = asm("GetRegistrations", "");
        assertEquals(keyId, registrations.getAsJsonObject("responseData").getAsJsonArray("appRegs").get(0)
                .getAsJsonObject().getAsJsonArray("keyIDs").get(0).getAsString());

        // The transaction content is plain bytes labelled image/png; the authenticator hashes the
        // decoded bytes, not the base64url text.
        byte[] content = "Pay 1000 KRW".getBytes();
        // Sending a transaction brings up the confirmation screen, which run() confirms, before a
        // single PIN entry.
        JsonObject auth = authenticate(keyId, ",\"transaction\":[{\"contentType\":\"image/png\",\"content\":\""
                + BaseEncoding.base64Url().encode(content) + "\"}]", PIN);
        assertEquals(0, auth.get("statusCode").getAsInt());
        byte[] assertion = BaseEncoding.base64Url().decode(auth.getAsJsonObject("responseData").get("assertion").getAsString());
        AuthAssertion signed = new AuthAssertion(assertion);
        // The registration's public key is an X.509 SubjectPublicKeyInfo EC key, which is what
        // X509EncodedKeySpec expects.
        PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(reg.getKrd().getPublicKey()));
        assertTrue(verifies(assertion, signed.getSignature(), key));
        // tcHash in the signed data must equal SHA-256 of the content bytes sent.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(content), signed.getSignedData().getTcHash());
    }

    @Test
    public void authenticateWithoutKeyIdsSignsWithTheStoredKey() throws Exception {
        // Only the key ID is kept, for comparison with the one the authentication signs with.
        byte[] keyId = new RegAssertion(register()).getKrd().getKeyId();

        // The request has no keyIDs, so the ASM has to find the key for this appID on its own.
        JsonObject auth = asm("Authenticate", ",\"args\":{\"appID\":\"" + APP_ID
                + "\",\"finalChallenge\":\"Y2hhbGxlbmdl\"}", PIN);
        assertEquals(0, auth.get("statusCode").getAsInt());
        byte[] assertion = BaseEncoding.base64Url().decode(auth.getAsJsonObject("responseData").get("assertion").getAsString());
        assertArrayEquals(keyId, new AuthAssertion(assertion).getSignedData().getKeyId());
    }

    @Test
    public void deregisterRemovesTheKey() throws Exception {
        // The same unpadded base64url form that GetRegistrations reports is needed for the
        // Deregister keyID.
        String keyId = BaseEncoding.base64Url().omitPadding().encode(new RegAssertion(register()).getKrd().getKeyId());

        // No PIN entries are queued, and the empty-queue check in asm() still passes.
        JsonObject dereg = asm("Deregister", ",\"args\":{\"appID\":\"" + APP_ID + "\",\"keyID\":\"" + keyId + "\"}");
        assertEquals(0, dereg.get("statusCode").getAsInt());
        // After Deregister, GetRegistrations reports an empty appRegs array.
        assertEquals(0, asm("GetRegistrations", "").getAsJsonObject("responseData").getAsJsonArray("appRegs").size());
        // the PIN is still right, but the authenticator no longer knows the key
        assertEquals(2, authenticate(keyId, "", PIN).get("statusCode").getAsInt());
    }

    @Test
    public void aWrongPinFiveTimesIsRefused() throws Exception {
        // Registers with the right PIN first, so the later refusal comes from the entries and not
        // from a missing key.
        String keyId = BaseEncoding.base64Url().omitPadding().encode(new RegAssertion(register()).getKrd().getKeyId());

        // Five entries for five PIN-pad rounds; asm() then asserts all five were used.
        JsonObject auth = authenticate(keyId, "", "000000", "111111", "222222", "333333", "444444");
        assertEquals(3, auth.get("statusCode").getAsInt());
        // The field is read under the name exactly as the response spells it.
        assertEquals(65538, auth.get("nexsignStatudCode").getAsInt());
        assertFalse(auth.has("responseData"));
    }

    @Test
    public void externalServiceReportsNoTeeAndFailedProvisioning() throws Exception {
        // Granted before binding, since the external service is set up with this permission in
        // place.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // onBind starts the ASM activity, which the next line runs to its end.
        IBinder service = Robolectric.setupService(AsmExternalService.class).onBind(new Intent());
        run(shadowOf(app).getNextStartedActivity()); // the ASM activity it starts, with no request
        // Starts as true, so assertFalse below holds only if onFinished(false) was really called.
        final boolean[] finished = {true};
        // A local stub; asBinder returns the stub itself so it can be written into the parcel as a
        // strong binder.
        AsmAsyncCallback callback = new AsmAsyncCallback.AsmAsyncCallbackStub() {
            @Override
            public void onFinished(boolean success) {
                finished[0] = success;
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };

        // Registration of the callback answers 1, and provision later reports through it.
        assertEquals(1, call(service, AsmInterface.TRANSACTION_registerCallback, callback.asBinder()));
        assertEquals(1, call(service, AsmInterface.TRANSACTION_getTeeStatus, null)); // TEE_NOT_SUPPORTED
        // provision answers 0 and calls onFinished with false, which the next assert checks.
        assertEquals(0, call(service, AsmInterface.TRANSACTION_provision, null));
        assertFalse(finished[0]);
    }

    @Test
    public void externalServiceAnswersBeforeTheAsmActivityIsCreated() throws Exception {
        // Clearing the static leaves the service with no activity, which it must handle while
        // answering.
        AsmLibActivity.activity = null; // a new process: the activity that binding starts isn't created yet
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        IBinder service = Robolectric.setupService(AsmExternalService.class).onBind(new Intent());
        // getTeeStatus still answers 1 with no activity set.
        assertEquals(1, call(service, AsmInterface.TRANSACTION_getTeeStatus, null));
    }

    /**
     * Sends one transaction the way a generated proxy would and returns the single int the service
     * writes back.
     */
    private static int call(IBinder service, int code, IBinder argument) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The stub checks the token first, so it has to lead the parcel.
        data.writeInterfaceToken(AsmInterface.DESCRIPTOR);
        if (argument != null) {
            data.writeStrongBinder(argument);
        }
        // Flags 0 make the call synchronous, so the reply is filled when transact returns.
        service.transact(code, data, reply, 0);
        // Rethrows any exception the service wrote, before the int is read.
        reply.readException();
        return reply.readInt();
    }
}
