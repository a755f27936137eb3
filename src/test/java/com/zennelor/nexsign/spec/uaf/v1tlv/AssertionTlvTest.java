/*
 * Builds registration and sign assertions from TLV parts filled by hand, encodes them, parses the
 * bytes back, and compares the fields. A third test gives single parsers cut-short input and
 * expects IllegalStateException from each.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;
import com.zennelor.nexsign.spec.uaf.v1tlv.ext.SdsAssertionExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Assertions built the way the authenticator builds them and read back the way the client reads them. */
@RunWith(RobolectricTestRunner.class)
public class AssertionTlvTest {

    /**
     * Returns n bytes counting up from start, wrapping through the byte cast; bytes(3, 254) gives
     * -2, -1, 0.
     */
    private static byte[] bytes(int n, int start) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (start + i);
        return b;
    }

    /**
     * challenge holds bytes 0 to 31 and keyId holds 32 to 63, so a mix-up between them shows in
     * the comparisons.
     */
    private final byte[] challenge = bytes(32, 0);
    private final byte[] keyId = bytes(32, 32);

    @Test
    public void registrationAssertionRoundTrips() {
        String vi = "QEFCQ0RFRkdISUpLTE1OT1BRUlNUVVZXWFlaW1xdXl8=";
        // The extension value is an SdsAssertionExt encoding of a one-element list, read back at
        // the end of the test.
        Extension2 ext = new Extension2().setValue(new ExtensionId().setValue("EXT_53D5_FID".getBytes()),
                new ExtensionData().setValue(new SdsAssertionExt(Collections.singletonList(vi)).encode()));
        // The registration form uses two counters and an AssertionInfo with a fourth field, which
        // is read back as the public key algorithm and encoding. The sign form below uses one
        // counter and three fields.
        Krd krd = new Krd().setValue(new Aaid().setValue("53D5#1001".getBytes()),
                new AssertionInfo().setValue((short) 1, (byte) 1, (short) 1, (short) 0x100),
                new FinalChallenge().setValue(challenge), new KeyId().setValue(keyId),
                new Counters().setValue(5, 7), new PubKey().setValue(bytes(65, 4)), ext);
        // The surrogate attestation is built with only a signature.
        byte[] encoded = new RegAssertion().setValue(krd, new AttestationBasicSurrogate()
                .setValue(new Signature().setValue(bytes(70, 9)))).encode();

        RegAssertion parsed = new RegAssertion(encoded);
        Krd back = parsed.getKrd();
        assertEquals("53D5#1001", back.getAaid());
        assertEquals("ICEiIyQlJicoKSorLC0uLzAxMjM0NTY3ODk6Ozw9Pj8", back.getEncodedKeyId()); // unpadded, as the ASM stores it
        assertArrayEquals(challenge, back.getFinalChallenge());
        // The first Counters value reads back as the sign counter and the second as the
        // registration counter.
        assertEquals(5, back.getSignCounter());
        assertEquals(7, back.getRegCounter());
        assertEquals((short) 0x100, back.getAssertionInfo().getPublicKeyAlgAndEncoding());
        assertArrayEquals(bytes(70, 9), parsed.getAttestationBasicSurrogate().getSignature());
        assertEquals(Collections.singletonList(vi), new SdsAssertionExt(back.getExtension()).getEncodedViList());
    }

    @Test
    public void signAssertionRoundTrips() {
        SignedData signed = new SignedData().setValue(new Aaid().setValue("53D5#1001".getBytes()),
                new AssertionInfo().setValue((short) 1, (byte) 1, (short) 1),
                new AuthenticatorNonce().setValue(bytes(8, 1)), new FinalChallenge().setValue(challenge),
                new TransactionContentHash().setValue(new byte[0]), new KeyId().setValue(keyId),
                new Counters().setValue(9));
        byte[] encoded = new AuthAssertion().setValue(signed, new Signature().setValue(bytes(64, 3))).encode();

        AuthAssertion parsed = new AuthAssertion(encoded);
        assertEquals(9, parsed.getSignedData().getSignCounter());
        assertArrayEquals(keyId, parsed.getSignedData().getKeyId());
        // An empty transaction content hash must come back as a zero-length array.
        assertEquals(0, parsed.getSignedData().getTcHash().length);
        assertArrayEquals(bytes(64, 3), parsed.getSignature());
    }

    @Test
    public void truncatedAssertionsAreRejected() {
        // A valid SignedData encoding, which the first bad case cuts short.
        byte[] signed = new SignedData().setValue(new Aaid().setValue("53D5#1001".getBytes()),
                new AssertionInfo().setValue((short) 1, (byte) 1, (short) 1),
                new AuthenticatorNonce().setValue(bytes(8, 1)), new FinalChallenge().setValue(challenge),
                new TransactionContentHash().setValue(new byte[0]), new KeyId().setValue(keyId),
                new Counters().setValue(9)).encode();
        // First, the outer TLV claims 3 more bytes than remain. Second, a counters value holds one
        // uint32 where the Reg layout needs 8 bytes. Third, an AssertionInfo holds 5 bytes and
        // lacks the fourth field.
        byte[][] bad = {
                Arrays.copyOf(signed, signed.length - 3),                                      // outer length
                TlvEncoder.newEncoder((short) 0x2E0D).putUint32(5).encode(),                    // Reg counters, 4 of 8 bytes
                TlvEncoder.newEncoder((short) 0x2E0E).putUint16((short) 1).putByte((byte) 1).putUint16((short) 1).encode(),
        };
        String[] kinds = {"signed", "counters", "info"};
        // Only one constructor runs for each index, so kinds[i] names the case that failed to
        // throw.
        for (int i = 0; i < bad.length; i++) {
            try {
                if (i == 0) new SignedData(bad[i]);
                // The "Reg" argument selects the two-counter layout, which is what makes 4 bytes
                // too short.
                if (i == 1) new Counters(bad[i], "Reg");
                if (i == 2) new AssertionInfo(bad[i], "Reg");
                fail("accepted truncated " + kinds[i]);
            } catch (IllegalStateException expected) {
                // the only exception the client catches around new RegAssertion / AuthAssertion
            }
        }
    }
}
