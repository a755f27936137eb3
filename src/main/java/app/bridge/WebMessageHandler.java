/*
 * Turns one raw string sent from web page content into native work and answers the page by loading
 * a JavaScript callback URL into the same WebView. run parses the string into a BridgeMessage,
 * drops parse failures and non-command types with a toast, and dispatchCommand routes each
 * function type to an inline block, a private helper, or an abstract hook that a subclass must
 * supply. Database actions are invoked by reflection on an MCareDBWrapper opened with the caller's
 * pId and cipherKey, while biometric and social login flows finish later in the inner callback
 * classes. Per-user biometric state is kept as a JSON string in MCarePreferences under the FIDO
 * id, and several methods read, rewrite and store it.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import app.settings.AppSettings;

import app.settings.StringResources;

import com.melvirio.mcare.framework.db.MCareDBWrapper;

import app.kakao.KakaoLoginHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import app.message.ActionMessage;
import app.message.AlarmMessage;
import app.message.BridgeMessage;
import app.message.BridgeRequest;
import app.message.MessageParser;
import app.message.PaymentMessage;

import app.mcare.util.IntentFactory;
import app.logging.Logger;
import app.mcare.util.MCarePreferences;
import app.mcare.util.DataUtil;
import app.mcare.util.DeviceUtils;
import app.mcare.util.ResponseBuilder;

import fido.BioType;
import fido.FidoCallback;
import fido.FidoKey;
import fido.FidoResult;

import obvirex.FidoManager;

import app.login.NaverLoginHandler;

import login.GoogleLogin;

import sns.SignupType;
import sns.SnsCallback;
import sns.SnsKey;
import sns.SnsResult;

import exception.ActionException;

import dialog.DialogHelper;

/**
 * 앱에서 사용되는 브릿지 처리를 담당한다.
 * 모든행위는 이 Handler를 기반으로 하며
 * 파라미터와 응답은 JSON으로 처리된다
 */
public abstract class WebMessageHandler implements Runnable {
	/**
	 * The hosting screen, used for strings, toasts, starting intents, window attributes and as the
	 * context for preferences and managers.
	 */
	protected final Activity activity;
	/**
	 * Target of every reply; each result is delivered by loading a script URL built from a
	 * callback function name.
	 */
	protected final WebView webView;
	/**
	 * The unparsed bridge text given at construction and parsed only when run executes, so one
	 * instance handles exactly one message.
	 */
	protected final String message;

	/**
	 * Application label, resolved once in the constructor and placed in front of every toast this
	 * class shows.
	 */
	private String appName;

	/**
	 * 생성자
	 * @param activity
	 * @param webView
	 * @param message
	 */
	public WebMessageHandler(Activity activity, WebView webView, String message) {
		this.activity = activity;
		this.webView = webView;
		this.message = message;

		this.appName = this.activity.getString(StringResources.appName);
	}

	/**
	 * 웹으로부터 넘어온 메세지를 처리하는 제일 첫 단계
	 * TYPE 별로 분기
	 */
	@Override
	public void run() {
		BridgeMessage bm;
		try {
			// A JSONException here ends handling with a long toast; nothing is sent back to the
			// page because no callback name could be read.
			bm = MessageParser.parseMessage(this.message);

		} catch (JSONException e) {
			Logger.error(getClass(), this.message, e);
			Toast.makeText(this.activity, appName +"\n" + this.activity.getString(StringResources.messageParseFailed), Toast.LENGTH_LONG).show();
			return;
		}

		// Only COMMAND messages do work; ERROR only reports, and any other type logs and shows a
		// short toast with the app name.
		switch (bm.getMessageType()) {
			case ERROR:
				showTypeError(bm);
				break;
			case COMMAND:
				dispatchCommand(bm);
				break;
			default:
				Logger.warn(getClass(), "invalid message type : " + bm.getMessageType());
				Toast.makeText(this.activity, appName, Toast.LENGTH_SHORT).show();
				break;
		}
	}

	private void dispatchCommand(BridgeMessage bm) {
		Logger.debug(getClass(), "##### MESSAGE PROCESS : " + bm.toString());

		// Each function type maps to one handler; abstract ones come from the concrete subclass,
		// so a new type needs a case here and, if abstract, an implementation there.
		switch (bm.getFunctionType()) {
			case BROWSING:
				browsing(bm);
				break;
			case SYSTEM_BROWSING: {
				// The URL from the data map is opened outside the app through an intent from
				// IntentFactory, and the page gets no callback.
				Intent intent = IntentFactory.browserIntent(bm.getDataMap().get(AppSettings.BridgeKey.BROWSING_URL.toString()));
				this.activity.startActivity(intent);
				break;
			}
			case POPUP:
				popup(bm);
				break;
			case CLOSE_POPUP:
				closePopup(bm);
				break;
			case CLOSE_AND_CALLBACK:
				closeAndCallback(bm);
				break;
			case TOKEN:
				token(bm);
				break;
			case SCREEN:
				screen(bm);
				break;
			case CERTIFICATION_RESULT:
				certificationResult(bm);
				break;
			case ACTION: {
				// The cast relies on the parser producing an ActionMessage for ACTION; any other
				// subclass would throw ClassCastException here.
				ActionMessage am = (ActionMessage) bm;
				String actionName = am.getActionName();

				JSONObject res = null;
				String pId = am.getDataMap().get("pId");
				String cipherKey = am.getDataMap().get("cipherKey");

				// cipherKey is masked in the log; only whether it is null is recorded.
				Logger.debug(getClass(), "pId=" + pId + ", cipherKey=" + (cipherKey == null ? "null" : "****"));

				// Both credentials must be non-blank before the database is touched; otherwise the
				// page gets a failure response carrying the missingCredentials text and callAction
				// never runs.
				if (DataUtil.isBlank(pId) || DataUtil.isBlank(cipherKey)) {
					res = ResponseBuilder.withMessage(false, this.activity.getString(StringResources.missingCredentials));
				} else {
					res = callAction(am);
				}

				// The callback name comes from the message itself, so the reply goes to the
				// function the page named whether the action succeeded or failed.
				String script = DataUtil.buildJavascriptCall(am.getCallbackFn(), res.toString());
				webView.loadUrl(script);

				break;
			}
			case ALARM: {
				// Same credential gate as ACTION, but the credentials come from AlarmMessage
				// getters instead of data map keys, and callAlarm does the work.
				AlarmMessage am = (AlarmMessage) bm;
				String pId = am.getPId();
				String cipherKey = am.getCipherKey();

				Logger.debug(getClass(), "pId=" + pId + ", cipherKey=" + (cipherKey == null ? "null" : "****"));

				// pId와 cipherKey가 등록되지 않았다면 차단
				JSONObject res;

				if (DataUtil.isBlank(pId) || DataUtil.isBlank(cipherKey)) {
					res = ResponseBuilder.withMessage(false, this.activity.getString(StringResources.missingCredentials));
				} else {
					res = callAlarm(am);
				}

				String script = DataUtil.buildJavascriptCall(am.getCallbackFn(), res.toString());
				webView.loadUrl(script);

				break;
			}
			case OPEN_MAP:
				openMap(bm);
				break;
			case GET_RECENT_MESSAGE: {
				BridgeRequest br = (BridgeRequest) bm;
				String pId = br.getDataMap().get(AppSettings.BridgeKey.P_ID.toString());
				Logger.debug(getClass(), "GET_RECENT_MESSAGE, pId = " + pId);
				// Recent message stored for the given pId; a blank value is sent as an empty
				// string, so this reply is always a success.
				String retVal = MCarePreferences.getInstance(activity.getApplicationContext()).getRecentMsg(pId);
				if (DataUtil.isBlank(retVal))retVal = "";
				JSONObject res = ResponseBuilder.withMessage(true, retVal);

				// Uses buildScript with the callback name from the data map, unlike ACTION and
				// ALARM, which use the callback held by the message object.
				String script = DataUtil.buildScript(br.getDataMap().get(AppSettings.BridgeKey.CALLBACK_FN.toString()), res.toString());
				webView.loadUrl(script);
				break;
			}
			case SET_RECENT_DOMAIN:
			{
				BridgeRequest br = (BridgeRequest) bm;
				String domain = br.getDataMap().get(AppSettings.BridgeKey.BROWSING_URL.toString());
				String callbackFunction = br.getDataMap().get(AppSettings.BridgeKey.CALLBACK_FN.toString());
				MCarePreferences prefs = MCarePreferences.getInstance(activity.getApplicationContext());
				Logger.debug(getClass(), "SET_RECENT_DOAMIN, domain = " + domain);
				// Reply sent when either storage step below throws; the exception itself is
				// discarded.
				String result = "{\"success\" : \"false\"}";

				try {
					// The domain goes into preferences first, then the subclass hook runs; the
					// success JSON is built only after both complete.
					prefs.setRecentDomain(domain);
					setRecentDomain(domain);
					JSONObject json = new JSONObject();
					json.put("success", "true");
					result = json.toString();
				} catch(Exception e) {
				}

				Logger.debug(getClass(), "\uacb0\uacfc : " + result);
				String script = DataUtil.buildScript(callbackFunction, result);
				webView.loadUrl(script);
				break;
			}
			case IS_INHOSPITAL:
				isInHospital(bm);
				break;
			case ADDEVENT:
				addEvent(bm);
				break;
			case POPUP_BROWSING:
				popupBrowsing(bm);
				break;
			case POPUP_PAY_BROWSING:
				popupPayBrowsing(bm);
				break;
			case VERSION:
				version(bm);
				break;
			case VERSION2:
				version2(bm);
				break;
			case PAYMENT:
			{
				PaymentMessage pm= (PaymentMessage)bm;
				// Maps the message's action name to a service type; only MANAGEMENT and
				// CERTIFICATION lead anywhere, every other value is logged and ignored.
				AppSettings.ServiceType serviceType = AppSettings.ServiceType.fromString(pm.getActionName());
				if (serviceType == null) { // fromString answers null for an unknown or missing actionName
					Logger.warn(WebMessageHandler.class, "메시지 구조 오류. 무시");
					break;
				}
				switch(serviceType) {
					case MANAGEMENT :
						management(pm);
						break;
					case CERTIFICATION :
						certification(pm);
						break;
					default :
						Logger.warn(WebMessageHandler.class, "메시지 구조 오류. 무시");
						break;
				}
				break;
			}
			case APP_CHECK:
				appCheck(bm);
				break;
			case APP_INSTALL:
				appInstall(bm);
				break;
			case TEXT_DATASHARE: {
				BridgeRequest br = (BridgeRequest) bm;
				// The DATA entry is the text to share; when IntentFactory returns null the method
				// ends without showing the chooser.
				String msg = br.getDataMap().get(AppSettings.BridgeKey.DATA.toString());
				Intent intent = IntentFactory.shareTextIntent(msg);
				if(intent == null) {
					return;
				}
				this.activity.startActivity(Intent.createChooser(intent, this.activity.getString(StringResources.shareChooserTitle)));
				break;
			}
			case SHADOWUSER:
				shadowUser(bm);
				break;
			case REAUTH:
				reauth(bm);
				break;
			case FIDO:
				fido(bm);
				break;
			case LOGIN:
				login(bm);
				break;
			case LOGOUT:
				logout(bm);
				break;
			case EXIT:{
				// The stored device token is cleared before the subclass exit hook runs, so it is
				// gone whatever exit then does.
				MCarePreferences prefs = MCarePreferences.getInstance(this.activity.getApplicationContext());
				prefs.setDeviceToken(null);
				exit(bm);
				break;
			}
			case ADD_ICAL:
				addIcal(bm);
				break;
			case PARKING:
				parking(bm);
				break;
			case OPEN_APP:
				openApp(bm);
				break;
			case GET_PHONENUMBER:
				getPhoneNumber(bm);
				break;
			case SEND_INFOMATION:
				sendInformation(bm);
				break;
			case POPUP_HTML:
				popupHtml(bm);
				break;
			case SET_WIFI_STATE:
				setWifiState(bm);
				break;
			case GET_WIFI_STATE:
				getWifiState(bm);
				break;
			case PRESCRIPTION:
				prescription(bm);
				break;
			case HEALTH_SCREENING:
				healthScreening(bm);
				break;
			case SNS_LOGIN:
				snsLogin(bm);
				break;
			case SNS_LOGIN_USER_INFO:
				snsLoginUserInfo(bm);
				break;
			case SNS_LOGOUT:
				snsLogout(bm);
				break;
			case SNS_DISCONNECT:
				snsDisconnect(bm);
				break;
			case KAKAO_SIGNUP:
				kakaoSignup(bm);
				break;
			case SET_BRIGHTNESS:
				setBrightness(bm);
				break;
			case NEXSIGN_FIDO:
				nexsignFido(bm);
				break;
			case AVAILABLE_BIO_TYPES:
				availableBioTypes(bm);
				break;
			case AUTHENTICATORS:
				authenticators(bm);
				break;
			case CHANGE_BIO_TYPES:
				changeBioTypes(bm);
				break;
			case OPEN_OS_SETTINGS:
				openOsSettings(bm);
				break;
			case FIDO_AUTHENTICATION:
				fidoAuthentication(bm);
				break;
			case CURRENT_AREA:
				currentArea(bm);
				break;
			case READ_STEP_COUNT:
				readStepCount(bm);
				break;
			case SHOW_CHATBOT_BUTTON:
				// Boolean.valueOf gives true only for the text true in any letter case; a missing
				// or other value hides the button.
				showChatbotButton(Boolean.valueOf(bm.getDataMap().get(AppSettings.BridgeKey.SHOW_CHATBOT_BUTTON.toString())));
				break;
			case CLOVA_SPEECH_SYNTHESIS:
				clovaSpeechSynthesis(bm);
				break;
			case CLOVA_SPEECH_RECOGNITION_RESULT :
				// Accepted with no work, so this type does not fall to the default branch's
				// warning and toast.
				break;
			case STORE_HOSPITAL_CODE:
				storeHospitalCode(bm);
				break;
			case REMOVE_HOSPITAL_CODE:
				removeHospitalCode();
				break;
			case DELETE_COOKIES:
				deleteCookies(bm);
				break;
			case REQUEST_GPS_LOCATION:
				requestGpsLocation(bm);
				break;
			case FILE_DOWN_AND_SEND_FAX:
				fileDownAndSendFax(bm);
				break;
			case FILE_DOWN_AND_SHARE:
				fileDownAndShare(bm);
				break;
			case OPEN_APP_PUSH_SETTINGS:
				openPushSettings(bm);
				break;
			case CHECK_CI_IN_LIST:
				checkCiInList(bm);
				break;
			case STORE_CI_TO_LIST:
				storeCiToList(bm);
				break;
			default:
				// Function types with no case land here, with the type shown in the toast after
				// the app name.
				Logger.warn(getClass(), "invalid function type : " + bm.getFunctionType());
				Toast.makeText(this.activity, appName+" ("+bm.getFunctionType() +")", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * 다른 타입이 들어 올 경우 처리
	 * 
	 * @param bm
	 */
	private void showTypeError(BridgeMessage bm) {
		// Logs the whole data map and shows the message type after the app name; nothing is
		// returned to the page.
		Logger.warn(getClass(), "##### TYPE ERROR : " + bm.getDataMap().toString());
		Toast.makeText(this.activity, this.appName+"(" + bm.getMessageType() + ")", Toast.LENGTH_SHORT).show();
	}
	/**
	 * No-op listener handed to the calendar error dialog's only button.
	 */
	private static void ignoreDialogClick(DialogInterface dialog, int which) {
	}

	/**
	 * Lets lambdas posted to the WebView load a script with a single call.
	 */
	private void loadScript(String script) {
		webView.loadUrl(script);
	}

	// ----------------------------------------------------------------------------------------------------
	// functions
	// ----------------------------------------------------------------------------------------------------

	protected abstract void currentArea(BridgeMessage bm);

	protected abstract void readStepCount(BridgeMessage bm);

	/**
	 * SNS 계정 로그인 기능 제공(카카오, 네이버, 구글 * 애플로그인 처리 안함)
	 */
	private void snsLogin(BridgeMessage bm){
		// snsType must be present, since a switch on a null String throws NullPointerException; a
		// value other than KAKAO, NAVER or GOOGLE matches no case and no callback is ever sent.
		String snsType = bm.getDataMap().get(AppSettings.BridgeKey.SNS_TYPE.toString());
		String callbackFn = bm.getDataMap().get(AppSettings.BridgeKey.CALLBACK_FN.toString());
		switch (snsType){
			case "KAKAO" :
				// Each provider handler gets a fresh SnsResultCallback, which later builds the
				// reply and calls the page function named by callbackFn.
				new KakaoLoginHandler(this.activity, new SnsResultCallback()).fetchUser(callbackFn);
				break;
			case "NAVER" :
				new NaverLoginHandler(this.activity, new SnsResultCallback()).startLogin(callbackFn);
				break;
			case "GOOGLE" :
				new GoogleLogin(this.activity, new SnsResultCallback()).startLogin(callbackFn);
				break;
		}
	}

	/**
	 * SNS 계정 로그아웃 기능 제공(카카오, 네이버, 구글 * 애플로그인 처리 안함)
	 */
	private void snsLogout(BridgeMessage bm){
		String snsType = bm.getDataMap().get(AppSettings.BridgeKey.SNS_TYPE.toString());
		String callbackFn = bm.getDataMap().get(AppSettings.BridgeKey.CALLBACK_FN.toString());
		// Same type selection as snsLogin; each provider handler receives the page's callback name
		// and reports back through SnsResultCallback.
		switch (snsType){
			case "KAKAO" :
				new KakaoLoginHandler(this.activity, new SnsResultCallback()).reportSuccess(callbackFn);
				break;
			case "NAVER" :
				new NaverLoginHandler(this.activity, new SnsResultCallback()).logout(callbackFn);
				break;
			case "GOOGLE" :
				new GoogleLogin(this.activity, new SnsResultCallback()).logout(callbackFn);
				break;
		}
	}

	/**
	 * SNS 앱 연결 해제 기능 제공(카카오, 네이버, 구글 * 애플로그인 처리 안함)
	 */
	private void snsDisconnect(BridgeMessage bm) {
		String snsType = bm.getDataMap().get(AppSettings.BridgeKey.SNS_TYPE.toString());
		String callbackFn = bm.getDataMap().get(AppSettings.BridgeKey.CALLBACK_FN.toString());
		// Same selection again for unlinking the account; unknown types do nothing.
		switch (snsType){
			case "KAKAO" :
				new KakaoLoginHandler(this.activity, new SnsResultCallback()).unlink(callbackFn);
				break;
			case "NAVER" :
				new NaverLoginHandler(this.activity, new SnsResultCallback()).disconnect(callbackFn);
				break;
			case "GOOGLE" :
				new GoogleLogin(this.activity, new SnsResultCallback()).disconnect(callbackFn);
				break;
		}
	}

	private void kakaoSignup(BridgeMessage bm) {
		// The message's data is not read at all; the outcome is reported through SnsResultCallback
		// like the other social login paths.
		KakaoLoginHandler khl = new KakaoLoginHandler(this.activity, new SnsResultCallback());
		//kakao login action process
		khl.checkSignup("");
	}


	private void snsLoginUserInfo(BridgeMessage bm) {
		String snsType = bm.getDataMap().get(AppSettings.BridgeKey.SNS_TYPE.toString());
		switch (snsType){
			case "KAKAO" :
				break;
			case "NAVER" :
				break;
			case "GOOGLE" :
				break;
		}
	}

	private void nexsignFido(BridgeMessage bm) {
		// type names the authenticator to use and target the operation; both go into the parameter
		// map that FidoManager receives.
		String type = bm.getDataMap().get(AppSettings.BridgeKey.FIDO_TYPE.toString());
		String fidoId = bm.getDataMap().get(AppSettings.BridgeKey.FIDO_ID.toString());
		String target = bm.getDataMap().get(AppSettings.BridgeKey.FIDO_TARGET.toString());
		String callbackFn = bm.getDataMap().get(AppSettings.BridgeKey.CALLBACK_FN.toString());

		Map<FidoKey, Object> param = new HashMap<>();
		param.put(FidoKey.FIDO_ID, fidoId);
		// The device id from DeviceUtils accompanies every FIDO request built in this class.
		param.put(FidoKey.DEVICE_ID, DeviceUtils.getDeviceId(this.activity));
		param.put(FidoKey.FUNCTION_NAME, callbackFn);
		param.put(FidoKey.USE_AUTHENTICATOR, type);
		param.put(FidoKey.TARGET_AUTHENTICATOR, target);

		FidoManager fm = new FidoManager(this.activity, new FidoResultCallback(), param);

		// Only register and deregister start an operation; any other target builds the manager but
		// calls nothing, so the page gets no reply.
		switch (target){
			case "register" :
				fm.register();
				break;
			case "deregister" :
				fm.deregister();
				break;
		}
	}

	/**
	 * 디바이스의 OS 보안 설정 화면 실행
	 */
	private void openOsSettings(BridgeMessage bm) {
		// The page is answered as soon as startActivity returns, with an empty value, not when the
		// user leaves the settings screen.
		Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
		this.activity.startActivity(intent);

		String callbackFn = bm.getDataMap().get(AppSettings.BridgeKey.CALLBACK_FN.toString());
		String script = DataUtil.buildScript(callbackFn, "");
		webView.loadUrl(script);
	}

	/**
	 * FIDO 이용 전 이용 가능한 생체 정보 유형 기능 제공
	 */
	private void authenticators(BridgeMessage bm){
		String fidoId = bm.getDataMap().get(AppSettings.BridgeKey.FIDO_ID.toString());
		String callbackFn = bm.getDataMap().get(AppSettings.BridgeKey.CALLBACK_FN.toString());

		Map<FidoKey, Object> param = new HashMap<>();

		param.put(FidoKey.FIDO_ID, fidoId);
		param.put(FidoKey.DEVICE_ID, DeviceUtils.getDeviceId(this.activity));
		param.put(FidoKey.FUNCTION_NAME, callbackFn);
		FidoManager fm = new FidoManager(this.activity, new FidoResultCallback(), param);
		// The outcome arrives later through FidoResultCallback, which forwards result and message
		// to the function named callbackFn.
		fm.fetchAuthenticators();
	}

	/**
	 * FIDO 인증 일정 요청마다 인증 처리 기능 제공
	 */
	private void fidoAuthentication(BridgeMessage bm) {
		// Filled from the user's stored biometric JSON before authentication starts.
		Map<FidoKey, Object> param = new HashMap<>();

		String callbackFn = bm.getDataMap().get(AppSettings.BridgeKey.CALLBACK_FN.toString());

		MCarePreferences prefs = MCarePreferences.getInstance(this.activity);
		// The FIDO id is not taken from the message but from the last user recorded by a
		// successful registration in FidoResultCallback.
		String fidoId = prefs.getLastFidoUser();

		try {
			JSONObject result = new JSONObject();
			JSONObject fidoUserData;

			// The text isEmpty is treated as the no-user marker; the page then gets success false
			// with fidoUserNotFound and no authentication starts.
			if("isEmpty".equals(fidoId)){
				result.put("success", "false");
				result.put("message", this.activity.getString(StringResources.fidoUserNotFound));

				String script = DataUtil.buildJavascriptCall(callbackFn, result);

				Logger.debug(getClass(), script);

				// Posted to the WebView so the load runs on the thread that owns the view.
				webView.post(() -> loadScript(script));

				return;
			}

			String callBackData = prefs.getValue(fidoId);

			// An empty stored value gives an empty object, so the loop adds no authenticator keys.
			fidoUserData = "".equals(callBackData) ? new JSONObject() : new JSONObject(callBackData);

			Iterator<String> iTypeKeys = fidoUserData.keys();

			// Every registered type overwrites REGISTER_AUTHENTICATOR, so the last one seen wins;
			// the first type whose switch is on becomes USE_AUTHENTICATOR and ends the loop. Order
			// follows the JSONObject keys. Example: finger registered but off, then face
			// registered and on, leaves both keys as face.
			while(iTypeKeys.hasNext()){
				String typeKey = iTypeKeys.next();
				// An entry lacking registerYn or switchValue makes get throw, which reaches the
				// catch below and ends the method without a reply.
				JSONObject tmp = fidoUserData.getJSONObject(typeKey);

				if("true".equals(String.valueOf(tmp.get("registerYn")))) {
					param.put(FidoKey.REGISTER_AUTHENTICATOR, typeKey);
				}

				if("true".equals(String.valueOf(tmp.get("switchValue")))){
					param.put(FidoKey.USE_AUTHENTICATOR, typeKey);
					break;
				}
			}

			param.put(FidoKey.FIDO_ID, fidoId);
			param.put(FidoKey.DEVICE_ID, DeviceUtils.getDeviceId(this.activity));
			param.put(FidoKey.FUNCTION_NAME, callbackFn);

			FidoManager fm = new FidoManager(this.activity, new FidoResultCallback(), param);
			fm.authenticate();
		} catch (Exception e) {
			Logger.error(getClass(), "FIDO AUTHENTICATION ERROR - " + e.getMessage(), e);
		}
	}

	/**
	 * 생체 정보 유형 변경 기능 제공
	 */
	private void changeBioTypes(BridgeMessage bm){
		String fidoId = bm.getDataMap().get(AppSettings.BridgeKey.FIDO_ID.toString());
		String enableType = bm.getDataMap().get(AppSettings.BridgeKey.BIO_TYPE_ENABLE.toString()); // enableType : finger / face / iris / voice
		String callbackFn = bm.getDataMap().get(AppSettings.BridgeKey.CALLBACK_FN.toString());

		MCarePreferences prefs = MCarePreferences.getInstance(this.activity.getApplicationContext());
		String userIdInfo = prefs.getValue(fidoId);
		String result = "{\"success\":\"true\"}";

		try {
			// Rewrites the stored per-type JSON so that only the chosen type has switchValue true.
			// Example: enableType face on finger and face entries gives finger false and face
			// true; a name matching no entry turns every switch off.
			JSONObject userJson = new JSONObject(userIdInfo);

			Iterator<String> iTypeKeys = userJson.keys();

			while(iTypeKeys.hasNext()){
				String typeKey = iTypeKeys.next();
				JSONObject tmp = userJson.getJSONObject(typeKey);

				if(enableType.equals(typeKey)){
					tmp.put("switchValue", "true");
				} else {
					tmp.put("switchValue", "false");
				}

				userJson.put(typeKey, tmp);
			}

			prefs.putValue(fidoId, userJson.toString());
		} catch (JSONException e) {
			Logger.error(getClass(), e.getMessage(), e);
		}

		// The reply is always the fixed success text; a JSONException during the update is only
		// logged and the stored value stays as it was.
		String script = DataUtil.buildScript(callbackFn, result);
		webView.loadUrl(script);
	}

	/**
	 * 이용 가능한 생체 정보 유형 정보 확인 기능 제공
	 */
	private void availableBioTypes(BridgeMessage bm) {
		String fidoId = bm.getDataMap().get(AppSettings.BridgeKey.FIDO_ID.toString());
		String callbackFn = bm.getDataMap().get(AppSettings.BridgeKey.CALLBACK_FN.toString());

		JSONObject result = new JSONObject();

		try {
			result.put("success", "true");

			// Without fingerprint hardware no list is built, and the result is the string []
			// rather than a JSON array.
			FingerprintManagerCompat bm2 = FingerprintManagerCompat.from(this.activity);

			if(bm2 == null || !bm2.isHardwareDetected()) {
				result.put("result", "[]");
			} else {
				MCarePreferences prefs = MCarePreferences.getInstance(this.activity.getApplicationContext());
				// Offered types come from a comma-separated preference and are trimmed before
				// comparison, so finger, face with a space matches both finger and face.
				List<String> menuFidoList = Arrays.asList(prefs.getFidoMenuTypes().split(","));
				String userIdInfo = prefs.getValue(fidoId);

				JSONObject userJson = TextUtils.isEmpty(userIdInfo) ? new JSONObject() : new JSONObject(userIdInfo);
				Logger.verbose(getClass(), "USER JSON INFO - " + userJson.toString());
				JSONObject masterJson = new JSONObject();
				JSONArray typeArray = new JSONArray();

				// Output follows BioType declaration order, not preference order; each lower-cased
				// enum name that appears in the offered list is added once.
				for(final BioType bt : BioType.values()) {
					String bioType = bt.name().toLowerCase();

					for (String t : menuFidoList) {
						if (!bioType.equals(t.trim())) continue;

						// Stored flags carry over when present; a type with no stored entry starts
						// with registerYn and switchValue false.
						JSONObject userDataJson = userJson.isNull(bioType) ? new JSONObject() : userJson.optJSONObject(bioType);
						JSONObject tmp = new JSONObject();

						tmp.put("typeName", bioType);
						tmp.put("registerYn", userDataJson.optString("registerYn", "false")); // 등록여부(등록된 생체정보만 "true")
						tmp.put("switchValue", userDataJson.optString("switchValue", "false")); // 스위치 상태

						// Only finger reflects real OS enrolment, through hasEnrolledFingerprints;
						// face, voice and iris are always reported as not activated.
						switch (bioType) {
							case "finger" : tmp.put("osActivation", String.valueOf(bm2.hasEnrolledFingerprints()));break;
							case "face" :
							case "voice" :
							case "iris" :  tmp.put("osActivation", "false");break;
						}

						masterJson.put(bioType, tmp);

						typeArray.put(tmp);
						break;
					}
				}

				Logger.verbose(getClass(), "MASTER JSON - " + masterJson.toString());

				// The stored user JSON is replaced by the rebuilt one, so types no longer offered
				// are dropped and newly offered types are kept with false flags.
				prefs.putValue(fidoId, masterJson.toString());
				result.put("result", typeArray);
			}
		} catch (Exception e) {
			Logger.error(getClass(), e.getMessage(), e);
		}

		String script = DataUtil.buildScript(callbackFn, result.toString());
		Logger.debug(getClass(), "processAvailableBioTypes script - " + script);
		webView.loadUrl(script);
	}

	/**
	 * Turns a social login outcome into a call to the page function carried in the response.
	 */
	private class SnsResultCallback implements SnsCallback {

		@Override
		public void onResult(SignupType signupType, SnsResult result, Map<SnsKey, String> response) {
			JSONObject params = new JSONObject();
			String functionName = "";

			try {
				// A null signupType or result throws here and is caught, so the script is built
				// from whatever was collected before the failure.
				params.put("signupType", signupType.toString());
				params.put("success", result.getValue());

				// Every response entry except FUNCTION_NAME is copied under its lower-cased name;
				// FUNCTION_NAME instead names the page function to call.
				for(Object key : response.keySet()) {
					String k = String.valueOf(key);

					if ("FUNCTION_NAME".equals(k)) {
						functionName = response.get(SnsKey.valueOf(k));
					} else {
						params.put(k.toLowerCase(), response.get(SnsKey.valueOf(k)));
					}
				}
			} catch (Exception e) {
				Logger.error(getClass(), " ERROR : " + e.getMessage(), e);
			}

			String script = DataUtil.buildJavascriptCall(functionName, params);

			Logger.debug(getClass(), script);

			webView.loadUrl(script);
		}
	}

	protected abstract void fileDownAndSendFax(BridgeMessage bm);

	protected abstract void getWifiState(BridgeMessage bm);

	protected abstract void setWifiState(BridgeMessage bm);

	protected abstract void showChatbotButton(Boolean isShowable);

	protected abstract void clovaSpeechSynthesis(BridgeMessage bm);

	protected abstract void storeHospitalCode(BridgeMessage bm);

	protected abstract void removeHospitalCode();

	/**
	 * Applies a FIDO outcome to the stored per-user biometric JSON and then calls the page
	 * function named in the response.
	 */
	private class FidoResultCallback implements FidoCallback {

		@Override
		public void onResult(BioType bioType, FidoResult result, Map<FidoKey, Object> response) {
			MCarePreferences prefs = MCarePreferences.getInstance(activity.getApplicationContext());
			JSONObject params = new JSONObject();
			String functionName = "";

			try {
				params.put("success", result.getValue());

				// Keys are matched by their string values and keys with no case are dropped; an
				// exception in any case ends the loop, so entries not yet visited are neither
				// forwarded nor applied.
				for (Map.Entry<FidoKey, Object> m : response.entrySet()) {
					String k = m.getKey().getValue();

					switch(k) {
						case "result" : params.put(k, String.valueOf(m.getValue()));
							break;
						case "functionName" : functionName = String.valueOf(m.getValue());
							break;
						case "message" : params.put(k, String.valueOf(m.getValue()));
							break;
						case "targetAuthenticator" :
							// ex) register / deregister
							String fidoTargetAuthenticator = String.valueOf(m.getValue());
							// ex) finger / face / iris / voice
							String typeName = String.valueOf(response.get(FidoKey.USE_AUTHENTICATOR));
							// The stored text for this id is parsed as a JSON object; a parse
							// failure ends the loop through the catch below.
							String fidoId = String.valueOf(response.get(FidoKey.FIDO_ID));
							String userataByFidoId = prefs.getValue(fidoId); // fidoId 이용해서 사용자별 fido 정보 가져오자
							JSONObject userJson = new JSONObject(userataByFidoId);
							String jsonLogInfo = userJson.toString();
							Logger.warn(WebMessageHandler.class, "등록 or 삭제 중 사용자 정보 - " + jsonLogInfo);
							// Flags change only when the operation succeeded; on failure the same
							// JSON is written back unchanged.
							if("true".equals(result.getValue())){
								if("register".equals(fidoTargetAuthenticator)) { // 등록

									// Recorded so fidoAuthentication can later find this user
									// without the page sending an id.
									prefs.setLastFidoUser(fidoId);

									Iterator<String> iTypeKeys = userJson.keys();

									// Registration marks the chosen type registered and on and
									// turns every other switch off, so at most one type is active.
									// Example: registering face while finger is on leaves finger
									// registered but with switchValue false.
									while(iTypeKeys.hasNext()){
										String typeKey = iTypeKeys.next();
										JSONObject tmp = userJson.getJSONObject(typeKey);

										if(typeName.equals(typeKey)){
											tmp.put("registerYn", "true");
											tmp.put("switchValue", "true");
										} else {
											tmp.put("switchValue", "false");
										}

										userJson.put(typeKey, tmp);
									}

								} else if("deregister".equals(fidoTargetAuthenticator)) { // 삭제
									// Deregistration clears both flags of the removed type and
									// leaves other types untouched, so afterwards none may be
									// switched on.
									Iterator<String> iTypeKeys = userJson.keys();

									while(iTypeKeys.hasNext()){
										String typeKey = iTypeKeys.next();
										JSONObject tmp = userJson.getJSONObject(typeKey);

										if(typeName.equals(typeKey)){
											tmp.put("registerYn", "false");
											tmp.put("switchValue", "false");
										}

										userJson.put(typeKey, tmp);
									}

								}
							}

							// Written back on every path through this case, success or not.
							prefs.putValue(fidoId, userJson.toString());

							// 등록 or 삭제 후 사용자 관련 로그 정보
							userataByFidoId = prefs.getValue(fidoId);
							Logger.warn(WebMessageHandler.class, "등록 or 삭제 후 사용자 정보 - " + userataByFidoId);
							break;
						case "fidoId": params.put(k, String.valueOf(m.getValue())); // forward callback
							break;
						// The authenticator list is stored in preferences instead of being
						// forwarded to the page.
						case "nexsignAuthenticators" : prefs.setNexsignAuthenticators(String.valueOf(m.getValue()));
							break;
					}
				}
			} catch (Exception e) {
				Logger.error(getClass(), " ERROR : " + e.getMessage(), e);
			}

			String script = DataUtil.buildJavascriptCall(functionName, params);

			Logger.debug(getClass(), script);

			// Posted to the WebView's queue so the load runs on the thread that owns the view.
			webView.post(() -> loadScript(script));
		}

		/**
		 * Inside the lambda above, loadScript resolves to this inner method, which does the same
		 * as the outer one.
		 */
		private void loadScript(String script) {
			webView.loadUrl(script);
		}
	}

	/**
	 * VIEW_RESTORE true returns to the system brightness and false forces full brightness; any
	 * other value, including a missing one, leaves the window unchanged.
	 */
	private void setBrightness(BridgeMessage bm) {
		WindowManager.LayoutParams lpFull = this.activity.getWindow().getAttributes();

		String compareStr = bm.getDataMap().get(AppSettings.BridgeKey.VIEW_RESTORE.toString());
		if("true".equals(compareStr)) {
			lpFull.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE; // -1f;
			this.activity.getWindow().setAttributes(lpFull);
		} else if("false".equals(compareStr)) {
			lpFull.screenBrightness = 1f; // 레이아웃의 밝기 설정 (1~0)
			this.activity.getWindow().setAttributes(lpFull);
		}
	}

	/**
	 * 앱의 버전 정보를 반환한다.
	 * 
	 * @return
	 */
	private String getAppVersion(BridgeMessage bm) {
		// Builds V, the version code, D or R from AppSettings.isEnabled, then a dash and the SDK
		// level. Example: code 42, disabled, SDK 33 gives V42R-33; if the package lookup throws,
		// only -33 remains.
		StringBuilder version = new StringBuilder();
		try {
			PackageManager pm = this.activity.getPackageManager();
			String packageName = this.activity.getPackageName();
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			Logger.debug(getClass(), "name:" + info.versionName + "(code:" + info.versionCode + ")");
			version.append("V").append(info.versionCode);
			if (AppSettings.isEnabled()) {
				version.append("D");
			} else {
				version.append("R");
			}
		} catch (Exception e) {
		}

		version.append("-").append(Build.VERSION.SDK_INT);
		if (AppSettings.isEnabled()) {
		}

		return version.toString();
	}

	/**
	 * Same version text without the SDK suffix, put into JSON with the app label and Android(SDK)
	 * under appVersion, appName and osVersion, e.g. osVersion Android(33).
	 */
	private String buildAppInfo(BridgeMessage bm) {
		StringBuilder version = new StringBuilder();
		StringBuilder title = new StringBuilder();
		StringBuilder os = new StringBuilder();
		try {
			PackageManager pm = this.activity.getPackageManager();
			String packageName = this.activity.getPackageName();
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			Logger.debug(getClass(), "name:" + info.versionName + "(code:" + info.versionCode + ")");
			version.append("V").append(info.versionCode);
			if (AppSettings.isEnabled()) {
				version.append("D");
			} else {
				version.append("R");
			}
		} catch (Exception e) {
		}

		title.append(this.activity.getApplicationInfo().loadLabel(this.activity.getPackageManager()));
		os.append("Android(").append(Build.VERSION.SDK_INT).append(")");

		Map<String, String> m = new HashMap<>();

		m.put("appVersion", String.valueOf(version));
		m.put("appName", String.valueOf(title));
		m.put("osVersion", String.valueOf(os));

		return DataUtil.mapToJson(m);
	}

	/**
	 * The action name is used as a method name: the wrapper's public method with that name and one
	 * Map parameter is called with the whole data map, pId and cipherKey included.
	 */
	private JSONObject callAction(ActionMessage am) {
		JSONObject result = null;
		String actionName = am.getActionName();

		try {

			String pId = am.getDataMap().get("pId");
			String cipherKey = am.getDataMap().get("cipherKey");

			MCareDBWrapper rdm = MCareDBWrapper.getInstance(this.activity, pId, cipherKey);

			Method target = rdm.getClass().getMethod(am.getActionName(), Map.class);
			Object ret = target.invoke(rdm, am.getDataMap());
			// A Boolean becomes a message response with that flag and no text, a JSONArray becomes
			// a success result; anything else, including null from a void method, is reported as
			// unexpectedResult.
			if (ret instanceof Boolean) {
				result = ResponseBuilder.withMessage((Boolean) ret, null);
			} else if (ret instanceof JSONArray) {
				result = ResponseBuilder.withResult(true, (JSONArray) ret);
			} else {
				Logger.warn(getClass(), "예상하지 못한 결과. ret : " + ret);
				result = ResponseBuilder.withMessage(false, this.activity.getString(StringResources.unexpectedResult));
			}

		} catch (InvocationTargetException e) {
			// Exceptions thrown inside the invoked method arrive wrapped; the inner exception's
			// message is what the page receives.
			Logger.error(getClass(), "actionName : " + actionName, e.getTargetException());
			result = ResponseBuilder.withMessage(false, e.getTargetException().getMessage());
		} catch (ActionException e) {
			Logger.error(getClass(), "actionName : " + actionName, e);
			result = ResponseBuilder.withMessage(false, e.getMessage());
		} catch (Exception e) {
			// Everything else, such as NoSuchMethodException for an unknown action name, becomes
			// the generic actionFailed text.
			Logger.error(getClass(), "actionName : " + actionName, e);
			result = ResponseBuilder.withMessage(false, this.activity.getString(StringResources.actionFailed));
		}
		// result is non-null here, since every branch and every catch assigns it.
		Logger.verbose(getClass(), result.toString());
		return result;
	}

	/**
	 * Same reflective dispatch and result mapping as callAction, but the credentials come from
	 * AlarmMessage getters and the method is protected, so a subclass may replace it.
	 */
	protected JSONObject callAlarm(AlarmMessage am) {
		JSONObject result = null;
		String actionName = am.getActionName();

		try {
			String pId = am.getPId();
			String cipherKey = am.getCipherKey();

			MCareDBWrapper rdm = MCareDBWrapper.getInstance(this.activity, pId, cipherKey);
			Method target = rdm.getClass().getMethod(am.getActionName(), Map.class);

			Logger.debug(getClass(), "target method : " + target);

			Object ret;
			// insertAlarm receives the map from getAlarmDataMap; every other action receives the
			// plain data map. A null action name already fails in getMethod and ends in the
			// generic failure.
			if (actionName.equals("insertAlarm")) {
				ret = target.invoke(rdm, am.getAlarmDataMap());
			} else {
				ret = target.invoke(rdm, am.getDataMap());
			}

			if (ret instanceof Boolean) {
				result = ResponseBuilder.withMessage((Boolean) ret, null);
			} else if (ret instanceof JSONArray) {
				result = ResponseBuilder.withResult(true, (JSONArray) ret);
			} else {
				Logger.warn(getClass(), "예상하지 못한 결과. ret : " + ret);
				result = ResponseBuilder.withMessage(false, this.activity.getString(StringResources.unexpectedResult));
			}

		} catch (InvocationTargetException e) {
			Logger.error(getClass(), "actionName : " + actionName, e.getTargetException());
			result = ResponseBuilder.withMessage(false, e.getTargetException().getMessage());
		} catch (ActionException e) {
			Logger.error(getClass(), "actionName : " + actionName, e);
			result = ResponseBuilder.withMessage(false, e.getMessage());
		} catch (Exception e) {
			Logger.error(getClass(), "actionName : " + actionName, e);
			result = ResponseBuilder.withMessage(false, this.activity.getString(StringResources.actionFailed));
		}
		Logger.verbose(getClass(), result.toString());
		return result;
	}

	// ----------------------------------------------------------------------------------------------------
	// functions
	// ----------------------------------------------------------------------------------------------------

	protected abstract void browsing(BridgeMessage bm);

	protected abstract void popup(BridgeMessage bm);

	protected abstract void popupBrowsing(BridgeMessage bm);

	protected abstract void popupPayBrowsing(BridgeMessage bm);

	protected abstract void closePopup(BridgeMessage bm);

	protected abstract void closeAndCallback(BridgeMessage bm);

	protected abstract void token(BridgeMessage bm);

	protected abstract void screen(BridgeMessage bm);

	/**
	 * Reached only from PAYMENT when the action name maps to CERTIFICATION, with the
	 * PaymentMessage as argument.
	 */
	protected abstract void certification(BridgeMessage bm);

	protected abstract void certificationResult(BridgeMessage bm);

	protected abstract void deleteCookies(BridgeMessage bm);

	protected abstract void requestGpsLocation(BridgeMessage bm);

	/**
	 * 버전 정보를 반환한다.
	 * 
	 * @param bm
	 */
	private void version(BridgeMessage bm) {
		// Sends the plain version text from getAppVersion to the page through the subclass's
		// runCallback.
		runCallback(bm.getDataMap().get(AppSettings.BridgeKey.CALLBACK_FN.toString()), getAppVersion(bm));
	}

	/**
	 * 앱 정보를 반환한다.
	 * 
	 * @param bm
	 */
	private void version2(BridgeMessage bm) {
		// Sends the JSON from buildAppInfo through runCallback in the same way.
		runCallback(bm.getDataMap().get(AppSettings.BridgeKey.CALLBACK_FN.toString()), buildAppInfo(bm));
	}

	protected abstract void appCheck(BridgeMessage bm);

	/**
	 * 앱을 설치한다.
	 * 
	 * @param bm
	 */
	protected abstract void appInstall(BridgeMessage bm);

	/**
	 * 사용자 변경
	 * 
	 * @param bm
	 */
	protected abstract void shadowUser(BridgeMessage bm);

	/**
	 * 재인증 처리
	 * 
	 * @param bm
	 */
	protected abstract void reauth(BridgeMessage bm);

	/**
	 * FIDO 인증 처리
	 * 
	 * @param bm
	 */
	protected abstract void fido(BridgeMessage bm);

	/**
	 * 로그인을 처리한다.
	 * 
	 * @param bm
	 */
	protected abstract void login(BridgeMessage bm);

	/**
	 * 로그아웃을 처리한다.
	 * 
	 * @param bm
	 */
	protected abstract void logout(BridgeMessage bm);

	/**
	 * 앱을 종료시킨다.
	 * 
	 * @param bm
	 */
	protected abstract void exit(BridgeMessage bm);

	protected void addIcal(BridgeMessage bm) {
		try {
			Map<String, String> params = ((BridgeRequest) bm).getDataMap();
			String summary = params.get(AppSettings.BridgeKey.SUMMARY.toString());
			// Both inputs lose their colons first, so time and zone parts written with colons fit
			// this pattern, which has no separators.
			DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMdd'T'HHmmssZ");
			// A missing DTSTART or DTEND throws here and ends in the error dialog below.
			String start = params.get(AppSettings.BridgeKey.DTSTART.toString()).replaceAll(":", "");
			String end = params.get(AppSettings.BridgeKey.DTEND.toString()).replaceAll(":", "");
			DateTime startTime = formatter.parseDateTime(start);
			DateTime endTime = formatter.parseDateTime(end);
			// Both instants are moved back nine hours before their millis go to the calendar
			// intent, so the event keeps its length.
			DateTime shiftedStart = startTime.minusHours(9);
			DateTime shiftedEnd = endTime.minusHours(9);
			Intent intent = IntentFactory.icalEventIntent(summary, params.get(AppSettings.BridgeKey.LOCATION.toString()),
					params.get(AppSettings.BridgeKey.DESCRIPTION.toString()), shiftedStart.getMillis(), shiftedEnd.getMillis());
			this.activity.startActivity(intent);
		} catch (Exception e) {
			// Any failure, in parsing or in starting the activity, is logged and shown as a dialog
			// whose only button does nothing more.
			Logger.error(getClass(), e.getMessage(), e);
			Context context = this.activity;
			DialogHelper.createDialog(context, context.getString(StringResources.calendarErrorTitle),
					this.activity.getString(StringResources.calendarErrorMessage), this.activity.getString(android.R.string.ok),
					(dialog, which) -> ignoreDialogClick(dialog, which)).show();
		}
	}

	/**
	 * 일정을 추가하는 기능
	 * 
	 * @param bm
	 */
	protected void addEvent(BridgeMessage bm) {
		Map<String, String> params = ((BridgeRequest) bm).getDataMap();
		// Trims, collapses double spaces, removes non-breaking spaces and turns any -- placeholder
		// into 00, so a minute written as -- becomes 00. A missing DATETIME throws here, outside
		// the try.
		String dateTime = params.get(AppSettings.BridgeKey.DATETIME.toString()).trim().replaceAll("  ", " ").replaceAll("\u00a0", "")
				.replaceAll("--", "00");
		Date date;
		try {
			// Seconds are appended before parsing, and any failure falls back to the current time,
			// so an event is always offered.
			date = java.util.Objects.requireNonNull(DataUtil.parseDateTime(dateTime + ":00")); // null when unparsable
		} catch (Exception e) {
			Logger.error(getClass(), "\ub0a0\uc790 \ubcc0\ud658 \uc2e4\ud328 : " + dateTime, e);
			date = new Date();
		}
		String doctorName = params.get(AppSettings.BridgeKey.DOCTOR_NAME.toString());
		String deptName = params.get(AppSettings.BridgeKey.DEPT_NAME.toString());
		String hospitalName = params.get(AppSettings.BridgeKey.HOSPITAL_NAME.toString());
		// Department, a comma, then doctor: dept A and doctor B give "A, B", only dept A gives "A,
		// ", only doctor B gives "B".
		StringBuilder description = new StringBuilder();
		if (!DataUtil.isBlank(deptName)) {
			description.append(deptName);
			description.append(", ");
		}
		if (!DataUtil.isBlank(doctorName)) {
			description.append(doctorName);
		}
		// A blank hospital name is replaced by a fixed default, used in both the title and the
		// location.
		if (DataUtil.isBlank(hospitalName)) {
			hospitalName = "M-Care";
		}
		// Title is the hospital name, a space and the department name; the hospital name is also
		// passed as the location.
		Intent intent = IntentFactory.eventIntent(hospitalName + " " + deptName, hospitalName, description.toString(), date);
		this.activity.startActivity(intent);
	}

	/**
	 * 주변주차장 검색처리
	 */
	protected abstract void parking(BridgeMessage bm);

	protected abstract void openApp(BridgeMessage bm);

	protected abstract void getPhoneNumber(BridgeMessage bm);

	protected abstract void sendInformation(BridgeMessage bm);

	protected abstract void popupHtml(BridgeMessage bm);


	protected abstract void healthScreening(BridgeMessage bm);

	/**
	 * 처방전발행 기능을 제공합니다.
	 * 
	 * @param bm
	 */
	protected abstract void prescription(BridgeMessage bm);

	/**
	 * 앱 푸시 설정 화면을 호출합니다.
	 *
	 * @param bm
	 */
	protected abstract void openPushSettings(BridgeMessage bm);

	protected abstract void openMap(BridgeMessage bm);

	protected abstract void fileDownAndShare(BridgeMessage bm);

	/**
	 * Delivers a plain string to the named page function; version and version2 depend on it for
	 * their replies.
	 */
	protected abstract void runCallback(String callbackFn, String value);

	/**
	 * 관리 서비스 연동
	 * @param bm
	 */
	protected abstract void management(BridgeMessage bm);

	protected abstract void isInHospital(BridgeMessage bm);

	/**
	 * 최근 도메인을 저장한다.
	 * @param domain
	 */
	protected abstract void setRecentDomain(String domain);

	protected abstract void checkCiInList(BridgeMessage checkCiInList);

	protected abstract void storeCiToList(BridgeMessage storeCiToList);

}
