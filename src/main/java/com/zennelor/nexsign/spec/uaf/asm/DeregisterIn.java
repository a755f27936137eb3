/*
 * Carries the app ID and key ID for a deregistration request. Instances come either from JSON
 * through fromJson or from newBuilder and build, and both routes end in validate. appID and keyID
 * must be non-null. An empty keyID is accepted as is, while a non-empty one must pass
 * TypeValidator.isValidKeyId.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

/**
 * Deregister input.
 */
public class DeregisterIn implements Message {

  private final String appID;
  private final String keyID;

  /**
   * Parse failures become IllegalArgumentException. A null result fails with
   * IllegalStateException, and the decoded values are then checked by validate.
   */
  public static DeregisterIn fromJson(String json) {
    DeregisterIn result;
    boolean isPresent;
    try {
      result = GsonHelper.fromJson(json, DeregisterIn.class);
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
    // appID only has to be non-null. An empty string passes.
    Preconditions.checkArgument(appID != null, "appID is NULL");

    Preconditions.checkArgument(keyID != null, "keyID is NULL");

    // An empty keyID skips the format check.
    if (!keyID.isEmpty()) {
      boolean result = TypeValidator.isValidKeyId(keyID);
      Preconditions.checkArgument(result, "keyID is NOT encoded as base64url");
    }
  }

  private DeregisterIn(DeregisterIn.Builder builder) {
    this.appID = builder.appID;
    this.keyID = builder.keyID;
  }

  /**
   * This is the only way to reach the private Builder constructor. Its build always validates.
   */
  public static DeregisterIn.Builder newBuilder(String appID, String keyID) {
    return new DeregisterIn.Builder(appID, keyID);
  }

  public String getAppId() {
    return appID;
  }

  public String getKeyId() {
    return keyID;
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "DeregisterIn{" + "appID='" + appID + '\'' + ", keyID='" + keyID + '\'' + '}';
  }

  /**
   * Holds both values unchanged until build, which throws IllegalArgumentException if either fails
   * validate.
   */
  public static final class Builder implements Message.Builder {

    private final String appID;
    private final String keyID;

    private Builder(String appID, String keyID) {
      this.appID = appID;
      this.keyID = keyID;
    }

    @Override
    public DeregisterIn build() {
      DeregisterIn instance = new DeregisterIn(this);
      instance.validate();
      return instance;
    }
  }
}
