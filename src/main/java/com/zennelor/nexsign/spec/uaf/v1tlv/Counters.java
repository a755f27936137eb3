/*
 * Holds the 0x2E0D counters in a layout chosen by the operation string. "Reg" carries a signature
 * counter and a registration counter as two 32-bit fields; "Auth" carries only the signature
 * counter. The setValue overload that runs, or the parsing constructor's argument, fixes the
 * operation. encode validates and then writes 8 or 4 value bytes, and getRegCounter answers only
 * for Reg.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import static validation.Preconditions.check;

public class Counters implements Tag
{
    // TAG_UAFV1_AUTH_ASSERTION_INFO_COUNTERS    = 0X2E0D
    // TAG_UAFV1_REG_ASSERTION_INFO_COUNTERS     = 0X2E0D
    private static short tag = (short)0x2E0D;
    /**
     * Read as a signed int, so a stored counter of 2^31 or more becomes negative and fails
     * validate.
     */
    private int signCounter;
    private int regCounter;

    private String operation;

    public byte[] encode()
    {
        validate();

        byte[] encoded;
        if ("Reg".equals(operation)) {
            encoded = TlvEncoder.newEncoder(tag).putUint32(signCounter).putUint32(regCounter).encode();
        } else if ("Auth".equals(operation)) {
            encoded = TlvEncoder.newEncoder(tag).putUint32(signCounter).encode();
        } else {
            throw new IllegalStateException("Unsupported operation(" + operation + ")");
        }

        return encoded;
    }

    public int getRegCounter() {
        if (!operation.equals("Reg")) {
            throw new UnsupportedOperationException("The method is unsupported when the operation is 'Auth'");
        }
        return regCounter;
    }

    public Counters setValue(int signCounter, int regCounter)
    {
        this.signCounter = signCounter;
        this.regCounter = regCounter;
        this.operation = "Reg";
        return this;
    }

    @Override
    public void validate()
    {
        // A no-arg instance on which no setValue has run fails here.
        check((this.operation != null), "operation is NULL");
        // Zero is accepted; only negative values fail.
        check((signCounter >= 0), "signCounter is not set");

        if ("Reg".equals(this.operation)) {
            check((regCounter >= 0), "regCounter is not set");
        } else if (!"Auth".equals(this.operation)){
            throw new IllegalStateException("Unsupported operation(" + this.operation + ")");
        }
    }

    public Counters(byte[] data, String operation)
    {
        this(Tlv.newTlv(tag, data), operation);
    }

    public Counters(Tlv tlv, String operation)
    {
        // Reads 4 bytes for Auth or 8 for Reg. A shorter value turns BufferUnderflowException into
        // IllegalStateException, and extra trailing bytes are left unread.
        ByteBuffer valueBuffer = tlv.getValueBuffer();

        try {
            this.signCounter = valueBuffer.getInt();
            if ("Reg".equals(operation)) {
                this.regCounter = valueBuffer.getInt();
            }
        } catch (BufferUnderflowException be) {
            String exceptionMessage = "BufferUnderflowException is occurred. The buffer has invalid length";
            throw new IllegalStateException(exceptionMessage);
        }

        // This check runs only after reading, so an unknown operation reads just the signature
        // counter and then fails with IllegalArgumentException.
        if (!"Reg".equals(operation) && !"Auth".equals(operation)) {
            throw new IllegalArgumentException("Unsupported operation(" + operation + ")");
        }

        this.operation = operation;
        validate();
    }

    public Counters() {}

    public Counters setValue(int signCounter)
    {
        this.signCounter = signCounter;
        // Switches to Auth. A registration counter from an earlier Reg setValue stays in its
        // field, but encode no longer writes it and getRegCounter throws.
        this.operation = "Auth";
        return this;
    }

    public int getSignCounter() {
        return signCounter;
    }
}
