/*
 * Wraps a non-empty list of authentication responses whose protocol versions are all distinct,
 * read from and written to a bare JSON array. fromJson parses with a TypeToken, validates each
 * element, and then passes the list to newBuilder(...).build(). That build copies the list and
 * runs validate, which repeats the element checks and adds the duplicate-version rule.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.util.GsonHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;

public class AuthenticationResponseList implements Message {
  private final List<AuthenticationResponse> uafAuthResponse;

  /**
   * Returns a {@code AuthenticationResponseList} converted from a JSON representation.
   *
   * @throws IllegalArgumentException if argument cannot be parsed as JSON.
   */
  public static AuthenticationResponseList fromJson(String json) {
    List<AuthenticationResponse> authenticationResponseList;
    try {
      // The TypeToken keeps the List<AuthenticationResponse> element type at runtime, so Gson
      // creates typed response objects.
      Type type = new TypeToken<List<AuthenticationResponse>>() {
      }.getType();
      authenticationResponseList = GsonHelper.fromJson(json, type);
    } catch (JsonSyntaxException e) {
      throw new IllegalArgumentException(e);
    } catch (NullPointerException e) {
      throw new IllegalArgumentException(e);
    } catch (ClassCastException e) {
      throw new IllegalArgumentException(e);
    } catch (JsonIOException e) {
      throw new IllegalArgumentException(e);
    }

    // An absent or JSON-null array is reported as IllegalArgumentException here.
    Preconditions.checkArgument(authenticationResponseList != null, "gson.fromJson() return NULL");
    // A null element raises IllegalArgumentException, while an invalid element raises
    // IllegalStateException from its own validate.
    for (AuthenticationResponse elem : authenticationResponseList) {
      Preconditions.checkArgument(elem != null, "AuthenticationResponse list has NULL");
      elem.validate();
    }

    return newBuilder(authenticationResponseList).build();
  }

  @Override
  public void validate() {
    Preconditions.checkState(uafAuthResponse != null, "uafAuthResponse is NULL");
    Preconditions.checkState(!uafAuthResponse.isEmpty(), "uafAuthResponse is EMPTY");

    // The first response whose header Version equals one already seen makes Set.add return false,
    // which throws. For example, if two responses carry equal versions, the second one triggers
    // the failure.
    Set<Version> versionSet = new HashSet<>();
    for (AuthenticationResponse elem : uafAuthResponse) {
      Preconditions.checkState(elem != null, "uafAuthResponse has NULL");

      if (!versionSet.add(elem.getOperationHeader().getUpv())) {
        throw new IllegalStateException("duplicate versions");
      }

      elem.validate();
    }
  }

  private AuthenticationResponseList(Builder builder) {
    this.uafAuthResponse = builder.uafAuthResponse;
  }

  public static Builder newBuilder(List<AuthenticationResponse> uafAuthResponse) {
    return new Builder(uafAuthResponse);
  }

  public static final class Builder implements Message.Builder {
    private List<AuthenticationResponse> uafAuthResponse;

    private Builder(List<AuthenticationResponse> uafAuthResponse) {
      // Null input leaves the field null so that validate rejects it at build. Other input is
      // copied defensively.
      if (uafAuthResponse != null) {
        this.uafAuthResponse = new ArrayList<>(uafAuthResponse);
      }
    }

    @Override
    public AuthenticationResponseList build() {
      AuthenticationResponseList authenticationResponseList =
          new AuthenticationResponseList(this);
      authenticationResponseList.validate();
      return authenticationResponseList;
    }
  }

  public List<AuthenticationResponse> getAuthenticationResponseList() {
    // Returns an immutable copy; the stored list itself is never exposed.
    return ImmutableList.copyOf(uafAuthResponse);
  }

  @Override
  public String toJson() {
    // Only the inner list is serialized, which gives the same top-level array shape that fromJson
    // expects.
    return GsonHelper.getGson().toJson(this.uafAuthResponse);
  }

  @Override
  public String toString() {
    return "UafAuthResponse{" + "uafAuthResponse=" + uafAuthResponse + '}';
  }
}
