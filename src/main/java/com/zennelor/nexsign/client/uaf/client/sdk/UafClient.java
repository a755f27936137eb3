/*
 * Static client-side API that runs FIDO UAF operations between a relying-party server and a
 * separately installed FIDO client app. Requests are fetched from the server by postUafRequest and
 * handed to the FIDO client through the Operations factories. The client's reply Intent is
 * validated by checkIntentResult and forwarded to the server by postUafResponse, which may report
 * failed registrations back to the authenticators through notifyUafResults. All state is static
 * and shared by every caller: the listener, the two network timeouts pushed into RetrofitClient
 * before each POST, the next-policy flag, and BaseOperation.clientVendorId, which checkPolicy
 * fills lazily. Further helpers store biometric security levels in secure storage and send audio
 * samples as UDP datagrams to a loopback port.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import com.google.common.io.BaseEncoding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.URLUtil;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.http.RetrofitClient;
import com.zennelor.nexsign.client.uaf.client.sdk.config.FidoClientLocator;
import com.zennelor.nexsign.client.uaf.client.sdk.operation.BaseOperation;
import com.zennelor.nexsign.client.uaf.client.sdk.operation.Operation;
import com.zennelor.nexsign.client.uaf.client.sdk.operation.Operations;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.zennelor.nexsign.spec.uaf.protocol.ChannelBinding;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponse;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;
import com.zennelor.nexsign.spec.uaf.transport.GetUafRequest;
import com.zennelor.nexsign.spec.uaf.transport.SendUafResponse;
import com.zennelor.nexsign.spec.uaf.transport.context.Context;
import com.zennelor.nexsign.spec.uaf.transport.context.RpContext;
import com.zennelor.nexsign.spec.uaf.v1tlv.RegAssertion;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;

import com.google.common.base.Preconditions;

import com.google.common.collect.Range;

/**
 * Every member is static, so a setting made by one caller applies to all later calls in the
 * process. This covers the timeouts, the listener and the next-policy flag.
 */
@SuppressWarnings("unused") public class UafClient {
  private static final String logTag = UafClient.class.getSimpleName();
  /**
   * Set by the listener-based entry points and read through getListener. Each such call replaces
   * the previous listener, so only the most recent one is kept until clearListener sets it back to
   * null.
   */
  private static OperationResultListener listener = null;
  /**
   * Measured in seconds according to the setter docs and 0 until setTimeout is called. It is
   * copied into RetrofitClient on every request and response POST, not once at startup.
   */
  private static int connectionTimeout = 0;
  private static int readTimeout = 0;
  private static boolean nextPolicyEnabled = false;
  public static TEEDeviceStatusType teeDeviceStatus;

  /**
   * Package-private reset. Without it the listener stays registered after its operation has
   * finished.
   */
  static void clearListener() {
    listener = null;
  }

  /**
   * Validates a reply Intent from the FIDO client and returns its error code, where 0 means
   * success to every caller here. Null data, a missing componentName extra, or a UAFIntentType
   * that is absent or different from intentType all give 255. Otherwise the short errorCode extra
   * is returned, which also defaults to 255 when absent. For example, a DISCOVER_RESULT Intent
   * checked against UAF_OPERATION_RESULT returns 255 even when its errorCode is 0.
   */
  private static int checkIntentResult(Intent data, String intentType) {
    String dataIntentType;

    if (data == null) {
      Log.w(logTag, "data is null");
      return 255;
    }

    // Only the presence of componentName is tested, so any non-null value passes. This also means
    // the value logged here is always null.
    if (data.getStringExtra("componentName") == null) {
      Log.w(logTag, "Intent received from invalid FIDO Client: " + data
          .getStringExtra("componentName"));
      return 255;
    }

    dataIntentType = data.getStringExtra("UAFIntentType");
    // The comparison is exact and case-sensitive. A null extra is caught by the null test before
    // equals is reached.
    if (dataIntentType == null || !intentType.equals(dataIntentType)) {
      Log.w(logTag, "Invalid intent type: " + dataIntentType);
      return 255;
    }
    // The short is widened to int, so a negative stored code stays negative and still counts as
    // failure.
    return data.getShortExtra("errorCode", (short) 255);
  }

  private static boolean isNullOrEmpty(String str) {
    return str == null || str.length() == 0;
  }

  static OperationResultListener getListener() {
    return UafClient.listener;
  }

  /**
   * Builds a GetUafRequest for the given operation type, POSTs it to the relying-party URL, and
   * wraps the parsed reply together with RetrofitClient's headers. Every failure logs and returns
   * null, so callers only ever see null or a ReturnUafRequest. The failures are an invalid URL,
   * failed context validation, a builder error, an empty reply and a parse error.
   */
  private static ReturnUafRequest postUafRequest(final String requestType, final String url,
      final String context) {
    Log.v(logTag, "getUafRequest");
    boolean isValidUrl = URLUtil.isValidUrl(url);
    if (!isValidUrl) {
      Log.w(logTag, "Uri is invalid");
      return null;
    }

    try {
      // Reg requires a username of 1 to 128 characters. A missing name fails checkNotNull with
      // NullPointerException, and an empty or 129-character name fails checkState with
      // IllegalStateException. Both exceptions are caught below and turned into a null return.
      if ("Reg".equals(requestType)) {
        RpContext context1 = RpContext.fromJson(context);
        String userName = context1.getUserName();
        Preconditions.checkNotNull(userName, "userName is NULL");
        Range<Integer> value = Range.closed(1, 128);
        Preconditions.checkState(value.contains(userName.length()),
            "Length of username is invalid(cur:%s, max:128)", userName.length());
      } else if ("Dereg".equals(requestType)) {
        RpContext context1 = RpContext.fromJson(context);
        String userName = context1.getUserName();
        String deviceId = context1.getDeviceId();
        if (!isNullOrEmpty(userName)) {
          Range<Integer> value = Range.closed(1, 128);
          Preconditions.checkState(value.contains(userName.length()),
              "Length of username is invalid(cur:%s, max:128)", userName.length());
        } else if (isNullOrEmpty(deviceId)) {
          Log.w(logTag, "userName and deviceId is empty");
          return null;
        }
      }
    } catch (IllegalStateException e) {
      Log.w(logTag, e.getMessage());
      return null;
    } catch (NullPointerException e) {
      Log.w(logTag, e.getMessage());
      return null;
    }

    String contextString = null;

    try {
      // A null context leaves contextString null, so the request is built without a context
      // instead of being rejected.
      if (context != null) {
        // The caller's JSON is rebuilt through Context's builder and serialised again. What goes
        // on the wire is Context's own JSON form, not the caller's string verbatim.
        Context context2 = Context.newBuilder(null, context).build();
        contextString = context2.toJson();
      }
    } catch (IllegalStateException e) {
      Log.w(logTag, "Context occurs IllegalStateException");
      return null;
    }

    String getRequestJson = null;
    try {
      GetUafRequest getUafRequest =
          GetUafRequest.newBuilder().setOperation(requestType).setContext(contextString).build();
      getRequestJson = getUafRequest.toJson();
    } catch (IllegalStateException e) {
      Log.w(logTag, "GetUafRequest occurs IllegalStateException");
      return null;
    }

    Log.v(logTag, "POST GetUafRequest: " + getRequestJson);
    // Both timeouts are pushed into RetrofitClient immediately before the POST. They may have
    // changed through the setters since the previous request.
    RetrofitClient.setReadTimeout(readTimeout);
    RetrofitClient.setConnectionTimeout(connectionTimeout);
    String returnRequestJson = RetrofitClient.post(url, getRequestJson, "", "");
    // An empty reply body is treated as no response, and the method returns null.
    if (returnRequestJson.equals("")) {
      Log.w(logTag, "POST GetUafRequestJson returned null");
      return null;
    }

    Log.d(logTag, "POST GetUafRequestJson returned: " + returnRequestJson);
    // result stays null when parsing throws, so a parse error also ends in a null return after
    // logging.
    ReturnUafRequest result = null;
    try {
      com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest getUafRequestImpl =
          com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest.fromJson(returnRequestJson);
      result = new ReturnUafRequest(getUafRequestImpl, RetrofitClient.getHeaders());
    } catch (IllegalArgumentException e) {
      Log.w(logTag, "ReturnUafRequest.fromJson(" + returnRequestJson + ") is failed", e);
    } catch (IllegalStateException e) {
      Log.w(logTag, "ReturnUafRequest.fromJson(" + returnRequestJson + ") is failed", e);
    }
    return result;
  }

  /**
   * Sends the FIDO client's operation result back to the relying party. The Intent must be a
   * UAF_OPERATION_RESULT with error code 0 and must carry a message extra that parses as a
   * UafMessage. Its protocol message and the optional context are then wrapped in a
   * SendUafResponse and POSTed. For registrations the outcome may also be pushed to the
   * authenticators; activity is used only for that, and the three-argument public overloads pass
   * null for it.
   */
  private static ServerResponse postUafResponse(final String url, final Intent data,
      final String contextStr, final Activity activity) {
    Log.v(logTag, "sendUafResponse");

    if (!URLUtil.isValidUrl(url)) {
      Log.w(logTag, "Uri is invalid");
      return null;
    }

    String contextString = null;

    // Any non-zero code, including the 255 returned for a malformed Intent, stops here without
    // contacting the server.
    int errorCode = UafClient.checkIntentResult(data, "UAF_OPERATION_RESULT");
    if (errorCode != 0) {
      return null;
    }

    String uafMsg;
    UafMessage uafMessage;

    if ((uafMsg = data.getStringExtra("message")) == null) {
      Log.w(logTag, "Intent does not contain message");
      return null;
    }

    try {
      uafMessage = UafMessage.fromJson(uafMsg);
    } catch (IllegalArgumentException e) {
      Log.w(logTag, "UafMessage.fromJson(" + uafMsg + ") is failed", e);
      return null;
    } catch (IllegalStateException e) {
      Log.w(logTag, "UafMessage.fromJson(" + uafMsg + ") is failed", e);
      return null;
    }

    // The context is handled the same way as in postUafRequest. A null contextStr means no context
    // is sent, while a builder failure returns null.
    try {
      if (contextStr != null) {
        Context context2 = Context.newBuilder(null, contextStr).build();
        contextString = context2.toJson();
      }
    } catch (IllegalStateException e) {
      Log.w(logTag, "Context occurs IllegalStateException");
      return null;
    }

    String sendResponseJson;
    try {
      SendUafResponse sendResponse =
          SendUafResponse.newBuilder(uafMessage.getUafProtocolMessage()).setContext(contextString)
              .build();
      sendResponseJson = sendResponse.toJson();
    } catch (IllegalStateException e) {
      Log.w(logTag, "sendUafResponse builder occurs IllegalStateException");
      return null;
    }

    Log.v(logTag, "POST SendUafResponse: " + sendResponseJson);
    RetrofitClient.setReadTimeout(readTimeout);
    RetrofitClient.setConnectionTimeout(connectionTimeout);
    String returnAckJson = RetrofitClient.post(url, sendResponseJson, "", "");
    // If a registration gets no reply at all, the authenticators are notified with status 1408
    // before null is returned. Other operation types just return null.
    if (returnAckJson == null || returnAckJson.isEmpty()) {
      if (uafMessage.getOperationType().equals("Reg")) {
        notifyUafResults(activity, 1408, uafMessage);
      }
      Log.w(logTag, "POST SendUafResponse returned null");
      return null;
    }
    Log.v(logTag, "POST SendUafResponse returned: " + returnAckJson);
    ServerResponse result;
    try {
      com.zennelor.nexsign.spec.uaf.transport.ServerResponse serverResponseImpl =
          com.zennelor.nexsign.spec.uaf.transport.ServerResponse.fromJson(returnAckJson);
      result = new ServerResponse(serverResponseImpl, RetrofitClient.getHeaders());
    } catch (IllegalArgumentException e) {
      Log.w(logTag, "ServerResponse.fromJson(" + returnAckJson + ") is failed", e);
      return null;
    } catch (IllegalStateException e) {
      Log.w(logTag, "ServerResponse.fromJson(" + returnAckJson + ") is failed", e);
      return null;
    }

    // Registration results other than status 1200 and 1202 are reported to the authenticators
    if (result.getStatusCode() != 1200
        && result.getStatusCode() != 1202
        && uafMessage.getOperationType().equals("Reg")) {
      notifyUafResults(activity, result.getStatusCode(), uafMessage);
    }

    return result;
  }

  /**
   * Decodes the registration protocol message and sends one notify operation for each
   * authenticator assertion it contains. Each notification carries the shared status code and the
   * whole UafMessage. Every assertion is base64url-decoded and parsed as a RegAssertion; one that
   * fails with IllegalStateException is logged and skipped, and the rest are still processed. The
   * return value is always true.
   */
  private static boolean notifyUafResults(final Activity activity, final int statusCode,
      final UafMessage uafMessage) {
    String uafMsg = uafMessage.getUafProtocolMessage();
    // Parsing the message as a registration response list fits both callers, because each reaches
    // this method only when the operation type is Reg.
    RegistrationResponseList registrationResponseList =
        RegistrationResponseList.fromJson(uafMsg);
    Iterator<RegistrationResponse> registrationResponseIterator =
        registrationResponseList.getRegistrationResponseList().iterator();
    while (registrationResponseIterator.hasNext()) {
      RegistrationResponse registrationResponse = registrationResponseIterator.next();

      for (AuthenticatorRegistrationAssertion authenticatorRegistrationAssertion : registrationResponse
          .getAuthRegAssertionList()) {
        RegAssertion regAssertion;
        byte[] assertion =
            BaseEncoding.base64Url().decode(authenticatorRegistrationAssertion.getAssertion());
        try {
          regAssertion = new RegAssertion(assertion);
        } catch (IllegalStateException e) {
          Log.w(logTag, "new RegAssertion(" + Arrays.toString(assertion) + ") is failed", e);
          continue;
        }

        // The AAID of the key registration data is matched below with a substring test. Any AAID
        // that contains the cached client vendor id counts as belonging to that client.
        String targetVendorId = regAssertion.getKrd().getAaid();
        Operation operation = null;
        /*
         * The SDS client is disabled for the notification when the AAID contains the vendor id
         * of the installed FIDO client, and enabled otherwise.
         */
        if (targetVendorId.contains(BaseOperation.clientVendorId)) {
          operation = Operations.newNotifyUafResult(activity, statusCode, uafMessage);
          operation.setSdsClientEnabled(false);
        } else {
          operation = Operations.newNotifyUafResult(activity, statusCode, uafMessage);
          operation.setSdsClientEnabled(true);
        }
        // execute is called once per assertion inside the loop. For example, a list of two
        // responses with two assertions each triggers four notifications.
        operation.execute();
      }
    }
    return true;
  }

  /**
   * Process the registration, authentication or deregistration request received from the RP This
   * API requests the FIDO functions (e.g. registration, , authentication and so on) to the FIDO
   * Client and receives a response from the FIDO Client.
   *
   * @param activity Instance of the Activity which is used for receiving UAFIntent from FIDO Client
   * @param requestCode RequestCode of Activity which is used for receiving UAFIntent from FIDO
   * Client
   * @param uafRequest A String representing the FIDO Request message framed in JSON format.
   * Currently, it is the data received from the RP server by the getRegistrationRequest() or
   * getAuthenticationRequest() API.
   *
   * @return true  (when the registration, authentication or deregistration request is succeeded)
   * @return false (when the registration, authentication or deregistration request is failed)
   */
  private static boolean processUafMessage(final Activity activity, final int requestCode,
      final String uafRequest) {
    UafMessage uafMessage;
    Log.v(logTag, "processUafRequest");

    if (activity == null) {
      Log.w(logTag, "activity is null");
      return false;
    }
    try {
      uafMessage = UafMessage.fromJson(uafRequest);
    } catch (IllegalArgumentException e) {
      Log.w(logTag, "UafMessage.fromJson(" + uafRequest + ") is failed", e);
      return false;
    } catch (IllegalStateException e) {
      Log.w(logTag, "UafMessage.fromJson(" + uafRequest + ") is failed", e);
      return false;
    }

    // A ChannelBinding built with no fields set is serialised and sent with every request. The
    // listener variants use the same value.
    String channelBindings = ChannelBinding.newBuilder().build().toJson();
    // The result comes from the Operations factory. A null activity and a message that fails to
    // parse are the only false results decided in this method.
    return Operations
        .newProcessUafOperation(activity, uafMessage, channelBindings, requestCode, nextPolicyEnabled);
  }

  /**
   * The three public process methods do the same thing. The operation type comes from the
   * UafMessage itself, not from which method the caller chose.
   */
  public static boolean processRegistrationRequest(final Activity activity, final int requestCode,
      final String uafRequest) {
    return processUafMessage(activity, requestCode, uafRequest);
  }

  public static boolean processAuthenticationRequest(final Activity activity, final int requestCode,
      final String uafRequest) {
    return processUafMessage(activity, requestCode, uafRequest);
  }

  public static boolean processDeregistrationRequest(final Activity activity, final int requestCode,
      final String uafRequest) {
    return processUafMessage(activity, requestCode, uafRequest);
  }


  /**
   * Listener-based counterpart of processUafMessage for callers that hold a plain Context. The
   * listener is stored before the message is parsed, so it stays registered even when parsing
   * fails and false is returned.
   */
  private static boolean processUafMessageWithListener(final android.content.Context context,
      final int requestCode, final String uafRequest, final OperationResultListener listener) {
    UafMessage uafMessage;
    Log.v(logTag, "processUafRequest");

    if (context == null) {
      Log.w(logTag, "context is null");
      return false;
    }
    UafClient.listener = listener;

    try {
      uafMessage = UafMessage.fromJson(uafRequest);
    } catch (IllegalArgumentException e) {
      Log.w(logTag, "UafMessage.fromJson(" + uafRequest + ") is failed", e);
      return false;
    } catch (IllegalStateException e) {
      Log.w(logTag, "UafMessage.fromJson(" + uafRequest + ") is failed", e);
      return false;
    }    
    
    String channelBindings = ChannelBinding.newBuilder().build().toJson();
    return Operations
        .newProcessUafOperationWithListener(context, uafMessage, channelBindings, requestCode, nextPolicyEnabled);
  }

  /**
   * Send the UAF request to the FIDO Client to check the policy.
   *
   * @param activity Instance of the Activity which is used for receiving UAFIntent from FIDO Client
   * @param requestCode RequestCode of Activity which is used for receiving UAFIntent from FIDO
   * Client
   * @param uafRequest A String representing the FIDO Request message framed in JSON format.
   * Currently, it is the data received from the RP server by the
   * getRegistrationRequest() API.
   *
   * @return true  (when the check policy request is succeeded)
   * @return false (when the check policy request is failed)
   */
  public static boolean checkPolicy(final Activity activity, final int requestCode,
      final String uafRequest) {

    if (activity == null) {
      Log.w(logTag, "activity is null");
      return false;
    }
    UafMessage uafMessage;
    try {
      uafMessage = UafMessage.fromJson(uafRequest);
    } catch (IllegalArgumentException e) {
      Log.w(logTag, "UafMessage.fromJson(" + uafRequest + ") is failed", e);
      return false;
    } catch (IllegalStateException e) {
      Log.w(logTag, "UafMessage.fromJson(" + uafRequest + ") is failed", e);
      return false;
    }

    // The request code is attached before the SDS choice below. Parse errors return false before
    // any client lookup happens.
    Operation operation =
        Operations.newCheckPolicy(activity, uafMessage).setRequestCode(requestCode);

    // The vendor id is resolved on first use and cached in a static field that notifyUafResults
    // also reads. Later calls reuse it, even when they come from another activity.
    if (BaseOperation.clientVendorId == null) {
      FidoClientLocator fidoClientLocator = FidoClientLocator.getInstance(activity);
      fidoClientLocator.findInstalledClient();
      BaseOperation.clientVendorId =
          FidoClientLocator.getInstance(activity).selectedClient.vendorId;
    }

    // This is a plain substring test on the raw request JSON. If the installed client's vendor id
    // appears anywhere in the text, the SDS client is disabled for this check; otherwise it is
    // enabled.
    if (uafRequest.contains(BaseOperation.clientVendorId)) {
      operation.setSdsClientEnabled(false);
    } else {
      operation.setSdsClientEnabled(true);
    }

    return operation.execute();
  }


  /**
   * Unlike the Activity overload, this one passes the raw request string to the factory without
   * parsing it. The listener is stored as given.
   */
  public static boolean checkPolicy(final android.content.Context context, final int requestCode,
                                    final String uafRequest, final OperationResultListener listener) {
    if (context == null) {
      Log.w(logTag, "context is null");
      return false;
    }
    UafClient.listener = listener;

    String channelBindings = ChannelBinding.newBuilder().build().toJson();
    return Operations.newCheckPolicyWithListener(context, uafRequest, channelBindings, requestCode);
  }

  /**
   * Send a discovery request to the FIDO Client.
   *
   * @param activity Instance of the Activity which is used for receiving UAFIntent from FIDO Client
   * @param requestCode RequestCode of Activity which is used for receiving UAFIntent from FIDO
   * Client
   *
   * @return true  (when the discovery request is succeeded)
   * @return false (when the discovery request is failed)
   */
  public static boolean discover(final Activity activity, final int requestCode) {
    if (activity == null) {
      Log.w(logTag, "activity is null");
      return false;
    }
    // Every Activity-based discovery also sets the shared log level as a side effect. The listener
    // variant leaves the log level unchanged.
    Log.setLogLevel(2);
    return Operations.newDiscoverOperation(activity, requestCode);
  }

  public static boolean discover(final android.content.Context context, final int requestCode,
      final OperationResultListener listener) {
    // Only the listener is checked here. The context is passed to the factory as given.
    if (listener == null) {
      Log.w(logTag, "Listener is null");
      return false;
    }
    UafClient.listener = listener;
    return Operations.newDiscoverOperationWithListener(context, requestCode);
  }

  /**
   * Get the discovery result.
   *
   * @param data Instance of Intent received by the FIDO Client's response
   *
   * @return DiscoveryData instance, or null when the discovery failed
   */
  public static DiscoveryData getDiscoverResponse(final Intent data) {
    // Discovery replies must carry intent type DISCOVER_RESULT. Passing an operation-result Intent
    // here yields null.
    int errorCode = UafClient.checkIntentResult(data, "DISCOVER_RESULT");

    if (errorCode != 0) {
      return null;
    }
    String discoveryData = data.getStringExtra("discoveryData");
    Log.w(logTag, "Get DiscoveryData(" + discoveryData + ")");
    if (discoveryData == null) {
      return null;
    }
    try {
      // The inner message is parsed with false as its second argument, and the result is wrapped
      // in the SDK's own DiscoveryData type. Either parse exception gives null.
      return new DiscoveryData(com.zennelor.nexsign.client.uaf.client.common.message.DiscoveryData
          .fromJson(discoveryData, false));
    } catch (IllegalArgumentException e) {
      Log.w(logTag, "DiscoveryData.fromJson(" + discoveryData + ") is failed", e);
      return null;
    } catch (IllegalStateException e) {
      Log.w(logTag, "DiscoveryData.fromJson(" + discoveryData + ") is failed", e);
      return null;
    }
  }

  /**
   * Provide the function to get the registration request via transmission with RP server.
   *
   * @param url RP endpoint (e.g. "http://127.0.0.1:6000/reg" which receives a getUafRequest in JSON
   * string and respond with getUafResponse in JSON string)
   * @param context A String representing the RpContext message framed in JSON format. (e.g.
   * "{'username':'myUserName', 'policy': { } }" )
   *
   * @return ReturnUafRequest instance (registration request)
   */
  public static ReturnUafRequest getRegistrationRequest(final String url, final String context) {
    return postUafRequest("Reg", url, context);
  }

  /**
   * Provide the function to get the deregistration request via transmission with RP server.
   *
   * @param url RP endpoint (e.g. "http://127.0.0.1:6000/dereg" which receives an getUafRequest
   * in JSON string and respond with getUafResponse in JSON string)
   * @param context A String representing the RpContext message framed in JSON format. (e.g.
   * "{'username':'myUserName', 'policy': { } }" )
   *
   * @return ReturnUafRequest instance (deregistration request)
   */
  public static ReturnUafRequest getDeregistrationRequest(final String url, final String context) {
    return postUafRequest("Dereg", url, context);
  }

  /**
   * Provide the function to get the authentication request via transmission with RP server.
   *
   * @param url RP endpoint (e.g. "http://127.0.0.1:6000/auth" which receives an getUafRequest in
   * JSON string and respond with getUafResponse in JSON string )
   * @param context A String representing the RpContext message framed in JSON format. (e.g.
   * "{'username':'myUserName', 'policy': { } }" )
   *
   * @return ReturnUafRequest instance (authentication request)
   */
  public static ReturnUafRequest getAuthenticationRequest(final String url, final String context) {
    return postUafRequest("Auth", url, context);
  }

  /**
   * Provide the function to send the authentication response to the RP server.
   *
   * @param data Instance of Intent received by the FIDO Client's response
   * @param url RP endpoint (e.g. "http://127.0.0.1:6000/auth" which receives a sendUafResponse in
   * JSON string and responds with a ServerResponse in JSON string)
   * @param uafRequest A String in JSON format describing the current context
   *
   * @return ServerResponse instance
   */
  public static ServerResponse sendAuthenticationResponse(final Intent data, final String url,
      final String uafRequest) {
    return postUafResponse(url, data, uafRequest, null);
  }

  /**
   * Provide the function to send the authentication response to the RP server.
   *
   * @param data Instance of Intent received by the FIDO Client's response
   * @param url RP endpoint (e.g. "http://127.0.0.1:6000/auth" which receives a sendUafResponse in
   * JSON string and responds with a ServerResponse in JSON string)
   * @param uafRequest A String in JSON format describing the current context
   * @param activity Instance of the Activity which is used for receiving UAFIntent from FIDO Client
   *
   * @return ServerResponse instance
   */
  public static ServerResponse sendAuthenticationResponse(final Intent data, final String url,
      final String uafRequest, final Activity activity) {
    return postUafResponse(url, data, uafRequest, activity);
  }

  /**
   * Provide the function to send the registration response to the RP server.
   *
   * @param data Instance of Intent received by the FIDO Client's response
   * @param url RP endpoint (e.g. "http://127.0.0.1:6000/reg" which receives a sendUafResponse in
   * JSON string and responds with a ServerResponse in JSON string)
   * @param uafRequest A String in JSON format describing the current context
   *
   * @return ServerResponse instance
   */
  public static ServerResponse sendRegistrationResponse(final Intent data, final String url,
      final String uafRequest) {
    return postUafResponse(url, data, uafRequest, null);
  }

  /**
   * Provide the function to send the registration response to the RP server.
   *
   * @param data Instance of Intent received by the FIDO Client's response
   * @param url RP endpoint (e.g. "http://127.0.0.1:6000/reg" which receives a sendUafResponse in
   * JSON string and responds with a ServerResponse in JSON string)
   * @param uafRequest A String in JSON format describing the current context
   * @param activity Instance of the Activity which is used for receiving UAFIntent from FIDO Client
   *
   * @return ServerResponse instance
   */
  public static ServerResponse sendRegistrationResponse(final Intent data, final String url,
      final String uafRequest, final Activity activity) {
    return postUafResponse(url, data, uafRequest, activity);
  }

  /**
   * Get the result of deregistration.
   *
   * @param data Instance of Intent received by the FIDO Client's response
   *
   * @return true : deregistration is succeeded, false : deregistration is failed.
   */
  public static boolean getDeregistrationResponse(final Intent data) {
    // Success here means only a zero error code on a UAF_OPERATION_RESULT Intent. No message
    // content is inspected.
    int errorCode = UafClient.checkIntentResult(data, "UAF_OPERATION_RESULT");

    if (errorCode != 0) {
      return false;
    }
    return true;
  }

  /**
   * Get the policy check result.
   *
   * @param data Instance of Intent received by the FIDO Client's response
   *
   * @return true (when the check policy request is succeeded), false (the check policy request is
   * failed)
   */
  public static boolean getCheckPolicyResponse(final Intent data) {
    // Same zero-code test as deregistration, but with CHECK_POLICY_RESULT as the expected intent
    // type.
    int errorCode = UafClient.checkIntentResult(data, "CHECK_POLICY_RESULT");

    if (errorCode != 0) {
      return false;
    }
    return true;
  }

  /**
   * Get the error code.
   *
   * @param data Instance of Intent received by the FIDO Client's response
   *
   * @return error code
   */
  public static int getErrorCode(final Intent data) {
    // Unlike checkIntentResult, this skips the componentName and intent-type checks, so it reports
    // the code of any Intent. It returns 255 for null data or when the errorCode extra is absent.
    if (data == null) {
      Log.w(logTag, "data is null");
      return 255;
    }
    return data.getShortExtra("errorCode", (short) 255);
  }

  /**
   * Provide the function that provides an API to set the FIDO Client's color theme of user
   * interface by passing the theme configuration Properties file.
   *
   * @param context Instance of Activity
   * @param authCustomSettings Object Properties File which is available for changing appearance
   * (ex. the Background color, Font color, Etc.) based on a standard property in Java SE API.
   *
   */
  @Deprecated
  public static void setAuthenticatorCustomColor(final android.content.Context context,
      final Properties authCustomSettings) {
    Intent intent;
    // This type is always sent in the configuration URI, whatever the supplied properties contain.
    String authType = "faceandvoice";

    // Each missing setting falls back to a packed ARGB int, written as its decimal string. Because
    // alpha is 0xFF these values are negative; Color.WHITE, for example, becomes -1.
    String themeColor = authCustomSettings
        .getProperty("themeColor", String.valueOf(Color.rgb(60, 74, 88)));

    String textColor =
        authCustomSettings.getProperty("textColor", String.valueOf(Color.WHITE));

    String enrolledColor = authCustomSettings
        .getProperty("enrolledColor", String.valueOf(Color.rgb(56, 210, 201)));
    String enrollReadyColor = authCustomSettings
        .getProperty("enrollReadyColor", String.valueOf(Color.rgb(119, 129, 138)));
    String passphraseSelectedColor = authCustomSettings
        .getProperty("passphraseSelectedColor", String.valueOf(Color.rgb(56, 210, 201)));
    String passphraseAreaColor = authCustomSettings
        .getProperty("passphraseAreaColor", String.valueOf(Color.rgb(46, 56, 67)));
    String customPassphraseColor = authCustomSettings
        .getProperty("customPassphraseColor", String.valueOf(Color.rgb(56, 210, 201)));
    String errorMessageColor = authCustomSettings
        .getProperty("errorMessageColor", String.valueOf(Color.rgb(250, 90, 90)));
    String okButtonTextColor = authCustomSettings
        .getProperty("okButtonTextColor", String.valueOf(Color.rgb(60, 74, 88)));
    String okButtonDisabled = authCustomSettings
        .getProperty("okButtonDisabled", String.valueOf(Color.rgb(91, 107, 122)));
    String okButtonActivated = authCustomSettings
        .getProperty("okButtonActivated", String.valueOf(Color.rgb(22, 182, 173)));

    String okButtonPressed = authCustomSettings
        .getProperty("okButtonPressed", String.valueOf(Color.rgb(74, 213, 205)));

    intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    // Property values go into the query as given, in the order listed. The Intent has only this
    // data URI and no explicit component, so the activity that handles it is chosen by intent
    // resolution.
    Uri configString =
        Uri.parse("bioSetting://bioManagerlib?type=" + authType + "&vendor=sensory&themeColor=" +
            themeColor + "&textColor=" + textColor + "&enrolledColor=" + enrolledColor +
            "&enrollReadyColor=" + enrollReadyColor + "&passphraseSelectedColor=" +
            passphraseSelectedColor + "&passphraseAreaColor=" + passphraseAreaColor +
            "&customPassphraseColor=" + customPassphraseColor + "&errorMessageColor=" +
            errorMessageColor + "&okButtonTextColor=" + okButtonTextColor + "&okButtonDisabled=" +
            okButtonDisabled + "&okButtonActivated=" + okButtonActivated + "&okButtonPressed=" +
            okButtonPressed);
    intent.setData(configString);

    context.startActivity(intent);
  }

  /**
   * Provides the stored security level of face recognition, voice recognition or both.
   *
   * @param context     Context used to open the secure storage
   * @param biometrics  "face", "voice" or "faceandvoice"
   * @return int        stored security level, or 2 when none is stored or the input is invalid
   */
  public static int getBiometricsSecurityLevel(final android.content.Context context,
      final String biometrics) {
    // A null context or an unknown type falls through to the default of 2. That is the same value
    // returned when nothing is stored, so a caller cannot tell these cases apart.
    if (context == null) {
      Log.d(logTag, "Context is null.");
    } else if ("face".equals(biometrics) || "voice".equals(biometrics)
        || "faceandvoice".equals(biometrics)) {
      SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context);
      // The key is the type name followed by _bioLevel, as bytes, and it matches the key written
      // by setBiometricsSecurityLevel. For example, face reads face_bioLevel.
      byte[] bioLevel =
          secureStorage.getData((biometrics + "_bioLevel").getBytes());
      if (bioLevel != null) {
        // Only the first stored byte is used. The 0 to 5 written by the setter comes back
        // unchanged as a signed byte.
        return bioLevel[0];
      } else {
        return 2;
      }
    } else {
      Log.d(logTag, "Invalid bioType: " + biometrics);
    }
    return 2;
  }

  /**
   * Stores the security level of face recognition, voice recognition or both.
   *
   * @param context     Context used to open the secure storage
   * @param biometrics  "face", "voice" or "faceandvoice"
   * @param level       security level from 0 to 5
   * @return boolean    true when the level was stored, false otherwise
   */
  public static boolean setBiometricsSecurityLevel(final android.content.Context context,
      final String biometrics, final int level) {
    // The range is checked first, so an out-of-range level is rejected even when the context and
    // type are valid. A level of 5 is stored as the single byte 0x05.
    if (level < 0 || level > 5) {
      Log.d(logTag, "Invalid security level: " + level);
    } else if (context == null) {
      Log.d(logTag, "Context is null.");
    } else if ("face".equals(biometrics) || "voice".equals(biometrics)
        || "faceandvoice".equals(biometrics)) {
      SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context);
      byte[] bioLevel = new byte[]{(byte)level};
      // Any earlier level for the same type is overwritten. The method returns true without
      // checking any result from store.
      secureStorage.store((biometrics + "_bioLevel").getBytes(), bioLevel);
      return true;
    } else {
      Log.d(logTag, "Invalid bioType: " + biometrics);
    }
    return false;
  }


  /**
   * Set timeout for network connection to receive uaf message from server
   *
   * @param seconds connection timeout
   */
  public static void setTimeout(int seconds) {
    // There is no range check. The value reaches RetrofitClient at the next POST, not immediately.
    UafClient.connectionTimeout = seconds;
  }

  /**
   * Get timeout for network connection to receive uaf message from server
   *
   * @return connection timeout
   */
  public static int getTimeout() {
    return connectionTimeout;
  }

  /**
   * Set timeout for reading from an open connection (HTTP or HTTPS) to receive uaf message from
   * server
   *
   * @param seconds read timeout
   */
  public static void setReadTimeout(int seconds) {
    UafClient.readTimeout = seconds;
  }

  /**
   * Get timeout for reading from an open connection (HTTP or HTTPS) to receive uaf message from
   * server
   *
   * @return read timeout
   */
  public static int getReadTimeout() {
    return readTimeout;
  }

  /**
   * Sets the next policy flag passed to the UAF operations.
   *
   * @param nextPolicyEnabled if it is true, execute NextPolicy
   */
  public static void setNextPolicyEnabled(boolean nextPolicyEnabled) {
    // The flag is read at each process call, so it affects only operations started after it is
    // set.
    UafClient.nextPolicyEnabled = nextPolicyEnabled;
  }

  /**
   * sendAudioStream to call Auth with voice algorithms.
   *
   * @param audio is audio data.
   */
  public static boolean sendAudioStream(short[] audio) {
    // Serialises the samples as 16-bit little-endian values behind a two-byte header and sends
    // them as one UDP datagram to port 11111 on the loopback address.
    if (audio == null) {
      Log.d(logTag, "Audio data is null");
      return false;
    }

    int shortSize = audio.length;
    // Short.SIZE / 8 gives 2 bytes per sample. For example, 3000 samples fill a 6000-byte buffer
    // and produce a 6002-byte datagram.
    ByteBuffer byteBuffer = ByteBuffer.allocate(shortSize * (Short.SIZE / 8));
    // In little-endian order, sample 0x1234 is written as byte 0x34 followed by byte 0x12.
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

    boolean silence = false;

    for (short value : audio) {
      byteBuffer.putShort(value);
    }

    byte[] audioPacket = byteBuffer.array();
    // Two header bytes precede the samples. Byte 0 is 0x01 to mark audio data, and byte 1 is the
    // silence flag computed below.
    byte[] audioData = new byte[1 + 1 + audioPacket.length];

    // Check whether the samples from index 1280 to 2559 are all zero
    {
      // Compares the second block of 1280 samples, indices 1280 through 2559, with an all-zero
      // array. The first block and any samples after index 2559 do not affect the silence flag.
      final int NUM_ITEM = 1280;
      short[] SILENCE_ITEM = new short[NUM_ITEM];
      short[] TMP_ITEM = new short[NUM_ITEM];

      System.arraycopy(audio, TMP_ITEM.length, TMP_ITEM, 0, TMP_ITEM.length);

      if (java.util.Arrays.equals(SILENCE_ITEM, TMP_ITEM)) {
        silence = true;
      }
    }
    audioData[0] = 0x01;
    audioData[1] = (byte) (silence ? 0x01 : 0x00);
    System.arraycopy(audioPacket, 0, audioData, 2, audioPacket.length);

    try {
      InetAddress address = InetAddress.getByName("127.0.0.1");
      DatagramPacket packet = new DatagramPacket(audioData, audioData.length, address, 11111);
      // A new socket is opened on every call and closed in finally even if send throws. Failing to
      // resolve the address, open the socket or send the packet returns false.
      DatagramSocket dsocket = new DatagramSocket();
      try {
        dsocket.send(packet);
      } finally {
        dsocket.close();
      }
    } catch (IOException e) {
      Log.d(logTag, "IOException: " + Log.getStackTraceString(e));
      return false;
    }


    return true;
  }

  /**
   * stopAudioStream to end Auth with voice algorithms.
   */
  public static boolean stopAudioStream() {
    try {
      // The stop datagram is 5121 bytes long. Its first byte is 0x00, which tells it apart from
      // the 0x01 of audio packets, and the remaining 5120 bytes are zero.
      byte audioData[] = new byte[5120 + 1];
      audioData[0] = 0x00;
      InetAddress address = InetAddress.getByName("127.0.0.1");
      DatagramPacket packet = new DatagramPacket(audioData, audioData.length, address, 11111);
      DatagramSocket dsocket = new DatagramSocket();
      try {
        dsocket.send(packet);
      } finally {
        dsocket.close();
      }
    } catch (IOException e) {
      Log.d(logTag, "IOException: " + Log.getStackTraceString(e));
      return false;
    }

    return true;
  }
}
