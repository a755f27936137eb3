/*
 * Holds the 0x2E0E assertion-info fields in one of two layouts, chosen by the operation string.
 * "Reg" carries authenticator version, authentication mode, signature algorithm and public key
 * algorithm; "Auth" leaves out the public key algorithm. The operation is fixed either by which
 * setValue overload runs or by the parsing constructor's argument, and encode, validate and
 * getPublicKeyAlgAndEncoding all branch on it. Parsing reads the fields in the same order encode
 * writes them and validates at the end.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.common.registry.AuthenticationAlgorithm;
import com.zennelor.nexsign.spec.common.registry.PublicKeyFormat;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import static validation.Preconditions.check;

public class AssertionInfo implements Tag
{
    //TAG_UAFV1_AUTH_ASSERTION_INFO = 0X2E0E
    //TAG_UAFV1_REG_ASSERTION_INFO  = 0X2E0E
    private static short tag = (short)0x2E0E;
    private short authenticatorVersion;
    private byte authenticationMode;
    private short signatureAlgAndEncoding;
    private short publicKeyAlgAndEncoding;

    /**
     * Either "Reg" or "Auth". It stays null on a no-arg instance until a setValue runs; encode and
     * validate then throw IllegalStateException, and getPublicKeyAlgAndEncoding throws
     * NullPointerException.
     */
    private String operation;

    public byte[] encode()
    {
        byte[] encoded;
        // The Reg value is 2 + 1 + 2 + 2 = 7 bytes: version, mode, signature algorithm, public key
        // algorithm. The Auth branch below writes the first three, 5 bytes.
        if ("Reg".equals(operation)) {
            encoded =
                TlvEncoder.newEncoder(tag)
                    .putUint16(authenticatorVersion)
                    .putByte(authenticationMode)
                    .putUint16(signatureAlgAndEncoding)
                    .putUint16(publicKeyAlgAndEncoding)
                    .encode();
        } else if ("Auth".equals(operation)) {
            encoded =
                TlvEncoder.newEncoder(tag)
                    .putUint16(authenticatorVersion)
                    .putByte(authenticationMode)
                    .putUint16(signatureAlgAndEncoding)
                    .encode();
        } else {
            throw new IllegalStateException("Unsupported operation(" + operation + ")");
        }

        return encoded;
    }

    public short getPublicKeyAlgAndEncoding() {
        // Any operation other than "Reg" throws here, "Auth" included, because an Auth value never
        // carries this field.
        if (!operation.equals("Reg")) {
            throw new UnsupportedOperationException("The method is unsupported when the operation is 'Auth'");
        }
        return publicKeyAlgAndEncoding;
    }

    /**
     * The four-argument overload selects the Reg layout and the three-argument overload selects
     * Auth, so the overload a caller uses decides which fields encode writes.
     */
    public AssertionInfo setValue(short authenticatorVersion,
                      byte authenticationMode,
                      short signatureAlgAndEncoding,
                      short publicKeyAlgAndEncoding)
    {
        this.authenticatorVersion = authenticatorVersion;
        this.authenticationMode = authenticationMode;
        this.signatureAlgAndEncoding = signatureAlgAndEncoding;
        this.publicKeyAlgAndEncoding = publicKeyAlgAndEncoding;
        this.operation = "Reg";
        return this;
    }

    @Override
    public void validate()
    {
        // This check runs before the operation branch for both layouts, so an unknown signature
        // algorithm is reported even when the operation is also unknown.
        check(AuthenticationAlgorithm.contains(signatureAlgAndEncoding),
              "AssertionInfo.signatureAlgAndEncoding is unsupported algorithm");

        if ("Reg".equals(this.operation)) {
            // Reg accepts only mode 0x01, while the Auth branch accepts 0x01 or 0x02.
            check(0x01 == authenticationMode,"For Reg AssertionInfo.authenticationMode must be 0x01");
            check(PublicKeyFormat.contains(publicKeyAlgAndEncoding),
                  "AssertionInfo.publicKeyAlgAndEncoding is unsupported algorithm");
        } else if ("Auth".equals(this.operation)) {
            check((0x01 == authenticationMode || 0x02 == authenticationMode),
                  "For Auth AssertionInfo.authenticationMode must be 0x01 or 0x02");
            // For Auth the public key field must still hold its default zero. A value left by an
            // earlier Reg setValue on the same object therefore makes this check fail after
            // switching to Auth.
            check((0 == publicKeyAlgAndEncoding),"AssertionInfo.publicKeyAlgAndEncoding have to absent in SignedData");
        } else {
            throw new IllegalStateException("Unsupported operation(" + operation + ")");
        }
    }

    public AssertionInfo(byte[] data, String operation)
    {
        this(Tlv.newTlv(tag, data), operation);
    }

    public AssertionInfo(Tlv tlv, String operation)
    {
        // The fields are read as version (2 bytes), mode (1) and signature algorithm (2), plus the
        // public key algorithm (2) for Reg. A value shorter than 5 or 7 bytes raises
        // BufferUnderflowException, which becomes IllegalStateException; extra trailing bytes are
        // left unread.
        ByteBuffer valueBuffer = tlv.getValueBuffer();
        try {
            authenticatorVersion = valueBuffer.getShort();
            authenticationMode = valueBuffer.get();
            signatureAlgAndEncoding = valueBuffer.getShort();
            // The operation argument is used here before it is checked below. An unknown operation
            // therefore reads only the 5 Auth bytes and then fails with IllegalArgumentException.
            if ("Reg".equals(operation)) {
                publicKeyAlgAndEncoding = valueBuffer.getShort();
            }
        } catch (BufferUnderflowException be) {
            throw new IllegalStateException("BufferUnderflowException is occurred. The buffer has invalid length");
        }

        if (!"Reg".equals(operation) && !"Auth".equals(operation)) {
            throw new IllegalArgumentException("Unsupported operation(" + operation + ")");
        }

        this.operation = operation;
        // Parsed instances are always validated, so their getters return values that have passed
        // the algorithm and mode checks.
        validate();
    }

    public AssertionInfo(){}

    public AssertionInfo setValue(short authenticatorVersion,
                      byte authenticationMode,
                      short signatureAlgAndEncoding)
    {
        this.authenticatorVersion = authenticatorVersion;
        this.authenticationMode = authenticationMode;
        this.signatureAlgAndEncoding = signatureAlgAndEncoding;
        this.operation = "Auth";
        return this;
    }

    public byte getAuthenticationMode() {
        return authenticationMode;
    }

    public short getAuthenticatorVersion() {
        return authenticatorVersion;
    }

    public short getSignatureAlgAndEncoding() {
        return signatureAlgAndEncoding;
    }
}
