/*
 * Holds an authenticator nonce as a 0x2E0F TLV. Any value of at least 8 bytes is accepted. Parsing
 * validates at once, while a nonce given through setValue is first checked when encode runs.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

import static validation.Preconditions.check;

public class AuthenticatorNonce implements Tag
{
    //TAG_UAFV1_AUTH_ASSERTION_INFO_AUTHENTICATOR_NONCE   = 0X2E0F
    private static short tag = (short)0x2E0F;
    private byte[] authenticatorNonce;

    public byte[] encode()
    {
        validate();
        return TlvEncoder.newEncoder(tag).putBytes(authenticatorNonce).encode();
    }

    @Override
    public void validate()
    {
        check(authenticatorNonce != null, "authenticatorNonce is NULL");
        // The bound is a minimum only: a 7-byte nonce fails, while an 8-byte or longer one passes.
        check((8 <= authenticatorNonce.length), "Length of Authenticator Nonce MUST be at least 8 bytes");
    }

    public AuthenticatorNonce(byte[] data)
    {
        this(Tlv.newTlv(tag, data));
    }
    
    public AuthenticatorNonce(Tlv tlv)
    {
        authenticatorNonce  = tlv.getValue();
        validate();
    }

    public AuthenticatorNonce() { }

    public byte[] getValue() {
        return authenticatorNonce;
    }

    public AuthenticatorNonce setValue(byte[] authenticatorNonce) {
        this.authenticatorNonce = authenticatorNonce;
        return this;
    }
}
