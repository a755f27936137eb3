package com.zennelor.nexsign.spec.uaf.transport;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.protocol.Operation;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

/**
 * 'UAFRequest'를 반환하는 메시지.
 *
 */
public class ReturnUafRequest implements Message {

  /**
   * Boxed types let a missing JSON field stay null, and validate() can then detect it.
   */
  private final Integer statusCode;
  private final String uafRequest;
  private final String op;
  private final Long lifetimeMillis;
  private final Integer detailedStatusCode;
  private final String detailedStatusMessage;

  /**
   * JSON 형식으로 Serialization 된 메시지를 {@link ReturnUafRequest} 타입 객체로 파싱한다.
   *
   * @param message Serialization 된 메시지(JSON 형식).
   * @return 파싱된 메시지를 가지고 있는 {@link ReturnUafRequest} 객체.
   */
  public static ReturnUafRequest fromJson(String message) {
    ReturnUafRequest returnUafRequest;
    try {
      returnUafRequest = GsonHelper.getGson().fromJson(message, ReturnUafRequest.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException ex) {
      throw new IllegalArgumentException(ex);
    } catch (JsonIOException ex) {
      throw new IllegalArgumentException(ex);
    }
    // A null or empty JSON string makes Gson return null instead of throwing.
    Preconditions.checkState(returnUafRequest != null, "gson.fromJson() return NULL");
    returnUafRequest.validate();

    return returnUafRequest;
  }

  @Override
  public String toString() {
    // The status code is printed by name; a code that is not listed prints as an empty string.
    return "ReturnUafRequest{"
        + "statusCode=" + UafStatusCode.stringValueOf(statusCode)
        + ", uafRequest='" + uafRequest + '\''
        + ", op='" + op + '\''
        + ", lifetimeMillis=" + lifetimeMillis
        + ", detailedStatusCode='" + detailedStatusCode + '\''
        + ", detailedStatusMessage='" + detailedStatusMessage + '\''
        + '}';
  }

  /**
   * Only statusCode is required, and it must be a known UafStatusCode. The optional fields are
   * checked only when present.
   */
  @Override
  public void validate() {
    Preconditions.checkArgument(statusCode != null, "statusCode is NULL");
    Preconditions.checkArgument(UafStatusCode.contains(statusCode), "statusCode is invalid(" + statusCode + ").");

    // TODO: statusCode == UafStatusCode.OK/? -> message != null

    if (uafRequest != null) {
      Preconditions.checkArgument(!uafRequest.isEmpty(), "uafRequest is EMPTY");
    }

    if (op != null) {
      Preconditions.checkArgument(Operation.contains(op), "op is invalid(" + op + ")");
    }
    // Zero is accepted as a lifetime; only negative values are rejected.
    if (lifetimeMillis != null) {
      Preconditions.checkArgument(lifetimeMillis >= 0, "lifetimeMillis is invalid(" + lifetimeMillis + ").");
    }
  }

  private ReturnUafRequest(Builder builder) {
    statusCode = builder.mStatusCode;
    uafRequest = builder.mUafRequest;
    op = builder.mOperation;
    lifetimeMillis = builder.mLifetimeMillis;
    detailedStatusCode = builder.mDetailedStatusCode;
    detailedStatusMessage = builder.mDetailedStatusMessage;
  }

  /**
   * {@link ReturnUafRequest} 객체를 빌드할 빌더 객체를 생산한다.
   *
   * @param statusCode {@link UafStatusCode} 값.
   * @return {@link ReturnUafRequest} 객체를 빌드할 빌더 객체.
   */
  public static Builder newBuilder(int statusCode) {
    // Taking the status code here ensures every builder starts with the single required field.
    return new Builder(statusCode);
  }

  public Long getLifetimeMillis() {
    return lifetimeMillis;
  }

  public String getOperation() {
    return op;
  }

  /**
   * Auto-unboxing here throws a NullPointerException if statusCode is null, but every validated
   * instance has a non-null value.
   */
  public int getStatusCode() {
    return statusCode;
  }

  public String getUafRequest() {
    return uafRequest;
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  /**
   * {@link ReturnUafRequest} 객체를 빌드하는 빌더 객체 클래스. 생산된 반환 객체에 대하여 검증이 수행된다.
   */
  public static final class Builder implements Message.Builder {

    // statusCode INT (REQUIRED)
    // A numeric value, which essentially is a subset of HTTP status codes [RFC2616] relevant to UAF messaging,
    // using the same semantics as these HTTP response codes.
    // These values are defined by the UAFV1StatusCode type.
    public Integer mStatusCode;

    // uafRequest STRING (OPTIONAL)
    // The UAF protocol response message in the message body.
    // Note: uafRequest can be any UAF message as defined in [UAFProtocol] specification
    // which needs to be transmitted from the server to the UAF Client for processing.
    private String mUafRequest;

    // op ENUM { Reg, Auth, Dereg, Transaction } (OPTIONAL)
    // Operation type that was requested via GetUAFRequest and which is now
    // returning a result in the UAFRequest object
    private String mOperation;

    // lifetimeMillis LONG (OPTIONAL)
    // The number of milliseconds that, from the time when the message was received from the server,
    // the UAFMessage in the utafRequest element of the ReturnUAFRequest MUST be not be used (after it has
    // expired).Expiration is a mechanism to prevent the unauthorized use of UAF requests.
    private Long mLifetimeMillis;

    // detailedStatusCode
    private Integer mDetailedStatusCode;
    // detailedStatusMessage
    private String mDetailedStatusMessage;

    private Builder(int statusCode) {
      mStatusCode = statusCode;
    }

    @Override
    public ReturnUafRequest build() {
      // Because of validation, build() throws IllegalArgumentException for an unknown status code
      // or a negative lifetime.
      ReturnUafRequest returnUafRequest = new ReturnUafRequest(this);
      returnUafRequest.validate();
      return returnUafRequest;
    }

    /**
     * 'detailedStatusCode'를 설정한다.
     *
     * @param detailedStatusCode detailedStatusCode.
     * @return {@link ReturnUafRequest} 객체를 빌드할 빌더 객체.
     */
    public Builder setDetailedStatusCode(Integer detailedStatusCode) {
      mDetailedStatusCode = detailedStatusCode;
      return this;
    }

    /**
     * 'detailedStatusMessage'를 설정한다.
     *
     * @param detailedStatusMessage detailedStatusMessage.
     * @return {@link ReturnUafRequest} 객체를 빌드할 빌더 객체.
     */
    public Builder setDetailedStatusMessage(String detailedStatusMessage) {
      mDetailedStatusMessage = detailedStatusMessage;
      return this;
    }

    /**
     * 'lifetimeMillis'를 설정한다.
     *
     * @param lifetimeMillis number of milliseconds.
     * @return {@link ReturnUafRequest} 객체를 빌드할 빌더 객체.
     */
    public Builder setLifetimeMillis(Long lifetimeMillis) {
      mLifetimeMillis = lifetimeMillis;
      return this;
    }

    /**
     * 'op'를 설정한다.
     *
     * @param operation operation.
     * @return {@link ReturnUafRequest} 객체를 빌드할 빌더 객체.
     */
    public Builder setOperation(String operation) {
      mOperation = operation;
      return this;
    }

    /**
     * 'uafRequest'를 설정한다.
     *
     * @param uafRequest uafRequest.
     * @return {@link ReturnUafRequest} 객체를 빌드할 빌더 객체.
     */
    public Builder setUafRequest(String uafRequest) {
      mUafRequest = uafRequest;
      return this;
    }
  }

}
