/*
 * Represents a registration request made up of an operation header, a server challenge, a username
 * and a policy, all four required. validate() requires the header's op to be "Reg", checks the
 * header itself, then checks the challenge and username lengths, and finally validates the policy.
 * Instances come from fromJson or from a Builder that takes all four values at once and validates
 * in build().
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

import com.google.common.collect.Range;

/**
 * Request message at registration operation
 */
public class RegistrationRequest implements ProtocolMessage {

  private final OperationHeader header;

  private final String challenge;

  private final String username;

  private final Policy policy;

  /**
   * Gson parse errors become IllegalArgumentException, and rule failures from checkState come out
   * as IllegalStateException.
   */
  public static RegistrationRequest fromJson(final String jsonIn) {
    final RegistrationRequest registerRequest;
    try {
      registerRequest = GsonHelper.fromJson(jsonIn, RegistrationRequest.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException e) {
      throw new IllegalArgumentException(e);
    } catch (JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    Preconditions.checkArgument(registerRequest != null, "gson.fromJson() return NULL");

    registerRequest.validate();

    return registerRequest;
  }

  @Override
  public void validate() {
    Preconditions.checkState(header != null, "header is NULL");
    // op is checked for null before equals is called, so a missing op gets this message rather
    // than a NullPointerException.
    Preconditions.checkState(header.getOp() != null, "header.op is NOT initialized");
    Preconditions.checkState(header.getOp().equals("Reg"),
        "header.op must be \"Reg\"(cur:%s)", header.getOp());
    // The header's own checks run only after op has been confirmed as "Reg". A header that is
    // valid for another operation still fails here.
    header.validate();

    Preconditions.checkState(challenge != null, "challenge is NULL");
    // Gives an empty challenge its own message before the format and length check runs.
    Preconditions.checkState(!challenge.isEmpty(), "challenge is EMPTY");
    Preconditions.checkState(TypeValidator.isValidServerChallenge(challenge),
        "Length of raw challenge is invalid(min:8, max:64)");

    Preconditions.checkState(username != null, "username is NULL");
    // For example, a 128-character username passes; an empty one or a 129-character one fails.
    Preconditions.checkState(Range.closed(1, 128).contains(username.length()),
        "Length of username is invalid(cur:%s, max:128)", username.length());

    Preconditions.checkState(policy != null, "policy is NULL");

    policy.validate();
  }

  private RegistrationRequest(Builder builder) {
    this.header = builder.header;
    this.challenge = builder.challenge;
    this.username = builder.username;
    this.policy = builder.policy;
  }

  /**
   * There are no setters, so every field is fixed here. The nested header and policy are stored by
   * reference, not copied.
   */
  public static Builder newBuilder(OperationHeader header, String challenge, String username, Policy policy) {
    return new Builder(header, challenge, username, policy);
  }

  @Override
  public OperationHeader getOperationHeader() {
    return header;
  }

  public Policy getPolicy() {
    return policy;
  }

  public String getServerChallenge() {
    return challenge;
  }

  public String getUsername() {
    return username;
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "RegisterRequest{" +
        "header=" + header +
        ", challenge='" + challenge + '\'' +
        ", username='" + username + '\'' +
        ", policy=" + policy +
        '}';
  }

  public static final class Builder implements Message.Builder {
    private final OperationHeader header;
    private final String challenge;
    private final String username;
    private final Policy policy;

    private Builder(OperationHeader header, String challenge, String username, Policy policy) {
      this.header = header;
      this.challenge = challenge;
      this.username = username;
      this.policy = policy;
    }

    @Override
    public RegistrationRequest build() {
      RegistrationRequest registerRequest = new RegistrationRequest(this);
      registerRequest.validate();

      return registerRequest;
    }
  }
}
