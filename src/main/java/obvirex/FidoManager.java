/*
 * Drives biometric registration, authentication, deregistration and authenticator lookup through
 * UmaDevKit, and reports each outcome through config.onResult under BioType.FINGER with the shared
 * resultMap. Each operation calls initParams with its operation code before handing params to
 * UmaDevKit, so params always reflects the latest call. register and authenticate also talk to the
 * configured host through RequestTask: register first fetches an authorization code, and
 * authenticate sends the returned ID token for validation before reporting success. Errors go
 * through reportError, which turns a numeric code into a message from string resources.
 */
package obvirex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticator;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticators;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;

import auth.fido.BaseFidoClient;
import app.logging.Logger;
import util.StringUtil;
import fido.BioType;
import fido.FidoCallback;
import fido.FidoError;
import fido.FidoKey;
import fido.FidoResult;
import network.RequestTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FidoManager extends BaseFidoClient {
	/**
	 * This map is both input and output: the constructor reads ids and flags from it, and every
	 * onResult call receives it with the results written in.
	 */
	private final Map<FidoKey, Object> resultMap;
	private final ServerConfig config2;
	private final String deviceId;
	private final String fidoId;
	private final String authenticator;
	/**
	 * Replaced by initParams before each UmaDevKit call and shared by all operations on this
	 * instance.
	 */
	private UmaParameters params;
	private String idToken;
	private String authorizationCode;
	
	public FidoManager(final Activity activity, final FidoCallback callBack, final Map<FidoKey, Object> resultMap) {
		super(activity, callBack);
		
		this.resultMap = resultMap;
		// The cast requires the FINGER configuration to be a ServerConfig; any other type throws
		// ClassCastException during construction.
		this.config2 = (ServerConfig) getConfig(BioType.FINGER);
		// String.valueOf turns a missing entry into the text "null" rather than into null.
		this.deviceId = String.valueOf(resultMap.get(FidoKey.DEVICE_ID));
		// Encoded once here and then used as is, both in params and in the issue URL; verifyToken
		// decodes the userId that comes back.
		this.fidoId = StringUtil.encode(String.valueOf(resultMap.get(FidoKey.FIDO_ID)));
		// Stays null when the key is absent.
		this.authenticator = resultMap.containsKey(FidoKey.USE_AUTHENTICATOR) ? String.valueOf(resultMap.get(FidoKey.USE_AUTHENTICATOR)) : null;
	}

	/**
	 * Puts the message for the given error code into the result map and reports a failure.
	 * @param resultCode : error code
	 */
	private void reportError(final int resultCode) {
	      String message = "";
	      // The first FidoError with a matching code wins. When none matches, message stays empty,
	      // but a FAILURE result is still sent.
	      for (final FidoError value : FidoError.values()) {
	          if (value.getCode() == resultCode) {
	              Logger.warn(FidoManager.class, "AUTHENTICATION FIDO EXCEPTION MESSAGE - " + activity.getString(value.getMessageResId()));
	              // The resource text serves as a format string, with resultCode as its only
	              // argument.
	              message = String.format(activity.getString(value.getMessageResId()), resultCode);
	              break;
	          }
	      }
	      resultMap.put(FidoKey.MESSAGE, message);
	      config.onResult(BioType.FINGER, FidoResult.FAILURE, resultMap);
	}


	/**
	 * @param results : FIDO 등록/해제 결과 값
	 */
	private void setSwitchFlags(final String results) {
		// Only "finger" and "face" write entries; any other authenticator value leaves resultMap
		// unchanged.
		switch(authenticator) {
			case "finger":
				/** FIDO 등록/해제 결과 */
				resultMap.put(FidoKey.FINGER_FIDO_YN, results);
				/** Switch FLAG 등록/해제 여부 결과 */
				resultMap.put(FidoKey.FINGER_SWITCH_YN, results);
				break;
			case "face":
				/** FIDO 등록/해제 결과 */
				resultMap.put(FidoKey.FACE_FIDO_YN, results);
				/** Switch FLAG 등록/해제 여부 결과 */
				resultMap.put(FidoKey.FACE_SWITCH_YN, results);
				break;
		}
	}

	/**
	 * @return : list holding the authenticator in use
	 */
	private ArrayList<String> buildAuthenticatorList() {
		// Built fresh on each call, and it holds null when USE_AUTHENTICATOR was absent.
		ArrayList<String> authenticators = new ArrayList<>();

		authenticators.add(authenticator);

		return authenticators;
	}

	/**
	 * Token Verification
	 * @param token : id_token
	 */
	@SuppressLint("HandlerLeak")
	private void verifyToken(final String token) {
		// handleMessage runs when the GET completes. It parses msg.obj as a JSON object, and any
		// failure while parsing or checking it ends in reportError.
		new RequestTask(RequestTask.Method.GET, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Gson gson = new Gson();

				try {
					final Map<?, ?> verify = gson.fromJson(msg.obj.toString(), Map.class);
					// The cast expects umaStatusCode as a JSON string; a number would throw
					// ClassCastException, which the generic catch below handles.
					final String verifyStatusCode = (String) verify.get("umaStatusCode");

					// Integer.parseInt throws on non-numeric text, which is also reported through
					// the generic catch.
					if (verifyStatusCode != null && UmaStatusCode.SUCCESS.getCode() == Integer.parseInt(verifyStatusCode)) {
						final String verifyJson = verify.toString();

						Logger.debug(FidoManager.class, "Token Verification Succeeded :: verify = " + verifyJson);

						// On success the decoded userId from the server replaces FIDO_ID before
						// success is reported.
						final String verifyFidoId = StringUtil.decode(String.valueOf(verify.get("userId")));

						resultMap.put(FidoKey.FIDO_ID, verifyFidoId);
						config.onResult(BioType.FINGER, FidoResult.SUCCESS, resultMap);
					} else {
						final String verifyJson = verify.toString();

						Logger.debug(FidoManager.class, "Token Verification Failed \n" + verifyJson);
						reportError(888811);
					}
				} catch (final JsonSyntaxException e) {
					final String exception = e.getMessage();

					Logger.error(FidoManager.class, "TOKEN VERIFICATION FAILED: " + exception, e);
					reportError(888810);
				} catch (final Exception e) {
					final String exception = e.getMessage();

					Logger.error(FidoManager.class, "UNKNOWN EXCEPTION: " + exception, e);
					reportError(888810);
				}
			}
		}).execute(config2.getHost() + config2.getTenant() + "/" + config2.getSystemId() + "/users/oauth/validate?authToken=" + token, "");
	}

    /**
     * Builds the UMA parameters for the given operation code.
     * @param operationCode
    */
	private void initParams(final String operationCode) {
    	// Replaces params on every call. The codes used by callers are "10" for register, "20" for
    	// authenticate, "40" for deregister and "90" for the lookup.
    	params = new UmaParameters(
        operationCode, config2.getTenant(), config2.getSystemId(), fidoId, deviceId,
        config2.getAuthKey(), buildAuthenticatorList(), config2.getClientId(), "", "", "");
    }

	/**
	 *  인증
	 * Authentication
	 */
	public void authenticate() {
        // Both keys must be present, though their values are not checked. Each missing key reports
        // its own code and returns before any UmaDevKit call.
        if(!resultMap.containsKey(FidoKey.REGISTER_AUTHENTICATOR)) {
        	reportError(151009);
        	return;
        }
        if(!resultMap.containsKey(FidoKey.USE_AUTHENTICATOR)) {
        	reportError(888888);
        	return;
        }
        initParams("20");
        // The outcome arrives asynchronously through the listener. On success the ID_TOKEN extra
        // is stored and validated, so SUCCESS is reported only from verifyToken.
        UmaDevKit.authenticate(config2.getServerUrl(), activity, params,new UmaDevKit.UmaOperationListener() {

			@Override
			public void onSuccess(int requestCode, Intent data) {
	            idToken = data.getStringExtra("ID_TOKEN");
	            verifyToken(idToken);
			}

			@Override
			public void onFailure(int requestCode, String error) {
				// requestCode is used as the error code, so a message is produced only when it
				// equals some FidoError code.
				reportError(requestCode);
			}

			@Override
			public void onCancel() {
				Logger.debug(FidoManager.class, "AUTHENTICATION CANCEL");
		     	// Cancel reports FAILURE and leaves MESSAGE as it was.
		     	config.onResult(BioType.FINGER, FidoResult.FAILURE, resultMap);
			}
		}, null);
	}

    /**
     *  GET Registered Authenticators
     *  등록된 인증기 확인
    */
    public void fetchAuthenticators() {
    	initParams("90");
    	
        // Each path segment is URL-encoded; the path goes to NetworkMessage together with
        // serverUrl.
        final String endpoint = Uri.encode(params.getTenant()) + "/" + Uri.encode(params.getApp())
                + "/uma/v2/users/" + Uri.encode(params.getUserId()) + "/authenticators?deviceId=" + Uri.encode(params.getDeviceId());
        
   		UmaDevKit.getAuthenticators(new NetworkMessage(config2.getServerUrl(), endpoint, null), activity, params,new UmaDevKit.UmaOperationListener() {

			@Override
			public void onSuccess(int requestCode, Intent data) {
	            UmaAuthenticators authenticators = (UmaAuthenticators)data.getSerializableExtra("authenticators");
	            
	            List<UmaAuthenticator> authenticatorList = authenticators.getUmaAuthenticators();
	            List<String> authenticatorNames = new ArrayList<>();
	            for (UmaAuthenticator umaAuthenticator : authenticatorList) {
                    authenticatorNames.add(umaAuthenticator.getName());
        		}
	            // Names are joined as "[a, b]" into RESULT; the second key receives the same text
	            // with the brackets stripped, for example "a, b".
	            final String result = Arrays.toString(authenticatorNames.toArray());

	            Logger.debug(FidoManager.class, "AUTHENTICATOR NAME - " + result);
	            resultMap.put(FidoKey.RESULT, result);
	            resultMap.put(FidoKey.NEXSIGN_AUTHENTICATORS, result.replaceAll("[\\[\\]]", ""));
	            config.onResult(BioType.FINGER, FidoResult.SUCCESS, resultMap);
			}

			@Override
			public void onFailure(int requestCode, String error) {
				Logger.warn(FidoManager.class, "AUTHENTICATOR FAILURE - " + requestCode + ", " + error);
	            // A failed lookup is reported as SUCCESS with RESULT set to "[]", so callers see
	            // an empty list rather than an error.
	            resultMap.put(FidoKey.RESULT, "[]");
	            config.onResult(BioType.FINGER, FidoResult.SUCCESS, resultMap);
			}

			@Override
			public void onCancel() {
				// Cancel sends no onResult call.
				Logger.debug(FidoManager.class, "AUTHENTICATORS CANCEL");
			}
        }, null);
    }

	/**
	 * 해제
	 */
	public void deregister() {
		initParams("40");

		UmaDevKit.deregister(config2.getServerUrl(), activity, params, new UmaDevKit.UmaOperationListener() {

			@Override
			public void onSuccess(int requestCode, Intent data) {
				// The flags for the current authenticator receive FAILURE's value, while the call
				// itself reports SUCCESS.
				setSwitchFlags(FidoResult.FAILURE.getValue());
				config.onResult(BioType.FINGER, FidoResult.SUCCESS, resultMap);
			}

			@Override
			public void onFailure(int requestCode, String error) {
				reportError(requestCode);
			}

			@Override
			public void onCancel() {
				Logger.debug(FidoManager.class, "DEREGISTER CANCEL");
		     	config.onResult(BioType.FINGER, FidoResult.FAILURE, resultMap);
			}
		}, null);

	}

	/**
	 * 등록
	 * Requests an authorization code from the server, then registers the authenticator with it.
	 */
	@SuppressLint("HandlerLeak")
	public void register() {
		new RequestTask(RequestTask.Method.GET, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Gson gson = new Gson();

				// A missing response body gets its own error code, separate from the parse
				// failures.
				if (msg.obj != null) {
					try {
						final Map<?, ?> authz = gson.fromJson(msg.obj.toString(), Map.class);
						final String authzStatusCode = (String) authz.get("umaStatusCode");

						if (authzStatusCode != null && UmaStatusCode.SUCCESS.getCode() == Integer.parseInt(authzStatusCode)) {
							authorizationCode = (String) authz.get("authorizationCode");

							// initParams must run before setAuthorizationCode, since it replaces
							// params with a fresh object.
							initParams("10");
							params.setAuthorizationCode(authorizationCode);

							UmaDevKit.register(config2.getServerUrl(), activity, params, new UmaDevKit.UmaOperationListener() {

								@Override
								public void onSuccess(int requestCode, Intent data) {
					                // The flags for the current authenticator receive SUCCESS's
					                // value before success is reported.
					                setSwitchFlags(FidoResult.SUCCESS.getValue());
									config.onResult(BioType.FINGER, FidoResult.SUCCESS, resultMap);
								}

								@Override
								public void onFailure(int requestCode, String error) {
									reportError(requestCode);
								}

								@Override
								public void onCancel() {
									Logger.debug(FidoManager.class, "REGISTER CANCEL");
									config.onResult(BioType.FINGER, FidoResult.FAILURE, resultMap);
								}
							}, null);
						} else {
							Logger.warn(FidoManager.class, "AuthorizationCode Failed RP SERVER ERROR - " + authzStatusCode);
							reportError(888811);
						}
					} catch (final JsonSyntaxException e) {
						final String exception = e.getMessage();

						Logger.error(FidoManager.class, "JSON SYNTAX EXCEPTION: " + exception, e);

						reportError(888810);
					} catch (final Exception e) {
						final String exception = e.getMessage();

						Logger.error(FidoManager.class, "UNKNOWN EXCEPTION: " + exception, e);
						reportError(888810);
					}
				} else {
					Logger.warn(FidoManager.class, "AuthorizationCode Failed RP SERVER NO DATA !!!!!");

					reportError(888889);
				}	
			}
		}).execute(config2.getHost() + config2.getTenant() + "/" + config2.getSystemId() + "/users/oauth/issue" + "?userId=" + fidoId + "&systemId=" + config2.getSystemId() + "&deviceId=" + deviceId + "&clientId=" + config2.getClientId(), "");
	}
}
