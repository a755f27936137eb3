/*
 * Models a UAF authentication request made of an operation header, a server challenge, an optional
 * transaction list and a policy, and checks it against the message rules. Objects come from two
 * paths: fromJson parses through GsonHelper and then calls validate, while newBuilder with
 * optional setTransactionList and then build constructs and also calls validate. So an object from
 * either public path has passed validate. The private constructor only copies the builder's
 * fields, and validate hands the nested checks to the header, transaction and policy objects and
 * the challenge format to TypeValidator.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;

public class AuthenticationRequest implements ProtocolMessage {
  // Initialized in the constructor
  private final OperationHeader header;
  private final String challenge;
  /**
   * Optional: null means no transactions, but a present list must be non-empty with no null
   * elements.
   */
  private final List<Transaction> transaction;
  private final Policy policy;

  /**
   * Returns a {@code AuthenticationRequest} converted from a JSON representation.
   *
   * @throws IllegalArgumentException if argument cannot be parsed as JSON.
   */
  public static AuthenticationRequest fromJson(String json) {
    AuthenticationRequest authenticationRequest;
    try {
      // The parsed object does not pass through Builder.build, so validate is called explicitly
      // after the null check below.
      authenticationRequest = GsonHelper.fromJson(json, AuthenticationRequest.class);
    } catch (JsonSyntaxException e) {
      // Each parser failure type is rewrapped as IllegalArgumentException, so callers handle bad
      // input through one exception type.
      throw new IllegalArgumentException(e);
    } catch (NullPointerException e) {
      throw new IllegalArgumentException(e);
    } catch (ClassCastException e) {
      throw new IllegalArgumentException(e);
    } catch (JsonIOException e) {
      throw new IllegalArgumentException(e);
    }

    // A null parse result is rejected as a bad argument here, before validate would be called on a
    // null reference.
    Preconditions.checkArgument(authenticationRequest != null, "gson.fromJson() return NULL");
    authenticationRequest.validate();

    return authenticationRequest;
  }

  /**
   * Returns the list of transactions, or null if there is none.
   */
  public List<Transaction> getTransactionList() {
    // Null stays null so callers can tell an absent list from a present one. Otherwise an
    // ImmutableList copy is returned, so caller changes cannot reach the stored list.
    if (transaction == null) {
      return null;
    }

    return ImmutableList.copyOf(transaction);
  }

  @Override
  public void validate() {
    // Checks run in order and the first failing rule supplies the IllegalStateException message.
    // op is null-checked before equals so that a missing op gives a clear message.
    Preconditions.checkState(header != null, "header is NULL");
    Preconditions.checkState(header.getOp() != null, "header.op is NOT initialized");
    Preconditions.checkState(header.getOp().equals("Auth"),
        "header.op must be \"Auth\"(cur:%s)", header.getOp());

    header.validate();

    Preconditions.checkState(challenge != null, "challenge is NULL");
    Preconditions.checkState(!challenge.isEmpty(), "challenge is EMPTY");
    // The format rule itself lives in TypeValidator.isValidServerChallenge, and only its boolean
    // result is used here.
    Preconditions.checkState(TypeValidator.isValidServerChallenge(challenge),
        "Length of raw challenge is invalid(min:8, max:64)");

    if (transaction != null) {
      Preconditions.checkState(!transaction.isEmpty(), "transaction is EMPTY");
      for (Transaction elem : transaction) {
        Preconditions.checkState(elem != null, "transaction has NULL");
        elem.validate();
      }
    }

    Preconditions.checkState(policy != null, "policy is NULL");
    policy.validate();
  }

  private AuthenticationRequest(Builder builder) {
    this.header = builder.header;
    this.challenge = builder.challenge;
    this.transaction = builder.transaction;
    this.policy = builder.policy;
  }

  /**
   * Header, challenge and policy are required and fixed when the builder is created. Transactions
   * are the only optional part and are set afterwards.
   */
  public static Builder newBuilder(OperationHeader header, String challenge, Policy policy) {
    return new Builder(header, challenge, policy);
  }

  public static final class Builder implements Message.Builder {
    private final OperationHeader header;
    private final String challenge;
    private final Policy policy;

    private List<Transaction> transaction;

    private Builder(OperationHeader header, String challenge, Policy policy) {
      this.header = header;
      this.challenge = challenge;
      this.policy = policy;
    }

    @Override
    public AuthenticationRequest build() {
      // Constructing and validating happen together, so an invalid combination fails here with
      // IllegalStateException instead of yielding an object.
      AuthenticationRequest authenticationRequest = new AuthenticationRequest(this);
      authenticationRequest.validate();
      return authenticationRequest;
    }

    /**
     * Copies the caller's list so later changes to it do not affect the builder. Passing null
     * leaves any earlier value in place rather than clearing it.
     */
    public Builder setTransactionList(List<Transaction> transaction) {
      if (transaction != null) {
        this.transaction = new ArrayList<>(transaction);
      }
      return this;
    }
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

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "AuthenticationRequest{" + "header=" + header + ", challenge='" + challenge + '\''
        + ", transaction=" + transaction + ", policy=" + policy + '}';
  }
}
