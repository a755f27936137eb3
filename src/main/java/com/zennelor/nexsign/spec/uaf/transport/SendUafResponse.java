package com.zennelor.nexsign.spec.uaf.transport;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

/**
 * 'UAFResponse'를 전송하는 메시지.
 *
 */
public class SendUafResponse implements Message {

  /**
   * uafResponse is required and must be non-empty; context is optional but cannot be empty when
   * present.
   */
  private final String uafResponse;
  private final String context;

  /**
   * JSON 형식으로 Serialization 된 메시지를 {@link SendUafResponse} 타입 객체로 파싱한다.
   *
   * @param message Serialization 된 메시지(JSON 형식).
   * @return 파싱된 메시지를 가지고 있는 {@link SendUafResponse} 객체.
   */
  public static SendUafResponse fromJson(String message) {
    // Gson and cast errors are rethrown as IllegalArgumentException so callers handle bad input
    // uniformly.
    SendUafResponse response;
    try {
      response = GsonHelper.getGson().fromJson(message, SendUafResponse.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException ex) {
      throw new IllegalArgumentException(ex);
    } catch (JsonIOException ex) {
      throw new IllegalArgumentException(ex);
    }
    // Gson returns null for null or empty input, so that case is rejected here before validate()
    // would dereference it.
    Preconditions.checkState(response != null, "gson.fromJson() return NULL");
    response.validate();

    return response;
  }

  @Override
  public void validate() {
    // The null check comes first so that isEmpty() on the next line cannot throw a
    // NullPointerException.
    Preconditions.checkArgument(uafResponse != null, "uafResponse is NULL");
    Preconditions.checkArgument(!uafResponse.isEmpty(), "uafResponse is EMPTY");

    if (context != null) {
      Preconditions.checkArgument(!context.isEmpty(), "context is EMPTY");
    }
  }

  private SendUafResponse(Builder builder) {
    uafResponse = builder.uafResponse;
    context = builder.context;
  }

  /**
   * {@link SendUafResponse} 객체를 빌드할 빌더 객체를 생산한다.
   *
   * @param uafResponse UAFResponse(JSON 형식으로 Serialization 한 값).
   * @return {@link SendUafResponse} 객체를 빌드할 빌더 객체.
   */
  public static Builder newBuilder(String uafResponse) {
    return new Builder(uafResponse);
  }

  public String getContext() {
    return context;
  }

  public String getUafResponse() {
    return uafResponse;
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "SendUafResponse{"
        + "uafResponse='" + uafResponse + '\''
        + ", context='" + context + '\''
        + '}';
  }

  /**
   * {@link SendUafResponse} 객체를 빌드하는 빌더 객체 클래스. 생산된 반환 객체에 대하여 검증이 수행된다.
   */
  public static final class Builder implements Message.Builder {

    private final String uafResponse;
    private String context;

    /**
     * The required uafResponse is fixed when the builder is created; it is checked only when
     * build() runs.
     */
    private Builder(String uafResponse) {
      this.uafResponse = uafResponse;
    }

    @Override
    public SendUafResponse build() {
      // Validation makes build() throw IllegalArgumentException for a null or empty uafResponse or
      // an empty context.
      SendUafResponse reply = new SendUafResponse(this);
      reply.validate();
      return reply;
    }

    /**
     * 'context'를 설정한다.
     *
     * @param context context.
     * @return {@link SendUafResponse} 객체를 빌드할 빌더 객체.
     */
    public Builder setContext(String context) {
      this.context = context;
      return this;
    }
  }
}
