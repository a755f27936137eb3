/*
 * Wraps the app registrations returned by a GetRegistrations call. validate requires a non-null
 * list and calls each entry's own validate, while an empty list passes. fromJson and the Builder
 * both finish with validate. getAppRegistrationList returns an immutable copy, so the held list
 * cannot be changed from outside.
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
 * GetRegistrations output.
 */
public class GetRegistrationsOut implements Message {

  private final List<AppRegistration> appRegs;

  /**
   * Parse failures become IllegalArgumentException. A null result fails with IllegalStateException
   * before validate runs.
   */
  public static GetRegistrationsOut fromJson(String json) {
    GetRegistrationsOut result;
    boolean isPresent;
    try {
      result = GsonHelper.fromJson(json, GetRegistrationsOut.class);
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
    Preconditions.checkArgument(appRegs != null, "appRegs is NULL");
    // Each entry must be non-null and pass its own validate. The first failure throws
    // IllegalArgumentException.
    for (AppRegistration element : appRegs) {
      Preconditions.checkArgument(element != null, "appRegs has NULL");
      element.validate();
    }
  }

  private GetRegistrationsOut(GetRegistrationsOut.Builder builder) {
    this.appRegs = builder.appRegs;
  }

  public static GetRegistrationsOut.Builder newBuilder(List<AppRegistration> appRegs) {
    return new GetRegistrationsOut.Builder(appRegs);
  }

  /**
   * ImmutableList.copyOf gives callers a snapshot they cannot modify. It needs a non-null list
   * without null entries, which validate guarantees.
   */
  public List<AppRegistration> getAppRegistrationList() {
    return ImmutableList.copyOf(appRegs);
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "GetRegistrationsOut{" + "appRegs=" + appRegs + '}';
  }

  public static final class Builder implements Message.Builder {

    private List<AppRegistration> appRegs;

    /**
     * Copies the list so later caller changes do not leak in. A null argument leaves the field
     * null, which build then rejects.
     */
    private Builder(List<AppRegistration> appRegs) {
      if (appRegs != null) {
        this.appRegs = new ArrayList<AppRegistration>(appRegs);
      }
    }

    @Override
    public GetRegistrationsOut build() {
      GetRegistrationsOut instance = new GetRegistrationsOut(this);
      instance.validate();
      return instance;
    }
  }
}
