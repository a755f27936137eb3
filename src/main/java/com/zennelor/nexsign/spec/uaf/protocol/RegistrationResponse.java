/*
 * Models a registration response made of an operation header, final challenge parameters kept as a
 * base64url string, and a list of authenticator assertions. Instances come from fromJson, which
 * turns Gson failures into IllegalArgumentException and then validates. They can also come from
 * one of two builders, whose build() validates as well. One builder takes a FinalChallengeParams
 * and encodes its JSON as UTF-8 bytes and then base64url; the other takes an already-encoded
 * string. getDecodedFcParams reverses that encoding and parses the result.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import encoding.BaseEncoding;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;

public class RegistrationResponse implements ProtocolMessage {

    private final OperationHeader header;
    /**
     * Stored in encoded form. validate() only checks that it decodes as base64url, not what the
     * decoded bytes contain.
     */
    private final String fcParams;

    private final List<AuthenticatorRegistrationAssertion> assertions;

    public static RegistrationResponse fromJson(String json) {
        final boolean IS_VALID_FROM_GSON;
        RegistrationResponse parsed;
        try {
            // Gson fills the fields directly and the builder is not involved, so the validate()
            // call below is the only check on parsed data.
            parsed = GsonHelper.fromJson(json, RegistrationResponse.class);
            IS_VALID_FROM_GSON = (parsed != null);
        }
        catch (JsonSyntaxException he) {
            throw new IllegalArgumentException(he);
        }
        catch (NullPointerException npe) {
            throw new IllegalArgumentException(npe);
        }
        catch (ClassCastException cce) {
            throw new IllegalArgumentException(cce);
        }
        catch (JsonIOException jse) {
            throw new IllegalArgumentException(jse);
        }
        Preconditions.checkArgument(IS_VALID_FROM_GSON, "gson.fromJson() return NULL");

        RegistrationResponse message = parsed;
        message.validate();
        return message;
    }

    public static Builder newBuilder(OperationHeader header, FinalChallengeParams fcParams,
                                     List<AuthenticatorRegistrationAssertion> assertions) {
        return new Builder(header, fcParams, assertions);
    }

    public static Builder newBuilder(OperationHeader header, String fcParams,
                                     List<AuthenticatorRegistrationAssertion> assertions) {
        return new Builder(header, fcParams, assertions);
    }

    /**
     * Decodes the stored string and parses the UTF-8 text as FinalChallengeParams JSON. A value
     * that is not base64url makes decode throw IllegalArgumentException.
     */
    public FinalChallengeParams getDecodedFcParams() {
        byte[] decodedFcParams = BaseEncoding.base64Url().decode(this.fcParams);
        return FinalChallengeParams.fromJson(new String(decodedFcParams, Charsets.UTF_8));
    }

    @Override
    public void validate() {
        Preconditions.checkState(header != null, "header is NULL");
        Preconditions.checkState(header.getOp() != null, "header.op is NOT initialized");
        // The operation must be exactly "Reg". A header whose op is "Auth" fails with the message
        // header.op must be "Reg"(cur:Auth).
        Preconditions.checkState(header.getOp().equals("Reg"),
                "header.op must be \"Reg\"(cur:%s)", header.getOp());
        header.validate();

        Preconditions.checkState(fcParams != null, "fcParams is NULL");
        Preconditions.checkState(!fcParams.isEmpty(), "fcParams is EMPTY");
        try {
            // The decoded bytes are discarded, since the call only proves the string is base64url.
            // Its IllegalArgumentException is rethrown as IllegalStateException to match the other
            // validate failures.
            BaseEncoding.base64Url().decode(fcParams);
        }
        catch (IllegalArgumentException iae) {
            throw new IllegalStateException("fcParams is NOT encoded as base64url");
        }

        Preconditions.checkState(assertions != null, "assertions is NULL");
        Preconditions.checkState(!assertions.isEmpty(), "assertions is EMPTY");
        // The list must hold at least one assertion, and each assertion must be non-null and pass
        // its own validate().
        for (AuthenticatorRegistrationAssertion assertion : assertions) {
            Preconditions.checkState(assertion != null, "assertions has NULL");
            assertion.validate();
        }
    }

    // builder's constructor
    private RegistrationResponse(Builder builder) {
        this.header = builder.header;
        this.fcParams = builder.fcParams;
        this.assertions = builder.assertions;
    }

    public static final class Builder implements Message.Builder {

        // mandatory fields
        private final OperationHeader header;
        private String fcParams;
        private List<AuthenticatorRegistrationAssertion> assertions;

        // constructor
        private Builder(OperationHeader header, FinalChallengeParams fcParams,
                        List<AuthenticatorRegistrationAssertion> assertions) {
            this.header = header;

            // A null fcParams leaves the field null, which build() rejects as "fcParams is NULL".
            if (fcParams != null) {
                try {
                    // The JSON text becomes UTF-8 bytes and is then base64url-encoded, which is
                    // the form getDecodedFcParams undoes.
                    this.fcParams = BaseEncoding.base64Url().encode(fcParams.toJson().getBytes("UTF-8"));
                }
                catch (UnsupportedEncodingException e) {
                    // Java guarantees the UTF-8 charset, so this branch exists only because
                    // getBytes(String) declares the checked exception.
                    throw new RuntimeException("UnsupportedEncodingException is occurred");
                }
            }

            if (assertions != null) {
                this.assertions = new ArrayList<>(assertions);
            }
        }

        // constructor
        private Builder(OperationHeader header, String fcParams,
                        List<AuthenticatorRegistrationAssertion> assertions) {
            this.header = header;

            // The string is stored as given. build() still checks that it is non-empty base64url,
            // but not that it decodes to valid FinalChallengeParams.
            this.fcParams = fcParams;

            if (assertions != null) {
                this.assertions = new ArrayList<>(assertions);
            }
        }

        @Override
        public RegistrationResponse build() {
            RegistrationResponse message = new RegistrationResponse(this);
            message.validate();
            return message;
        }
    }

    public List<AuthenticatorRegistrationAssertion> getAuthRegAssertionList() {
        // Returns an unmodifiable list, so callers cannot change the response's assertions through
        // it.
        return ImmutableList.copyOf(this.assertions);
    }

    public String getFcParams() {
        return fcParams;
    }

    @Override
    public OperationHeader getOperationHeader() {
        return header;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "RegisterResponse{" +
                "header=" + header +
                ", fcParams='" + fcParams + '\'' +
                ", assertions=" + assertions +
                '}';
    }
}
