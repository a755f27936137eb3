package com.zennelor.nexsign.spec.uaf.transport;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

/**
 * 클라이언트 측에서 서버로 보내기 위한 전송용 객체 클래스.
 *
 */
public class RequestContext {

  /**
   * These fields are not final because the setters change them after parsing.
   */
  private String userName;
  private String transactionData;

  /**
   * {@link RequestContext} 객체로 파싱한다.
   *
   * @param json {@link RequestContext} JSON.
   * @return {@link RequestContext} 객체.
   */
  public static RequestContext fromJson(String json) {
    // Unlike the other transport messages, this one is not validated after parsing, so both fields
    // may be null or empty.
    RequestContext requestContext;
    try {
      requestContext = GsonHelper.getGson().fromJson(json, RequestContext.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException ex) {
      throw new IllegalArgumentException(ex);
    } catch (JsonIOException ex) {
      throw new IllegalArgumentException(ex);
    }
    Preconditions.checkState(requestContext != null, "gson.fromJson() return NULL");

    return requestContext;
  }

  public String getTransactionData() {
    return transactionData;
  }

  public String getUserName() {
    return userName;
  }

  /**
   * 'transactionData'를 수정한다.
   *
   * @param transactionData 신규 서명 대상 메시지의 Base64 인코딩 값.
   * @return 이 {@link RequestContext} 객체.
   */
  public RequestContext setTransactionData(String transactionData) {
    // The setters return this so calls can be chained.
    this.transactionData = transactionData;
    return this;
  }

  /**
   * userName를 수정한다.
   *
   * @param userName 신규 사용자 명.
   * @return 이 {@link RequestContext} 객체.
   */
  public RequestContext setUserName(String userName) {
    this.userName = userName;
    return this;
  }

  /**
   * Serialization 하여 JSON 형식의 문자열로 반환.
   *
   * @return Serialization 된 메시지(JSON 형식).
   */
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }
}
