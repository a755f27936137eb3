/*
 * Builds the header shared by protocol messages: a version, an operation name, and an optional app
 * ID, server data and extensions. It comes either from JSON or from a Builder whose factory fixes
 * the version and operation up front. Both paths run validate() before returning. Only the
 * extension list is copied on the way in and out; the other fields are handed over as stored.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;

public class OperationHeader implements Message {

  private final Version upv;

  private final String op;

  private final String appID;

  private final String serverData;

  private final List<Extension> exts;

  /**
   * Gson parse errors become IllegalArgumentException, and a null result is rejected before
   * validate() runs.
   */
  public static OperationHeader fromJson(String jsonIn) {
    final OperationHeader header;

    try {
      header = GsonHelper.fromJson(jsonIn, OperationHeader.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException e) {
      throw new IllegalArgumentException(e);
    } catch (JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    Preconditions.checkArgument(header != null, "gson.fromJson() return NULL");

    header.validate();

    return header;
  }

  public List<Extension> getExtensionList() {
    return (exts == null) ? null : ImmutableList.copyOf(exts);
  }

  @Override
  public void validate() {
    // upv and op are the only required fields. Each is checked for null before it is used, so a
    // missing value gets its own message rather than a NullPointerException.
    Preconditions.checkState(upv != null, "upv is NULL");
    upv.validate();

    Preconditions.checkState(op != null, "op is NULL");
    Preconditions.checkState(Operation.contains(op), "op isn'tools supported");

    // The inclusive range 0..512 admits an empty appID. The length is String.length(), so for
    // example 512 characters pass and 513 fail.
    if (appID != null) {
      Preconditions.checkState(Range.closed(0, 512).contains(appID.length()),
          "Length of appID is invalid(cur:%d, max:512)", appID.length());
    }

    // The range starts at 1, so unlike appID an empty serverData is rejected. Only null skips this
    // check.
    if (serverData != null) {
      Preconditions.checkState(Range.closed(1, 1536).contains(serverData.length()),
          "Length of serverData is invalid(cur:%d, max:1536)", serverData.length());
    }

    if (exts != null) {
      Preconditions.checkState(!exts.isEmpty(), "exts is EMPTY");

      for (final Extension element : exts) {
        Preconditions.checkState(element != null, "exts has NULL");
        element.validate();
      }
    }
  }

  /**
   * Copies the builder's fields without validating them; build() runs validate() afterwards.
   */
  public OperationHeader(Builder builder) {
    this.upv = builder.upv;
    this.op = builder.op;
    this.appID = builder.appID;
    this.serverData = builder.serverData;
    this.exts = builder.exts;
  }

  /**
   * upv and op are stored as given. A null here is only rejected when build() validates.
   */
  public static Builder newBuilder(Version upv, String op) {
    return new Builder(upv, op);
  }

  public String getAppId() {
    return appID;
  }

  public String getOp() {
    return op;
  }

  public String getServerData() {
    return serverData;
  }

  public Version getUpv() {
    return upv;
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "OperationHeader{" +
        "upv=" + upv +
        ", op='" + op + '\'' +
        ", appID='" + appID + '\'' +
        ", serverData='" + serverData + '\'' +
        ", exts=" + exts +
        '}';
  }

  public static final class Builder implements Message.Builder {
    private final Version upv;
    private final String op;
    private String appID;
    private String serverData;
    private List<Extension> exts;

    private Builder(Version upv, String op) {
      this.upv = upv;
      this.op = op;
    }

    @Override
    public OperationHeader build() {
      OperationHeader header = new OperationHeader(this);
      header.validate();
      return header;
    }

    /**
     * A null argument clears appID, which is allowed because the field is optional.
     */
    public Builder setAppId(String appId) {
      this.appID = appId;
      return this;
    }

    public Builder setServerData(String serverData) {
      this.serverData = serverData;
      return this;
    }

    /**
     * A null argument keeps any earlier list. A non-null list is copied so the caller cannot
     * change it later.
     */
    public Builder setExtensionList(List<Extension> exts) {
      if (exts != null) {
        this.exts = new ArrayList<>(exts);
      }
      return this;
    }
  }
}
