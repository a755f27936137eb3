/*
 * Models the GetUAFRequest transport message with three optional strings, reached either by
 * parsing JSON in fromJson or by filling a Builder. Both paths end in validate, so an object
 * handed out has passed its checks. A present op must be a known operation, and a present
 * previousRequest or context must not be empty.
 */
package com.zennelor.nexsign.spec.uaf.transport;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.protocol.Operation;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

/**
 * 'GetUAFRequest' 객체 클래스.
 *
 */
public class GetUafRequest implements Message {

  /**
   * Any of the three may be null. Null means absent and skips its check in validate.
   */
  private final String op;
  private final String previousRequest;
  private final String context;

  /**
   * {@link GetUafRequest} 객체를 파싱하고 검증한다.
   *
   * @param json 'GetUAFRequest' JSON.
   * @return 'GetUAFRequest' 객체 클래스.
   */
  public static GetUafRequest fromJson(String json) {
    GetUafRequest getUafRequest;
    try {
      getUafRequest = GsonHelper.fromJson(json, GetUafRequest.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException ex) {
      // Parser failures of any of these kinds reach the caller as IllegalArgumentException, with
      // the original as the cause.
      throw new IllegalArgumentException(ex);
    } catch (JsonIOException ex) {
      throw new IllegalArgumentException(ex);
    }
    // Gson returns null for empty input, and this line reports that case as IllegalStateException
    // rather than as an argument error.
    Preconditions.checkState(getUafRequest != null, "gson.fromJson() return NULL");
    getUafRequest.validate();

    return getUafRequest;
  }

  @Override
  public void validate() {
    // Null fields pass untouched while an empty string fails, so "" and an absent field are not
    // treated alike.
    if (op != null) {
      Preconditions.checkArgument(Operation.contains(op), "op is NOT supported request");
    }

    if (previousRequest != null) {
      Preconditions.checkArgument(!previousRequest.isEmpty(), "previousRequest is EMPTY");
    }

    if (context != null) {
      Preconditions.checkArgument(!context.isEmpty(), "context is EMPTY");
    }
  }

  private GetUafRequest(Builder builder) {
    op = builder.mOperation;
    previousRequest = builder.mPreviousRequest;
    context = builder.mContext;
  }

  /**
   * {@link GetUafRequest} 객체를 빌드할 빌더 객체를 생산한다.
   *
   * @return {@link GetUafRequest} 객체를 빌드할 빌더 객체.
   */
  public static Builder newBuilder() {
    return new Builder();
  }

  public String getContext() {
    return context;
  }

  public String getOperation() {
    return op;
  }

  public String getPreviousRequest() {
    return previousRequest;
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public String toString() {
    // Null fields print as 'null' inside the quotes, so an absent field and the literal text null
    // look the same here.
    return "GetUafRequest{"
        + "op='" + op + '\''
        + ", previousRequest='" + previousRequest + '\''
        + ", context='" + context + '\''
        + '}';
  }

  /**
   * {@link GetUafRequest} 객체를 빌드하는 빌더 객체 클래스. 생산된 반환 객체에 대하여 검증이 수행된다.
   */
  public static final class Builder implements Message.Builder {
    private String mOperation;
    private String mPreviousRequest;
    private String mContext;

    private Builder() {}

    @Override
    public GetUafRequest build() {
      GetUafRequest getUafRequest = new GetUafRequest(this);
      // An invalid combination throws IllegalArgumentException from build rather than from the
      // setters, which accept any value.
      getUafRequest.validate();
      return getUafRequest;
    }

    public Builder setContext(String context) {
      mContext = context;
      return this;
    }

    public Builder setOperation(String operation) {
      mOperation = operation;
      return this;
    }

    public Builder setPreviousRequest(String previousRequest) {
      mPreviousRequest = previousRequest;
      return this;
    }
  }


}
