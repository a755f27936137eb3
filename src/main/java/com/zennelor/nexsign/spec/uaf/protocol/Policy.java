/*
 * Holds an authentication policy. "accepted" is a list of groups of match criteria, and
 * "disallowed" is an optional flat list of criteria. validate() requires accepted itself, then
 * checks every group and every criteria within it, calling each criteria's own validate(). An
 * empty accepted list passes, but an empty group inside it does not. Instances come from fromJson
 * or from a Builder that takes accepted up front; both paths validate before returning.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;

public class Policy implements Message {

  private final List<List<MatchCriteria>> accepted;

  private final List<MatchCriteria> disallowed;

  public static Policy fromJson(final String jsonIn) {
    final Policy policy;
    try {
      policy = GsonHelper.fromJson(jsonIn, Policy.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException e) {
      throw new IllegalArgumentException(e);
    } catch (JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    Preconditions.checkArgument(policy != null, "gson.fromJson() return NULL");

    policy.validate();

    return policy;
  }

  /**
   * Copies each inner group and then the outer list, so neither level can be changed through the
   * result. It loops over accepted without a null check, so it relies on validate() having ensured
   * that accepted is non-null.
   */
  public List<List<MatchCriteria>> getAcceptedGroups() {
    List<List<MatchCriteria>> ret = new ArrayList<>();
    for (List<MatchCriteria> group : accepted) {
      ret.add(ImmutableList.copyOf(group));
    }
    return ImmutableList.copyOf(ret);
  }

  public List<MatchCriteria> getDisallowedList() {
    return (disallowed == null) ? null : ImmutableList.copyOf(disallowed);
  }

  @Override
  public void validate() {
    // accepted is required even though it may be empty; disallowed is optional.
    Preconditions.checkState(accepted != null, "accepted is NULL");

    for (final List<MatchCriteria> matchCriteria : accepted) {
      Preconditions.checkState(matchCriteria != null, "accepted has NULL criteria list");
      // A group that is present must contain at least one criteria.
      Preconditions.checkState(!matchCriteria.isEmpty(), "accepted has EMPTY criteria list");
      for (final MatchCriteria element : matchCriteria) {
        Preconditions.checkState(element != null, "Criteria list of accepted has NULL criteria");

        element.validate();
      }
    }

    if (disallowed != null) {
      // An absent disallowed list must be null, not empty.
      Preconditions.checkState(!disallowed.isEmpty(), "disallowed is EMPTY");

      for (final MatchCriteria element : disallowed) {
        Preconditions.checkState(element != null, "disallowed has NULL criteria");

        element.validate();
      }
    }
  }

  private Policy(Builder builder) {
    this.accepted = builder.accepted;
    this.disallowed = builder.disallowed;
  }

  public static Builder newBuilder(List<List<MatchCriteria>> accepted) {
    return new Builder(accepted);
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "Policy{" +
        "accepted=" + accepted +
        ", disallowed=" + disallowed +
        '}';
  }

  public static final class Builder implements Message.Builder {
    private List<List<MatchCriteria>> accepted;
    private List<MatchCriteria> disallowed;

    /**
     * Copies two levels deep. The outer list is copied, and then each non-null group is replaced
     * with its own copy. A null group stays null so that validate() reports it. If accepted is
     * null the field stays null, and build() then fails with "accepted is NULL".
     */
    private Builder(List<List<MatchCriteria>> accepted) {
      if (accepted != null) {
        this.accepted = new ArrayList<>(accepted);
        for (int i = 0; i < accepted.size(); i++) {
          if (accepted.get(i) != null) {
            this.accepted.set(i, new ArrayList<>(accepted.get(i)));
          }
        }
      }
    }

    @Override
    public Policy build() {
      Policy policy = new Policy(this);
      policy.validate();
      return policy;
    }

    /**
     * A null argument keeps any earlier list instead of clearing it.
     */
    public Builder setDisallowedList(List<MatchCriteria> disallowed) {
      if (disallowed != null) {
        this.disallowed = new ArrayList<>(disallowed);
      }
      return this;
    }
  }
}
