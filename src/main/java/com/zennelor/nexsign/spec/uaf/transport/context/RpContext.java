/*
 * An immutable relying-party context that is either assembled through the nested Builder or parsed
 * from JSON with GsonHelper. Both paths end in validate() before an instance is handed out.
 * validate() checks the optional token and the format of each AAID. toJson serializes the object
 * back with the same helper's Gson instance.
 */
package com.zennelor.nexsign.spec.uaf.transport.context;

import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonIOException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.transport.Token;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

public class RpContext implements Message {

  private final String userName;

  private final String deviceId;

  @Deprecated
  private final String policyId;

  private final String policyName;

  private final String registrationData;

  private final String transactionData;

  private final Token token;

  /**
   * Null when no AAIDs were set. getAaids hands out a read-only copy rather than this list.
   */
  private final List<String> aaids;

  public static final class Builder implements Message.Builder {

    private String userName;

    private String deviceId;

    @Deprecated
    private String policyId;

    private String policyName;

    private String registrationData;

    private String transactionData;

    private Token token;

    private List<String> aaids;

    @Override
    public RpContext build() {
      // The instance is built first and then validated, so a bad AAID or token makes build() throw
      // instead of returning a half-checked object.
      RpContext msg = new RpContext(this);
      msg.validate();
      return msg;
    }

    public Builder setAaids(List<String> aaids) {
      // A null argument keeps any list set earlier. A non-null one is copied, so later changes to
      // the caller's list do not reach the builder.
      if (aaids != null) {
        this.aaids = new ArrayList<>(aaids);
      }
      return this;
    }

    public Builder setDeviceId(DeviceIdInfo deviceIdInfo) {
      // Only the string from getDeviceIdInfo is kept, and a null deviceIdInfo throws
      // NullPointerException here.
      this.deviceId = deviceIdInfo.getDeviceIdInfo();
      return this;
    }

    @Deprecated
    public Builder setPolicyId(String policyId) {
      this.policyId = policyId;
      return this;
    }

    public Builder setPolicyName(String policyName) {
      this.policyName = policyName;
      return this;
    }

    public Builder setRegistrationData(String registrationData) {
      this.registrationData = registrationData;
      return this;
    }

    public Builder setToken(Token token) {
      this.token = token;
      return this;
    }

    public Builder setTransactionData(String transactionData) {
      this.transactionData = transactionData;
      return this;
    }

    public Builder setUserName(String userName) {
      this.userName = userName;
      return this;
    }

  }

  public static RpContext fromJson(String json) {
    RpContext msg;
    try {
      // A null result from parsing is turned into IllegalArgumentException by checkArgument(false,
      // ...).
      msg = GsonHelper.fromJson(json, RpContext.class);
      if (msg == null) {
        Preconditions.checkArgument(false, "gson.fromJson() return NULL");
      }
    } catch (JsonSyntaxException e) {
      throw new IllegalArgumentException(e);
    } catch (NullPointerException e) {
      throw new IllegalArgumentException(e);
    } catch (ClassCastException e) {
      throw new IllegalArgumentException(e);
    } catch (JsonIOException e) {
      throw new IllegalArgumentException(e);
    }

    // Objects read from JSON never pass through build(), so validation has to run here too. Its
    // failures surface as IllegalStateException, not IllegalArgumentException.
    msg.validate();
    return msg;
  }

  public List<String> getAaids() {
    // A missing list stays null rather than becoming an empty list.
    if (aaids == null) {
      return null;
    }
    return ImmutableList.copyOf(aaids);
  }

  @Override
  public void validate() {
    // The token is optional and is only validated when present.
    if (token != null) {
      Preconditions.checkState(token != null, "token has NULL");
      token.validate();
    }
    if (aaids != null) {
      // Every entry must be non-null and match the AAID pattern, so "ABCD#0001" passes and
      // "ABCD0001" fails. An empty list passes because Iterables.all is true for no elements.
      Preconditions.checkState(
          Iterables.all(aaids,
              new Predicate<String>() {
                @Override
                public boolean apply(String aaid) {
                  // Nulls are filtered here because isValidAaid calls matches on its argument and
                  // would throw NullPointerException.
                  if (aaid == null) {
                    return false;
                  }
                  return TypeValidator.isValidAaid(aaid);
                }
              }),
          "Illegal AAID format!");

    }
  }

  /**
   * Being private, this constructor means code outside the class obtains instances only through
   * Builder.build() or fromJson.
   */
  private RpContext(Builder builder) {
    this.userName = builder.userName;
    this.deviceId = builder.deviceId;
    this.policyId = builder.policyId;
    this.policyName = builder.policyName;
    this.registrationData = builder.registrationData;
    this.transactionData = builder.transactionData;
    this.token = builder.token;
    this.aaids = builder.aaids;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public String getDeviceId() {
    return deviceId;
  }

  @Deprecated
  public String getPolicyId() {
    return policyId;
  }

  public String getPolicyName() {
    return policyName;
  }

  public String getRegistrationData() {
    return registrationData;
  }

  public Token getToken() {
    return token;
  }

  public String getTransactionData() {
    return transactionData;
  }

  public String getUserName() {
    return userName;
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public String toString() {
    // Prints every field, including registrationData, transactionData and the token.
    return "RpContext{"
        + "userName='" + userName + '\''
        + ", deviceId='" + deviceId + '\''
        + ", policyId='" + policyId + '\''
        + ", policyName='" + policyName + '\''
        + ", registrationData='" + registrationData + '\''
        + ", aaids='" + aaids + '\''
        + ", transactionData='" + transactionData + '\''
        + ", token=" + token
        + '}';
  }
}
