package com.zennelor.nexsign.spec.uaf.protocol;

import a5.a_2;

import com.google.gson.k_2;
import com.google.gson.s_2;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import y4.e;
import y4.l_2;

import z4.n_2;

/**
 * Client response to an "Auth" request; it carries the final challenge params and one or more
 * signed assertions.
 */
public class AuthenticationResponse implements ProtocolMessage {
  // Initialized in the constructor
  private final OperationHeader header;
  // base64url
  private final String fcParams;
  private final List<AuthenticatorSignAssertion> assertions;

  /**
   * Returns a {@code AuthenticationResponse} converted from a JSON representation.
   *
   * @throws IllegalArgumentException if argument cannot be parsed as JSON.
   */
  public static AuthenticationResponse fromJson(String json) {
    AuthenticationResponse authenticationResponse;
    try {
      authenticationResponse = GsonHelper.fromJson(json, AuthenticationResponse.class);
    } catch (s_2 ex) {
      throw new IllegalArgumentException(ex);
    } catch (NullPointerException ex) {
      throw new IllegalArgumentException(ex);
    } catch (ClassCastException ex) {
      throw new IllegalArgumentException(ex);
    } catch (k_2 ex) {
      throw new IllegalArgumentException(ex);
    }

    // Guards against Gson returning null for empty input before validate() is called.
    l_2.e(authenticationResponse != null, "gson.fromJson() return NULL");
    authenticationResponse.validate();

    return authenticationResponse;
  }

  /**
   * Decodes the base64url fcParams as UTF-8 JSON. validate() has already proven the decoding
   * succeeds for any built or parsed instance.
   */
  public FinalChallengeParams getDecodedFcParams() {
    byte[] decodedBytes = a_2.c().d(this.fcParams);
    return FinalChallengeParams.fromJson(new String(decodedBytes, e.c));
  }

  @Override
  public void validate() {
    l_2.q(header != null, "header is NULL");
    // Each check guards the dereference in the next; op must be exactly "Auth", and the comparison
    // is case-sensitive.
    l_2.q(header.getOp() != null, "header.op is NOT initialized");
    l_2.s(header.getOp().equals("Auth"),
        "header.op must be \"Auth\"(cur:%s)", header.getOp());

    header.validate();

    l_2.q(fcParams != null, "fcParams is NULL");
    l_2.q(!fcParams.isEmpty(), "fcParams is EMPTY");

    // fcParams must decode as base64url
    try {
      // The decoded bytes are discarded here; this call only proves the value decodes, and the
      // decoder signals failure with IllegalArgumentException.
      a_2.c().d(fcParams);
    } catch (IllegalArgumentException ex) {
      throw new IllegalStateException("fcParams is NOT encoded as base64url");
    }

    l_2.q(assertions != null, "assertions is NULL");
    // At least one assertion is required, and none may be null.
    l_2.q(!assertions.isEmpty(), "assertions is EMPTY");
    for (AuthenticatorSignAssertion elem : assertions) {
      l_2.q(elem != null, "assertions has NULL");
      elem.validate();
    }
  }

  private AuthenticationResponse(Builder builder) {
    this.header = builder.header;
    this.fcParams = builder.fcParams;
    this.assertions = builder.assertions;
  }

  public static Builder newBuilder(OperationHeader header, String fcParams, List<AuthenticatorSignAssertion> assertions) {
    return new Builder(header, fcParams, assertions);
  }

  public static final class Builder implements Message.Builder {
    private final OperationHeader header;
    private final String fcParams;
    private List<AuthenticatorSignAssertion> assertions;

    private Builder(OperationHeader header, String fcParams, List<AuthenticatorSignAssertion> assertions) {
      this.header = header;
      this.fcParams = fcParams;
      // The assertions are copied so the caller's list cannot change the built response; null
      // stays null and then fails validation.
      if (assertions != null) {
        this.assertions = new ArrayList<>(assertions);
      }
    }

    @Override
    public AuthenticationResponse build() {
      AuthenticationResponse authenticationResponse = new AuthenticationResponse(this);
      authenticationResponse.validate();
      return authenticationResponse;
    }
  }

  public List<AuthenticatorSignAssertion> getAuthSignAssertionList() {
    return n_2.z(assertions);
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
    return "AuthenticationResponse{" + "header=" + header + ", fcParams='" + fcParams + '\''
        + ", assertions=" + assertions + '}';
  }
}
