/*
 * Runs whole UAF operations inside Robolectric, from a request string to a checked response. setUp
 * gives the app an ANDROID_ID and a signing certificate, binds the client, ASM and authenticator
 * services in process, and resets the authenticator registry. Each test sends a message through
 * UafClient from a bare activity, and ActivityChain drives the activities that start, with typePin
 * entering the PIN whenever the PIN pad is on top. The main test registers, authenticates and
 * deregisters, verifying both signatures with the returned keys. The other tests expect refusal
 * codes for a policy no authenticator matches and for a facet list that leaves this app out.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.Signature;
import android.provider.Settings;
import android.widget.TextView;

import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uaf.asm.AsmService;
import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorService;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.pincode.PincodeAuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.client.OxygenService;
import com.zennelor.nexsign.client.uaf.client.keystore.AuthenticatorRegistry;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationResponse;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.DeregisterAuthenticator;
import com.zennelor.nexsign.spec.uaf.protocol.DeregistrationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.DeregistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;
import com.zennelor.nexsign.spec.uaf.protocol.OperationHeader;
import com.zennelor.nexsign.spec.uaf.protocol.Policy;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponse;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;
import com.zennelor.nexsign.spec.uaf.v1tlv.AuthAssertion;
import com.zennelor.nexsign.spec.uaf.v1tlv.RegAssertion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;

import appid.AppIdServer;
import stubserver.StubServer;

/**
 * UAF requests sent through UafClient from an activity, as the UMA devkit sends them, answered by
 * the SDK activity, the client, the ASM and the PIN authenticator.
 */
@RunWith(RobolectricTestRunner.class)
public class UafClientTest {

    /**
     * Every request sends this as its challenge, and registration checks it comes back as the
     * server challenge in the decoded final challenge parameters.
     */
    private static final String CHALLENGE = "c2VydmVyLWNoYWxsZW5nZS0wMDAx";
    /**
     * A policy with one accepted group that holds one criterion on a single AAID. authenticate()
     * and the deregistration name the same AAID.
     */
    private static final List<List<MatchCriteria>> PIN = criteria("53D5#1450");

    /**
     * The chain treats this activity as the bottom of its stack and returns once the first
     * activity it started finishes.
     */
    private Activity caller;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // a device has an ANDROID_ID and an installed app is signed; Robolectric sets neither
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // These three bytes are hashed again with SHA-1 in the facet test to form this app's facet
        // ID, so the two must stay equal.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {0x30, 0x01, 0x02})};
        // Each service is created once and its binder is tied to an explicit intent for that
        // class, so binding to that component gets the in-process binder.
        for (Class<? extends Service> service : List.of(OxygenService.class, AsmService.class, AuthenticatorService.class)) {
            Intent intent = new Intent(app, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    Robolectric.setupService(service).onBind(intent));
        }
        AuthenticatorRegistry.getInstance().stop(); // the client keeps it across requests, not across tests
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds a policy's accepted list: one group holding one criterion on the given AAID.
     */
    private static List<List<MatchCriteria>> criteria(String aaid) {
        return List.of(List.of(MatchCriteria.newBuilder().setAaidList(List.of(aaid)).build()));
    }

    /**
     * Builds a one-request registration message for user1. The tests pass either an empty app ID
     * or a URL returned by AppIdServer.publish.
     */
    private static String register(String appId, List<List<MatchCriteria>> accepted) {
        return message(RegistrationRequestList.newBuilder(List.of(RegistrationRequest.newBuilder(
                OperationHeader.newBuilder(Version.UPV10, "Reg").setAppId(appId).build(), CHALLENGE, "user1",
                Policy.newBuilder(accepted).build()).build())));
    }

    /**
     * The criterion names both the AAID and the key ID, so only the key from the earlier
     * registration can match. After deregistration the same request finds no key.
     */
    private static String authenticate(String keyId) {
        MatchCriteria key = MatchCriteria.newBuilder().setAaidList(List.of("53D5#1450")).setKeyIDList(List.of(keyId)).build();
        return message(AuthenticationRequestList.newBuilder(List.of(AuthenticationRequest.newBuilder(
                OperationHeader.newBuilder(Version.UPV10, "Auth").setAppId("").build(), CHALLENGE,
                Policy.newBuilder(List.of(List.of(key))).build()).build())));
    }

    /**
     * Serializes the request list to JSON and wraps that text as the protocol message of a
     * UafMessage, which is serialized again into the string UafClient takes.
     */
    private static String message(Message.Builder request) {
        return UafMessage.newBuilder(request.build().toJson()).build().toJson();
    }

    /** Types the PIN on the PIN pad (its keys are shuffled). */
    private static void typePin(Activity top) {
        // ActivityChain calls this on whatever activity is on top, so it acts only on an
        // unfinished PIN pad and does nothing on other polls.
        if (top instanceof PincodeAuthenticatorActivity && !top.isFinishing()) {
            // Because the keys are shuffled, each digit is found by scanning button0 to button9
            // for the key whose label starts with it. If 5 is on button2, only button2 is clicked
            // for that digit.
            for (char digit : "135790".toCharArray()) {
                for (int i = 0; i <= 9; i++) {
                    TextView key = top.findViewById(top.getResources().getIdentifier("button" + i, "id", top.getPackageName()));
                    if (key.getText().charAt(0) == digit) {
                        key.performClick();
                    }
                }
            }
        }
    }

    /**
     * Verifies an ECDSA signature over the SHA-256 of signedData. Both the attestation signature
     * and the authentication signature are checked this way.
     */
    private static boolean verifies(PublicKey key, byte[] signedData, byte[] signature) throws Exception {
        java.security.Signature ecdsa = java.security.Signature.getInstance("SHA256withECDSA");
        ecdsa.initVerify(key);
        ecdsa.update(signedData);
        return ecdsa.verify(signature);
    }

    @Test
    public void registerAuthenticateAndDeregisterWithThePinAuthenticator() throws Exception {
        UafClient.processRegistrationRequest(caller, 40, register("", PIN));
        Intent registered = ActivityChain.run(caller, UafClientTest::typePin);
        assertEquals(0, UafClient.getErrorCode(registered));
        // The result is unwrapped in two steps: the message extra is a UafMessage, and its
        // protocol message holds the registration response list.
        RegistrationResponse registration = RegistrationResponseList.fromJson(UafMessage.fromJson(
                registered.getStringExtra("message")).getUafProtocolMessage()).getRegistrationResponseList().get(0);
        assertEquals(CHALLENGE, registration.getDecodedFcParams().getServerChallenge());
        // The assertion arrives as base64url text. Decoding it gives the key registration data and
        // the full basic attestation.
        RegAssertion reg = new RegAssertion(BaseEncoding.base64Url().decode(registration.getAuthRegAssertionList().get(0).getAssertion()));
        PublicKey attestation = CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(reg.getAttestationBasicFull().getAttestationCert())).getPublicKey();
        // The certificate's key must verify a signature over the re-encoded Krd bytes, so parsing
        // and encoding the Krd must reproduce the signed bytes exactly.
        assertTrue(verifies(attestation, reg.getKrd().encode(), reg.getAttestationBasicFull().getSignature()));

        // authenticate() and the deregistration both name this key ID.
        String keyId = reg.getKrd().getEncodedKeyId();
        UafClient.processAuthenticationRequest(caller, 20, authenticate(keyId));
        Intent authenticated = ActivityChain.run(caller, UafClientTest::typePin);
        assertEquals(0, UafClient.getErrorCode(authenticated));
        AuthenticationResponse authentication = AuthenticationResponseList.fromJson(UafMessage.fromJson(
                authenticated.getStringExtra("message")).getUafProtocolMessage()).getAuthenticationResponseList().get(0);
        AuthAssertion signed = new AuthAssertion(BaseEncoding.base64Url().decode(authentication.getAuthSignAssertionList().get(0).getAssertion()));
        // The signed final challenge must equal the SHA-256 of the response's fcParams string,
        // taken as UTF-8 bytes.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(authentication.getFcParams().getBytes(StandardCharsets.UTF_8)),
                signed.getSignedData().getFinalChallenge());
        // The registered public key is parsed as an X.509 encoded key spec, so the Krd must carry
        // it in that encoding.
        PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(reg.getKrd().getPublicKey()));
        assertTrue(verifies(key, signed.getSignedData().encode(), signed.getSignature()));

        UafClient.processDeregistrationRequest(caller, 40, message(DeregistrationRequestList.newBuilder(List.of(
                DeregistrationRequest.newBuilder(OperationHeader.newBuilder(Version.UPV10, "Dereg").setAppId("").build(),
                        List.of(DeregisterAuthenticator.newBuilder("53D5#1450", keyId).build())).build()))));
        assertEquals(0, UafClient.getErrorCode(ActivityChain.run(caller, UafClientTest::typePin)));
        AuthenticatorRegistry.getInstance().stop(); // as the client's service does when it ends: keys are read from the ASM again
        UafClient.processAuthenticationRequest(caller, 20, authenticate(keyId));
        // With the key deleted, the same authentication must end with error code 5, the code the
        // unmatched-policy test also expects.
        assertEquals(5, UafClient.getErrorCode(ActivityChain.run(caller, UafClientTest::typePin)));
    }

    @Test
    public void policyThatNoAuthenticatorMatchesIsRefused() throws Exception {
        UafClient.processRegistrationRequest(caller, 40, register("", criteria("FFFF#FFFF")));
        Intent refused = ActivityChain.run(caller, UafClientTest::typePin);
        assertEquals(5, UafClient.getErrorCode(refused));
        // The status code extra is checked apart from the error code. Here 0x40005 pairs with
        // error 5, and in the facet test 0x30007 pairs with error 7.
        assertEquals(0x40005, refused.getIntExtra("nexsignStatusCode", -1));
    }

    @Test
    public void facetListFromTheAppIdDecidesWhoMayUseIt() throws Exception {
        // Forms this app's facet ID from the SHA-1 of the certificate bytes set in setUp, base64
        // encoded without padding.
        byte[] sha1 = MessageDigest.getInstance("SHA1").digest(new byte[] {0x30, 0x01, 0x02});
        String facet = "android:apk-key-hash:" + Base64.getEncoder().withoutPadding().encodeToString(sha1);
        // publish returns the app ID each request then carries. StubServer.stop runs in finally,
        // so it is called even when an assertion fails.
        AppIdServer server = AppIdServer.start();
        try {
            // This list names only other facets, so registration must be refused with error code
            // 7.
            String others = server.publish("/others", List.of("android:apk-key-hash:b3RoZXItYXBw", "https://www.appid.example"));
            UafClient.processRegistrationRequest(caller, 40, register(others, PIN));
            Intent refused = ActivityChain.run(caller, UafClientTest::typePin);
            assertEquals(7, UafClient.getErrorCode(refused));
            assertEquals(0x30007, refused.getIntExtra("nexsignStatusCode", -1));

            // The same list plus this app's own facet, so checkPolicy must report the request as
            // allowed.
            String ours = server.publish("/ours", List.of("android:apk-key-hash:b3RoZXItYXBw", facet));
            // checkPolicy uses its own request code, and its answer is read with
            // getCheckPolicyResponse rather than getErrorCode.
            UafClient.checkPolicy(caller, 41, register(ours, PIN));
            assertTrue(UafClient.getCheckPolicyResponse(ActivityChain.run(caller, UafClientTest::typePin)));
        } finally {
            StubServer.stop();
        }
    }
}
