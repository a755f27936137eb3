/*
 * Wraps the list of authenticators returned by a GetInfo call. validate requires the list to be
 * non-null and checks every entry with its own AuthenticatorInfo.validate. The list may be empty.
 * fromJson and the Builder both finish with validate, and getAuthenticatorList hands out an
 * immutable copy.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;

/**
 * GetInfo output.
 */
public class GetInfoOut implements Message {

  /**
   * Null only until validate runs. Builder and fromJson instances are rejected before reaching
   * callers if it is null.
   */
  private final List<AuthenticatorInfo> Authenticators;

  /**
   * Parse failures become IllegalArgumentException. A null result fails with IllegalStateException
   * before validate runs.
   */
  public static GetInfoOut fromJson(String json) {
    GetInfoOut result;
    boolean isPresent;
    try {
      result = GsonHelper.fromJson(json, GetInfoOut.class);
      isPresent = result != null;
    } catch (JsonSyntaxException jse) {
      throw new IllegalArgumentException(jse);
    } catch (NullPointerException npe) {
      throw new IllegalArgumentException(npe);
    } catch (ClassCastException cce) {
      throw new IllegalArgumentException(cce);
    } catch (JsonParseException jpe) {
      throw new IllegalArgumentException(jpe);
    }
    Preconditions.checkState(isPresent, "gson.fromJson() return NULL");
    result.validate();
    return result;
  }

  @Override
  public void validate() {
    Preconditions.checkArgument(Authenticators != null, "Authenticators is NULL");
    // An empty list passes. Any null entry, or any entry failing its own checks, throws
    // IllegalArgumentException.
    for (AuthenticatorInfo element : Authenticators) {
      Preconditions.checkArgument(element != null, "Authenticators has NULL");
      element.validate();
    }
  }

  private GetInfoOut(GetInfoOut.Builder builder) {
    Authenticators = builder.authenticators;
  }

  public static GetInfoOut.Builder newBuilder(List<AuthenticatorInfo> authenticators) {
    return new GetInfoOut.Builder(authenticators);
  }

  /**
   * Returns a copy that callers cannot modify. It relies on validate having ensured the list and
   * its entries are non-null.
   */
  public List<AuthenticatorInfo> getAuthenticatorList() {
    return ImmutableList.copyOf(Authenticators);
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "GetInfoOut{" + ", Authenticators=" + Authenticators + '}';
  }

  public static final class Builder implements Message.Builder {

    private List<AuthenticatorInfo> authenticators;

    /**
     * Copies the list so later caller changes do not leak in. A null argument leaves the field
     * null, which build then rejects.
     */
    private Builder(List<AuthenticatorInfo> authenticators) {
      if (authenticators != null) {
        this.authenticators = new ArrayList<AuthenticatorInfo>(authenticators);
      }
    }

    @Override
    public GetInfoOut build() {
      GetInfoOut instance = new GetInfoOut(this);
      instance.validate();
      return instance;
    }
  }
}
