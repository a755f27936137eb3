/*
 * Wraps a non-empty list of authentication requests that each carry a distinct protocol version,
 * and converts it to and from a bare JSON array. fromJson parses the array with a TypeToken and
 * validates every element. It then hands the list to newBuilder(...).build(), which copies the
 * list and runs validate on the whole list. Because validate also re-validates each element,
 * parsed elements are checked twice.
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

public class AuthenticationRequestList implements Message {
  private final List<AuthenticationRequest> uafAuthRequest;

  /**
   * Returns a {@code AuthenticationRequestList} converted from a JSON representation.
   *
   * @throws IllegalArgumentException if argument cannot be parsed as JSON.
   */
  public static AuthenticationRequestList fromJson(String json) {
    List<AuthenticationRequest> authenticationRequestList;
    try {
      // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson builds
      // AuthenticationRequest objects rather than untyped maps.
      Type type = new TypeToken<List<AuthenticationRequest>>() {
      }.getType();
      authenticationRequestList = GsonHelper.fromJson(json, type);
    } catch (JsonSyntaxException e) {
      throw new IllegalArgumentException(e);
    } catch (NullPointerException e) {
      throw new IllegalArgumentException(e);
    } catch (ClassCastException e) {
      throw new IllegalArgumentException(e);
    } catch (JsonIOException e) {
      throw new IllegalArgumentException(e);
    }

    Preconditions.checkArgument(authenticationRequestList != null, "gson.fromJson() return NULL");
    // A null element is reported here as IllegalArgumentException. An element failing its own
    // rules throws IllegalStateException from its validate call.
    for (AuthenticationRequest elem : authenticationRequestList) {
      Preconditions.checkArgument(elem != null, "AuthenticationRequest list has NULL");
      elem.validate();
    }

    return newBuilder(authenticationRequestList).build();
  }

  @Override
  public void validate() {
    Preconditions.checkState(uafAuthRequest != null, "mUafAuthRequest is NULL");
    Preconditions.checkState(!uafAuthRequest.isEmpty(), "mUafAuthRequest is EMPTY");

    // Set.add returns false for a version already seen. For example, if two requests carry equal
    // Version values in their headers, the second add fails and the list is rejected. This depends
    // on Version's equals and hashCode.
    Set<Version> versionSet = new HashSet<>();
    for (AuthenticationRequest elem : uafAuthRequest) {
      Preconditions.checkState(elem != null, "mUafAuthRequest has NULL");

      if (!versionSet.add(elem.getOperationHeader().getUpv())) {
        throw new IllegalStateException("duplicate versions");
      }

      elem.validate();
    }
  }

  private AuthenticationRequestList(Builder builder) {
    this.uafAuthRequest = builder.uafAuthRequest;
  }

  public static Builder newBuilder(List<AuthenticationRequest> uafAuthRequest) {
    return new Builder(uafAuthRequest);
  }

  public static final class Builder implements Message.Builder {
    private List<AuthenticationRequest> uafAuthRequest;

    private Builder(List<AuthenticationRequest> uafAuthRequest) {
      // A null list leaves the field null, which validate then rejects. A non-null list is copied
      // so the caller cannot change it after build.
      if (uafAuthRequest != null) {
        this.uafAuthRequest = new ArrayList<>(uafAuthRequest);
      }
    }

    @Override
    public AuthenticationRequestList build() {
      AuthenticationRequestList authenticationRequestList = new AuthenticationRequestList(this);
      authenticationRequestList.validate();
      return authenticationRequestList;
    }
  }

  public List<AuthenticationRequest> getAuthenticationRequestList() {
    // validate has already excluded null elements, which ImmutableList.copyOf would otherwise
    // reject.
    return ImmutableList.copyOf(uafAuthRequest);
  }

  @Override
  public String toJson() {
    // Serializes only the inner list, so the output is a top-level JSON array, the same shape
    // fromJson reads.
    return GsonHelper.getGson().toJson(this.uafAuthRequest);
  }

  @Override
  public String toString() {
    return "UafAuthRequest{" + "mUafAuthRequest=" + uafAuthRequest + '}';
  }
}
