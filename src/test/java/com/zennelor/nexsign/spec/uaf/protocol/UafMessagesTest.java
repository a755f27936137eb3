/*
 * Feeds hand-written JSON to the message parsers. One test parses valid registration,
 * authentication, deregistration and trusted-facet JSON and reads fields back. Another expects
 * every malformed registration list to throw, and a third checks how KeyProtection names a bit
 * field.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zennelor.nexsign.spec.common.registry.KeyProtection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The UAF client's parsing of server messages, as its operations call it. */
@RunWith(RobolectricTestRunner.class)
public class UafMessagesTest {

    /**
     * Base64url text used as the challenge of every valid request; the bad-challenge case swaps in
     * a shorter one.
     */
    private static final String CHALLENGE = "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8";
    private static final String KEY_ID = "ICEiIyQlJicoKSorLC0uLzAxMjM0NTY3ODk6Ozw9Pj8";
    /**
     * One accepted group with one AAID of the form four characters, a hash, four characters. The
     * bad-AAID case below drops the hash.
     */
    private static final String POLICY = "{\"accepted\":[[{\"aaid\":[\"53D5#1001\"]}]]}";

    /**
     * Writes the header as raw JSON, so a major of -1 reaches the parser exactly as given.
     */
    private static String header(String op, String major) {
        return "{\"upv\":{\"major\":" + major + ",\"minor\":0},\"op\":\"" + op + "\",\"appID\":\"https://appid.example\"}";
    }

    /**
     * A null policy leaves the field out entirely rather than writing it as null.
     */
    private static String reg(String major, String challenge, String policy) {
        return "[{\"header\":" + header("Reg", major) + ",\"challenge\":\"" + challenge + "\",\"username\":\"alice\""
                + (policy == null ? "" : ",\"policy\":" + policy) + "}]";
    }

    @Test
    public void validRequestsAndFacetsParse() {
        // Wrapping and reading back goes through the same UafMessage JSON the client receives.
        String wrapped = UafMessage.newBuilder(reg("1", CHALLENGE, POLICY)).build().toJson();
        UafMessage message = UafMessage.fromJson(wrapped);
        assertEquals("Reg", message.getOperationType());
        // The protocol message is itself JSON text, parsed here by the list class for its
        // operation.
        RegistrationRequest reg = RegistrationRequestList.fromJson(message.getUafProtocolMessage())
                .getRegistrationRequestList().get(0);
        assertEquals("alice", reg.getUsername());
        assertEquals("53D5#1001", reg.getPolicy().getAcceptedGroups().get(0).get(0).getAaidList().get(0));

        AuthenticationRequest auth = AuthenticationRequestList.fromJson("[{\"header\":" + header("Auth", "1")
                + ",\"challenge\":\"" + CHALLENGE + "\",\"policy\":" + POLICY + "}]").getAuthenticationRequestList().get(0);
        assertEquals("Auth", auth.getOperationHeader().getOp());

        DeregisterAuthenticator dereg = DeregistrationRequestList.fromJson("[{\"header\":" + header("Dereg", "1")
                + ",\"authenticators\":[{\"aaid\":\"53D5#1001\",\"keyID\":\"" + KEY_ID + "\"}]}]")
                .getDeregistrationRequestList().get(0).getDeregAuthenticatorList().get(0);
        assertEquals(KEY_ID, dereg.getKeyID());

        TrustedFacetsList facets = TrustedFacetsList.fromJson("{\"trustedFacets\":[{\"version\":{\"major\":1,\"minor\":0},"
                + "\"ids\":[\"https://appid.example\",\"android:apk-key-hash:qvAmnSs9fAvyflOyfjBLWk0aKyw\"]}]}");
        // Both IDs are kept: the web origin and the APK key hash facet.
        assertEquals(2, facets.getTrustedFacetsList().get(0).getIdList().size());
    }

    @Test
    public void invalidRequestsAreRejected() {
        // Every entry must fail to parse. The fifth is a well-formed request with an Auth header
        // placed in a registration list.
        String[] bad = {
                reg("1", CHALLENGE, null),                                        // missing policy
                reg("-1", CHALLENGE, POLICY),                                     // bad version
                reg("1", "AAECAw", POLICY),                                       // 4-byte challenge (8..64)
                reg("1", CHALLENGE, "{\"accepted\":[[{\"aaid\":[\"53D51001\"]}]]}"), // bad AAID format
                "[{\"header\":" + header("Auth", "1") + ",\"challenge\":\"" + CHALLENGE + "\",\"username\":\"a\",\"policy\":" + POLICY + "}]",
                "not json",
        };
        // fail throws AssertionError, which the catch below does not take, so any accepted input
        // ends the test.
        for (String json : bad) {
            try {
                RegistrationRequestList.fromJson(json);
                fail("accepted " + json);
            } catch (IllegalArgumentException | IllegalStateException expected) {
                // the client operations catch exactly these two
            }
        }
    }

    @Test
    public void bitFieldsNameEveryFlag() {
        // 0x05 sets bits 0x01 and 0x04, named here as software then TEE, joined by " | ". Zero has
        // a name of its own, while 0x40 yields an empty string.
        assertEquals("KEY_PROTECTION_SOFTWARE | KEY_PROTECTION_TEE", KeyProtection.stringValueOf((short) 0x05));
        assertEquals("KEY_PROTECTION_UNKNOWN", KeyProtection.stringValueOf((short) 0));
        assertTrue(KeyProtection.stringValueOf((short) 0x40).isEmpty());
    }
}
