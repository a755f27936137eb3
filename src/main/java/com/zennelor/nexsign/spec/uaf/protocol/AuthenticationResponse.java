/*
 * Models a UAF authentication response: an operation header, base64url-encoded final challenge
 * parameters and a non-empty list of sign assertions. Objects come either from fromJson, which
 * parses via GsonHelper and then validates, or from newBuilder followed by build, which validates
 * after construction. validate checks only that fcParams decodes as base64url. getDecodedFcParams
 * decodes it on demand and parses the UTF-8 JSON inside into FinalChallengeParams.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.io.BaseEncoding;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;

public class AuthenticationResponse implements ProtocolMessage {
  // Initialized in the constructor
  private final OperationHeader header;
  // base64url
  private final String fcParams;
  /**
   * Required and non-empty. Each element must pass its own validate.
   */
  private final List<AuthenticatorSignAssertion> assertions;

  /**
   * Returns a {@code AuthenticationResponse} converted from a JSON representation.
   *
   * @throws IllegalArgumentException if argument cannot be parsed as JSON.
   */
  public static AuthenticationResponse fromJson(String json) {
    AuthenticationResponse authenticationResponse;
    try {
      // The parsed object bypasses Builder.build, so validate is called explicitly after the null
      // check below.
      authenticationResponse = GsonHelper.fromJson(json, AuthenticationResponse.class);
    } catch (JsonSyntaxException ex) {
      // All four parser failure types become IllegalArgumentException, as the javadoc promises.
      throw new IllegalArgumentException(ex);
    } catch (NullPointerException ex) {
      throw new IllegalArgumentException(ex);
    } catch (ClassCastException ex) {
      throw new IllegalArgumentException(ex);
    } catch (JsonIOException ex) {
      throw new IllegalArgumentException(ex);
    }

    // A null parse result is rejected before validate would be called on a null reference.
    Preconditions.checkArgument(authenticationResponse != null, "gson.fromJson() return NULL");
    authenticationResponse.validate();

    return authenticationResponse;
  }

  public FinalChallengeParams getDecodedFcParams() {
    // Decodes on every call, with no caching: base64url text becomes bytes, and the bytes are read
    // as UTF-8 JSON. Since validate checked only the encoding, the JSON content is first checked
    // here by FinalChallengeParams.fromJson.
    byte[] decodedBytes = BaseEncoding.base64Url().decode(this.fcParams);
    return FinalChallengeParams.fromJson(new String(decodedBytes, Charsets.UTF_8));
  }

  @Override
  public void validate() {
    Preconditions.checkState(header != null, "header is NULL");
    Preconditions.checkState(header.getOp() != null, "header.op is NOT initialized");
    // Responses share the "Auth" op value with requests. op is null-checked first so equals cannot
    // fail on null.
    Preconditions.checkState(header.getOp().equals("Auth"),
        "header.op must be \"Auth\"(cur:%s)", header.getOp());

    header.validate();

    Preconditions.checkState(fcParams != null, "fcParams is NULL");
    Preconditions.checkState(!fcParams.isEmpty(), "fcParams is EMPTY");

    // fcParams must decode as base64url
    try {
      // The decoded bytes are discarded, because this call only proves the encoding. Guava's
      // IllegalArgumentException is turned into IllegalStateException to match the other validate
      // failures.
      BaseEncoding.base64Url().decode(fcParams);
    } catch (IllegalArgumentException ex) {
      throw new IllegalStateException("fcParams is NOT encoded as base64url");
    }

    Preconditions.checkState(assertions != null, "assertions is NULL");
    Preconditions.checkState(!assertions.isEmpty(), "assertions is EMPTY");
    for (AuthenticatorSignAssertion elem : assertions) {
      Preconditions.checkState(elem != null, "assertions has NULL");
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

    /**
     * Only the assertions list is copied. A null list stays null and fails validate when build
     * runs.
     */
    private Builder(OperationHeader header, String fcParams, List<AuthenticatorSignAssertion> assertions) {
      this.header = header;
      this.fcParams = fcParams;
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
    // For objects from build or fromJson, validate guarantees a non-null list with no null
    // elements, so copyOf succeeds.
    return ImmutableList.copyOf(assertions);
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
