package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.gson.k_2;
import com.google.gson.s_2;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import y4.l_2;

import z4.y_2;

/**
 * Request message at registration operation
 */
public class RegistrationRequest implements ProtocolMessage {

  private final OperationHeader header;

  private final String challenge;

  private final String username;

  private final Policy policy;

  public static RegistrationRequest fromJson(final String jsonIn) {
    final RegistrationRequest registerRequest;
    try {
      registerRequest = GsonHelper.fromJson(jsonIn, RegistrationRequest.class);
    } catch (s_2 | NullPointerException | ClassCastException e) {
      throw new IllegalArgumentException(e);
    } catch (k_2 e) {
      throw new IllegalArgumentException(e);
    }
    l_2.e(registerRequest != null, "gson.fromJson() return NULL");

    registerRequest.validate();

    return registerRequest;
  }

  @Override
  public void validate() {
    l_2.q(header != null, "header is NULL");
    l_2.q(header.getOp() != null, "header.op is NOT initialized");
    // The op must be checked for null before equals(), and the "Reg" check runs before
    // header.validate() so a wrong operation is reported first.
    l_2.s(header.getOp().equals("Reg"),
        "header.op must be \"Reg\"(cur:%s)", header.getOp());
    header.validate();

    l_2.q(challenge != null, "challenge is NULL");
    // Emptiness is reported separately before the length check of the raw challenge, which allows
    // 8 to 64 bytes.
    l_2.q(!challenge.isEmpty(), "challenge is EMPTY");
    l_2.q(TypeValidator.isValidServerChallenge(challenge),
        "Length of raw challenge is invalid(min:8, max:64)");

    l_2.q(username != null, "username is NULL");
    // Username must be 1 to 128 chars; an empty string fails here.
    l_2.r(y_2.b(1, 128).d(username.length()),
        "Length of username is invalid(cur:%s, max:128)", username.length());

    l_2.q(policy != null, "policy is NULL");

    // The policy is validated again even when it came from its own builder, because parsed JSON
    // skips that builder.
    policy.validate();
  }

  private RegistrationRequest(Builder builder) {
    this.header = builder.header;
    this.challenge = builder.challenge;
    this.username = builder.username;
    this.policy = builder.policy;
  }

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

  /**
   * All four parts are fixed at construction; build() validates, so null or wrong values only fail
   * at build time.
   */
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
