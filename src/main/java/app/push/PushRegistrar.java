/*
 * Calls the push receiver server's HTTP endpoints on a shared background thread pool.
 * executeRequest picks one private request method from an integer type, and most of those methods
 * work the same way: fetch an auth key through fetchAuthKey, which caches one key per provider
 * (GCM or UPNS) in storage; build a parameter map; post it with HttpClient; fold the JSON HEADER
 * and BODY into a result map with parseResult. On success they write PSIDs, CUID, server URLs and
 * random keys into storage, and may tell UPNSJobService to reconnect. The result map is handed to
 * the subclass through onResult on a new thread. The authKey field, the static executor, the
 * currentTask and runningTask references and the resentRequests set are shared by every request.
 * Result codes in the map are 200 for success, 300 for I/O failures, 400 when an auth key fetch
 * fails, 600 for other errors, or the server's own code.
 */
package app.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.logging.Logger;
import common.MessageRegistInfo;
import common.PushMessage;
import common.PushRegistInfo;
import common.PushTimeouts;

import net.HttpClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import m.client.push.library.service.UPNSJobService;

import org.json.JSONException;
import org.json.JSONObject;

import push.PushManager;
import util.KeyGenerator;
import push.util.PushUtils;

/**
 * Push Receiver 서버 API(서비스/사용자 등록 및 해제, 수신 확인, 서버 컨피그 요청 등)를
 * 요청 타입에 따라 비동기로 호출하고, 처리 결과를 onResult 콜백으로 전달한다.
 */

abstract public class PushRegistrar {

	/*
	 * Tag used on log messages.
	 */
	private final static String TAG = "e";
	
	/**
	 * Number of HTTP attempts registerService makes. With 2 there is at most one backoff sleep
	 * between the first and the last attempt.
	 */
	private final int maxRetries = 2;
	/**
	 * Base backoff in milliseconds. The request methods add random.nextInt(1000), so the first
	 * sleep lasts between 2000 and 2999 ms.
	 */
	private final int initialRetryDelay = 2000;
	private final int maxRetryDelay = 120000; // 2min
	/**
	 * Adds up to 999 ms of jitter to the first backoff, so that several devices retrying at once
	 * do not all hit the server in the same instant.
	 */
	private final Random random = new Random();

	/**
	 * The task most recently started by executeRequest. It is set before submission and reset to
	 * null when a task reports its result or hands off to a resend.
	 */
	private AsyncTask<Void, Void, Void> currentTask;
	/**
	 * Static, so it is shared by all instances. It is only set for type 13 (service and user
	 * registration) and is cleared in the same places as currentTask.
	 */
	public static  AsyncTask<Void, Void, Void> runningTask;

	/**
	 * Shared by every request method. Each method assigns it from fetchAuthKey and then copies it
	 * into its parameter map. If a fetch throws, the assignment does not happen, so any method
	 * that carries on still holds the value left by an earlier request, or "" at first.
	 */
	private String authKey = "";

	/**
	 * Requests whose single "auth failed, clear key and resend" resend in executeRequest has been
	 * queued and not yet completed.
	 */
	private static final Set<Object> resentRequests = Collections.synchronizedSet(
			Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

	// executeRequest 요청 타입
	public final int TYPE_GET_SERVICE = 0;
	/**
	 * These constants match the case labels in executeRequest's switch, but the switch uses
	 * integer literals. Changing a value here does not change how a request is dispatched.
	 */
	public final int TYPE_REGISTER_SERVICE = 1;
	public final int TYPE_UPDATE_SERVICE = 2;
	public final int TYPE_DELETE_SERVICE = 3;
	public final int TYPE_REGISTER_USER = 4;
	public final int TYPE_UNREGISTER_USER = 5;
	public final int TYPE_REGISTER_SENT_ACK = 6;
	public final int TYPE_REGISTER_SEND_RESULT = 7;
	public final int TYPE_REGISTER_MESSAGE = 8;
	public final int TYPE_SERVER_CONFIG = 9;
	public final int TYPE_REGISTER_GROUP_USER = 10;
	public final int TYPE_DELETE_GROUP_USER = 11;
	/**
	 * Type 12 makes no network call. executeRequest just reports RESULT_CODE 200 and RESULT_MSG
	 * SUCCESS.
	 */
	public final int TYPE_SUCCESS = 12;
	/**
	 * Type 13 is the only type whose task is also recorded in the static runningTask.
	 */
	public final int TYPE_REGISTER_SERVICE_AND_USER = 13;
	public final int TYPE_INIT_BADGE_NO = 14;
	public final int TYPE_APP_ALIVE = 15;
	public final int TYPE_REALLOCATE_UPNS = 16;

	/**
	 * 네트워크 호출에 사용될 스레드 풀
	 */
	static Executor executor;

	static {
		// 5 core threads, up to 50 maximum, 60 s keep-alive. Because the LinkedBlockingQueue is
		// unbounded, ThreadPoolExecutor never creates threads beyond the core size: at most 5
		// requests run at once and the rest wait in the queue.
		ThreadPoolExecutor excutor = new ThreadPoolExecutor(5, 50, 60,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		// Lets even the core threads end after 60 idle seconds, so the pool holds no threads while
		// no requests are pending.
		excutor.allowCoreThreadTimeOut(true);

		executor = excutor;
	}

	/**
	 * Of the abstract callbacks, only onResult is invoked from this class, in executeRequest's
	 * onPostExecute. The rest are hooks that subclasses must still implement.
	 */
	public abstract void onServiceRegistered(Context context, PushRegistInfo pushRegistInfo);

	public abstract void onServiceUnregistered(Context context, PushRegistInfo pushRegistInfo);

	public abstract void onUserRegistered(Context context, PushRegistInfo pushRegistInfo);

	public abstract void onPushMessageReceived(Context context, JSONObject jsonBody);
	
	public abstract void onPushMessageParsed(Context context, JSONObject jsonBody);
	
	public abstract void onMessageRegistered(Context context, MessageRegistInfo messageRegistInfo);
	
	public abstract void onSendResultRegistered(Context context, PushMessage pushMessage);
	
	public abstract void onSentAckRegistered(Context context, PushMessage pushMessage);
	
	// 요청 처리 결과(RESULT_CODE, RESULT_MSG 등) 전달
	public abstract void onResult(Map<String, String> regResult);

	public abstract void onRegistrationReset(Context context);
	
	public abstract void onTokenChanged(Context context, String token);

	public abstract void onMessageReceived(Context context, String groupSeq);
	
	public abstract void onServiceChanged(Context context, PushRegistInfo pushRegistInfo);

	public abstract void onServiceDeleted(Context context, PushRegistInfo pushRegistInfo);
	
	public abstract void onUserUpdated(Context context, PushRegistInfo pushRegistInfo);
	
	public abstract void onServerConfigChanged(Context context);
	
	public abstract void onUnregistered(Context context);

	private Map<String, String> sendAppAlive(Context context, Object obj) {
		// obj must be a JSONObject. Any other type throws ClassCastException, which reaches
		// executeRequest's catch and leaves the result null.
		JSONObject body = (JSONObject) obj;
		String deviceId = PushUtils.getDeviceId(context);
		String pnsid;
		try {
			// A body without PNSID, or one whose PNSID can't be read, gives "". That is not "GCM",
			// so UPNS_PSID is chosen below.
			pnsid = body.has("PNSID") ? body.getString("PNSID") : "";
		} catch (JSONException e) {
			e.printStackTrace();
			pnsid = "";
		}
		// The receiver base URL comes from storage with "" passed as the third argument. The
		// endpoint name is appended by plain concatenation, so the stored value must end where a
		// path segment can follow.
		String configRecUrl = PushUtils.getStringFromStorage(
				"RECEIVER_SERVER_URL", context, "");

		String conCuid = PushUtils.getCuid(context, "", pnsid);
		// Prefilled with success. parseResult overwrites RESULT_CODE from the server header but
		// leaves RESULT_MSG alone, so a non-"0000" header still reports "SUCCESS" as its message
		// here.
		Map<String, String> regResult = new HashMap<String, String>();
		regResult.put("RESULT_CODE", "200");
		regResult.put("RESULT_MSG", "SUCCESS");

		String psid = pnsid.equals("GCM") ? PushUtils.getConfigString(
				"GCM_PSID", context) : PushUtils.getConfigString("UPNS_PSID",
				context);

		// Unlike most other methods, an auth key failure here is reported as 600, not 400.
		// executeRequest only clears the key and resends on 400 or 40100, so this failure is not
		// resent.
		try {
			authKey = fetchAuthKey(context, conCuid, psid, configRecUrl, pnsid);
		} catch (Exception e1) {
			e1.printStackTrace();
			regResult.put("RESULT_CODE", "600");
			regResult.put("RESULT_MSG", "\"" + e1.getMessage() + "\"");
			return regResult;
		}

		try {
			// appAlive endpoint. The parameters combine the freshly fetched AUTHKEY with the
			// device, app and provider identifiers chosen above.
			String url = configRecUrl+"rcv_appAlive.ctl";
			Map<String, String> unregParamsMap = new HashMap<String, String>();
			unregParamsMap.put("AUTHKEY", authKey);
			unregParamsMap.put("APP_ID", PushUtils.getAppPackageName(context));
			unregParamsMap.put("PSID", psid);
			unregParamsMap.put("CUID", conCuid);
			unregParamsMap.put("DEVICE_ID", deviceId);
			unregParamsMap.put("PNSID", pnsid);
			
			
			HttpClient client = new HttpClient();
			client.setTimeout(PushUtils.getSettingInt(
					"KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
			String result = client.request(url, unregParamsMap, context);
			// If the response isn't JSON, parseResult only logs it, and this method returns the
			// prefilled 200 SUCCESS.
			parseResult(result, regResult);
			
			Logger.d(TAG, "### appalive result : "+result);
		} catch (Exception e1) {
			e1.printStackTrace();
			regResult.put("RESULT_CODE", "600");
			regResult.put("RESULT_MSG", "\"" + e1.getMessage() + "\"");
		}
		return regResult;
	}

	private Map<String, String> initBadgeNo(Context context, Object obj) {
		// Same contract as sendAppAlive: obj must be a JSONObject carrying optional PNSID and
		// BADGENO fields.
		JSONObject body = (JSONObject) obj;
		String deviceId = PushUtils.getDeviceId(context);
		String pnsid = "";
		String badgeno = "";
		try {
			pnsid = body.has("PNSID") ? body.getString("PNSID") : "";
			// A missing BADGENO sends "0". If reading PNSID throws, both fields keep their initial
			// "". If only BADGENO fails, PNSID keeps the value already read.
			badgeno = body.has("BADGENO") ? body.getString("BADGENO") : "0";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String configRecUrl = PushUtils.getStringFromStorage(
				"RECEIVER_SERVER_URL", context, "");
		// An empty or non-"GCM" PNSID selects UPNS_PSID, matching the storage key that
		// fetchAuthKey picks for the same pnsid.
		String psid = pnsid.equals("GCM") ? PushUtils.getConfigString(
				"GCM_PSID", context) : PushUtils.getConfigString("UPNS_PSID",
				context);
		String conCuid = PushUtils.getCuid(context, "", pnsid);

		Map<String, String> regResult = new HashMap<String, String>();
		regResult.put("RESULT_CODE", "200");
		regResult.put("RESULT_MSG", "SUCCESS");

		try {
			// As in sendAppAlive, an auth key failure returns 600 at once and is not eligible for
			// executeRequest's auth-error resend.
			authKey = fetchAuthKey(context, conCuid, psid, configRecUrl, pnsid);
		} catch (Exception e1) {
			e1.printStackTrace();
			regResult.put("RESULT_CODE", "600");
			regResult.put("RESULT_MSG", "\"" + e1.getMessage() + "\"");
			return regResult;
		}

		try {
			String url = configRecUrl
					+ "rcv_init_badgeNo.ctl";
			Map<String, String> unregParamsMap = new HashMap<String, String>();
			unregParamsMap.put("AUTHKEY", authKey);
			unregParamsMap.put("DEVICE_ID", deviceId);
			unregParamsMap.put("PNSID", pnsid);
			unregParamsMap.put("APP_ID", PushUtils.getAppPackageName(context));
			unregParamsMap.put("BADGENO", badgeno);
			unregParamsMap.put("PSID", psid);
			unregParamsMap.put("CUID", conCuid);

			HttpClient client = new HttpClient();
			client.setTimeout(PushUtils.getSettingInt(
					"KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
			// The badge number goes to the server as a string, exactly as it was read from the
			// body.
			String result = client.request(url, unregParamsMap, context);

			// 리턴값의 결과에 따라 등록 과정 진행
			parseResult(result, regResult);
			
			Logger.d(TAG, "###badge count 초기화 : "+result);
		} catch (Exception e1) {
			e1.printStackTrace();
			regResult.put("RESULT_CODE", "600");
			regResult.put("RESULT_MSG", "\"" + e1.getMessage() + "\"");
		}
		return regResult;
	}

	// 서버 컨피그 요청
	private Map<String, String> getServerConfiguration(Context context) {

		// Unlike most request methods, the receiver URL here comes from getConfigString, not
		// getStringFromStorage.
		String rcvServUrl = PushUtils.getConfigString("RECEIVER_SERVER_URL", context);
		String url = rcvServUrl + "rcv_comm_configuration.ctl";
		String apiType = PushUtils.getConfigString("API_TYPE", context);
		
		// When shouldFetchConfig says no, null is returned. executeRequest then keeps its default
		// resultCode of "200" and passes an empty map to onResult.
		boolean shouldFetchConfig = PushUtils.shouldFetchConfig(context, apiType);
		if(!shouldFetchConfig){
			return null;
		}

		Map<String, String> regResult = new HashMap<String, String>();
		regResult.put("RESULT_CODE", "200");
		regResult.put("RESULT_MSG", "SUCCESS");

		// With no stored CUID the auth key is requested as GUEST. Because PSID is non-empty in the
		// normal case, fetchAuthKey keeps that value.
		String cuid = PushUtils.getConfigString("CUID", context);
		if (TextUtils.isEmpty(cuid)) {
			cuid = "GUEST";
		}

		// An empty API_TYPE is not "GCM", so UPNS_PSID is used for the auth key even before
		// apiType is defaulted to UPNS below.
		String psid = apiType.equals("GCM") ? PushUtils.getConfigString(
				"GCM_PSID", context) : PushUtils.getConfigString("UPNS_PSID",
				context);
		String configRecUrl = PushUtils.getConfigString(
				"RECEIVER_SERVER_URL", context);

		try {
			// An auth key failure is only printed. The request still goes out with whatever
			// authKey held before, and fetchAuthKey has already cleared the cached key.
			authKey = fetchAuthKey(context, cuid, psid, configRecUrl, apiType);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The default is applied after the auth key call, so fetchAuthKey received the raw,
		// possibly empty, API_TYPE.
		if (TextUtils.isEmpty(apiType)) {
			apiType = "UPNS";
		}

		try {

			Map<String, String> registerParamsMap = new HashMap<String, String>();
			registerParamsMap.put("AUTHKEY", authKey);
			registerParamsMap.put("PNSID", apiType);
			// PSID is always taken from UPNS_PSID here, whatever apiType is.
			registerParamsMap.put("PSID",
					PushUtils.getConfigString("UPNS_PSID", context));
			registerParamsMap.put("DEVICE_ID",
					PushUtils.getDeviceId(context));
			registerParamsMap.put("APP_ID",
					PushUtils.getAppPackageName(context));

			HttpClient client = new HttpClient();
			client.setTimeout(PushUtils.getSettingInt(
					"KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
			String result = client.request(url, registerParamsMap, context);

			parseResult(result, regResult);
			// 수신한 전문의 BODY에 클라이언트 컨피그 정보가 있다.

			JsonParser parser = new JsonParser();
			// The response is parsed a second time with Gson to read typed fields. A missing
			// HEADER makes header null, and the NullPointerException below is reported as 600.
			JsonObject jsonObject = parser.parse(result).getAsJsonObject();
			JsonObject header = jsonObject.getAsJsonObject("HEADER");
			JsonObject body = jsonObject.getAsJsonObject("BODY");
			// Client settings are applied only when the header code is exactly "0000" after
			// trimming. Any other code is copied into the result further down.
			if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {
				
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				String AppVersionName = pi.versionName;
						
				// Both periods are read as minutes. A missing field throws NullPointerException,
				// which ends in the 600 branch, so no setting is applied.
				long reconnectPeriod = body.get("RECONNECT_PERIOD").getAsLong();
				long kaclive = body.get("KEEPALIVE_PERIOD").getAsLong();
				// alive time 3분 이상으로 적용되지 않도록 처리
				if( kaclive >= 3 ){
					kaclive = 3;
				}
				
				String isStop = body.get("SERVICE_STOP").getAsString();
				
				String version = AppVersionName;
				
				// The stored VERSION defaults to this app's versionName and is replaced by the
				// server's VERSION when the body has one.
				if( body.has("VERSION") ){		
					version = body.get("VERSION").getAsString();
				
				}
				
				String connect_ip = null;
				if (body.has("CONNECT_IP")) {
					connect_ip = body.get("CONNECT_IP").getAsString();
				}
				String connect_port = null;
				if (body.has("CONNECT_PORT")) {
					connect_port = body.get("CONNECT_PORT").getAsString();
				}
				Logger.i("UPNS IP", "tcp://" + connect_ip + ":" + connect_port);
				// The UPNS server URL is overwritten only when both CONNECT_IP and CONNECT_PORT
				// are present. Otherwise the stored URL stays as it was.
				if (connect_ip != null && connect_port != null) {
					PushUtils.setEncryptedString("UPNS_SERVER_URL", "tcp://" + connect_ip + ":" + connect_port, context);
				}
				
				// Minutes times 60. With kaclive capped at 3, this is at most 180 (3 gives 180, 2
				// gives 120).
				long serverKeepaliveInterval = kaclive*60L;
				// Read before the new value is written, so that a change can be detected
				// afterwards.
				long sdkKeepaliveInterval = PushUtils.getMqttKeepaliveInterval(context);
				
				//force set last connection interval for next reconnection
				PushUtils.setCbsLastConnectionInterval(reconnectPeriod*60L*1000L, context);

				long updatedKeepaliveInterval = 60000L;
				// Any kaclive up to 3 gives a value of at most 180, which passes this test. The
				// stored interval is therefore kaclive*60, for example 120 for kaclive 2.
				if( serverKeepaliveInterval <= 60000L  ){
					updatedKeepaliveInterval = serverKeepaliveInterval;
				}
				PushUtils.setMqttKeepaliveInterval(updatedKeepaliveInterval, context);
				boolean didChangeKeepaliveInterval = updatedKeepaliveInterval != sdkKeepaliveInterval;
				// A changed interval triggers an immediate reconnect, but only when no connectTask
				// is currently RUNNING. This avoids interrupting a connection attempt already in
				// progress.
				if (didChangeKeepaliveInterval) {
					if (UPNSJobService.getInstance().connectTask == null || UPNSJobService.getInstance().connectTask.getStatus() != AsyncTask.Status.RUNNING) {
						Logger.d(TAG, "########## 이곳이 실행됨 다시 Reconnect");
						UPNSJobService.getInstance().reconnectNow(context);
					}
				}
				
				PushUtils.setEncryptedString("VERSION", version, context);
				
				// Only the exact string "Y" stops the service. The flag is stored, and disconnect
				// is called only when no connect task is running. Any other value clears the flag.
				if(TextUtils.equals(isStop, "Y")){
					Logger.w("UPNS STOP : TRUE");
					PushUtils.setEncryptedBoolean("UPNS_STOP", true, context);
					if (UPNSJobService.getInstance().connectTask == null || UPNSJobService.getInstance().connectTask.getStatus() != AsyncTask.Status.RUNNING) {
						Logger.d(TAG, "########## 이곳이 실행됨 다시 STOP");
						UPNSJobService.disconnect();
					}
				}else{
					PushUtils.setEncryptedBoolean("UPNS_STOP", false, context);
				}
				
				if( !didChangeKeepaliveInterval && !PushUtils.getBooleanOrTrue("UPNS_CONFIG", context)  ){
					if (UPNSJobService.getInstance().connectTask == null || UPNSJobService.getInstance().connectTask.getStatus() != AsyncTask.Status.RUNNING) {
						Logger.d(TAG, "########## 이곳이 실행됨 다시 Reconnect");
						UPNSJobService.getInstance().reconnectNow(context);
					}
				}
				PushUtils.setEncryptedBoolean("UPNS_CONFIG", true, context);
			} else {
				// A non-"0000" header replaces parseResult's code with the trimmed server code.
				// RESULT_MSG is RESULT_BODY's JSON text, so a string body keeps its quotes.
				regResult.put("RESULT_CODE", header.get("RESULT_CODE")
						.getAsString().trim());
				regResult
						.put("RESULT_MSG", header.get("RESULT_BODY").toString());
			}
			Logger.d(TAG, "########## get server config!");

		} catch (IOException e) {
			// IOException from the HTTP call is reported as 300. Every other exception, including
			// Gson parse errors, falls to the 600 branch.
			regResult.put("RESULT_CODE", "300");
			regResult.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
		} catch (Exception e) {
			e.printStackTrace();
			regResult.put("RESULT_CODE", "600");
			regResult.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
		}
		return regResult;
	}

	// upns 재할당 요청
	private Map<String, String> reallocateUpns(Context context) {

		// Asks the server for a new UPNS address, sending along the address currently stored on
		// the device.
		String rcvServUrl = PushUtils.getConfigString("RECEIVER_SERVER_URL", context);
		String url = rcvServUrl + "reAllocateUpns.ctl";
		String apiType = PushUtils.getConfigString("API_TYPE", context);

		Map<String, String> regResult = new HashMap<String, String>();
		regResult.put("RESULT_CODE", "200");
		regResult.put("RESULT_MSG", "SUCCESS");

		// A missing CUID falls back to GUEST for the auth key request.
		String cuid = PushUtils.getConfigString("CUID", context);
		if (TextUtils.isEmpty(cuid)) {
			cuid = "GUEST";
		}

		if (TextUtils.isEmpty(apiType)) {
			apiType = "UPNS";
		}

		String psid = apiType.equals("GCM") ? PushUtils.getConfigString("GCM_PSID", context) : PushUtils.getConfigString("UPNS_PSID", context);		
		String configRecUrl = PushUtils.getConfigString("RECEIVER_SERVER_URL", context);

		// On an auth failure, 400 is recorded but the method does not return. The request
		// proceeds, and the 400 survives only if parseResult cannot parse the response, since a
		// parsed header or a later exception overwrites RESULT_CODE.
		try {
			authKey = fetchAuthKey(context, cuid, psid, configRecUrl, apiType);
		} catch (Exception e1) {
			e1.printStackTrace();
			regResult.put("RESULT_CODE", "400");
			regResult.put("RESULT_MSG", "인증키 요청 오류: " + e1.getMessage());
		}
		
		Map<String, String> registerParamsMap = new HashMap<String, String>();
		registerParamsMap.put("AUTHKEY", authKey);
		registerParamsMap.put("APP_ID", PushUtils.getAppPackageName(context));
		registerParamsMap.put("DEVICE_ID",PushUtils.getDeviceId(context));
		registerParamsMap.put("PNSID", apiType);
		// Blank defaults, so both keys are always present even when no UPNS URL is stored.
		registerParamsMap.put("UPNSIP", "");
		registerParamsMap.put("PORT", "");

		try {	
			String upnsconfig = PushUtils.getConfigString("UPNS_SERVER_URL", context);	
			if( !TextUtils.isEmpty(upnsconfig) ) {
				String[] upnstr = upnsconfig.replaceAll("tcp://", "").replaceAll("tcp//", "").split(":");
				registerParamsMap.put("UPNSIP", upnstr[0]);
				if( upnstr.length > 1 )
					registerParamsMap.put("PORT", upnstr[1]);
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
			registerParamsMap.put("UPNSIP", "");
			registerParamsMap.put("PORT", "");
		}

		try {
			HttpClient client = new HttpClient();
			client.setTimeout(PushUtils.getSettingInt("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
			String result = client.request(url, registerParamsMap, context);

			// 리턴값의 결과에 따라 등록 과정 진행
			parseResult(result, regResult);
			
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(result).getAsJsonObject();
			JsonObject header = jsonObject.getAsJsonObject("HEADER");
			JsonObject body = jsonObject.getAsJsonObject("BODY");
			// Only a "0000" header updates the stored UPNS URL.
			if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {
				
				
				String connect_ip = null;
				if (body.has("UPNSIP")) {
					connect_ip = body.get("UPNSIP").getAsString();
				}
				
				String connect_port = null;
				if (body.has("PORT")) {
					connect_port = body.get("PORT").getAsString();
				}
				
				Logger.i("UPNS IP", "tcp://" + connect_ip + ":" + connect_port);				
				// Here the URL is stored only when both parts are non-empty, which is stricter
				// than the null check used in getServerConfiguration.
				if ( !TextUtils.isEmpty(connect_ip) &&  !TextUtils.isEmpty(connect_port) ) {
					PushUtils.setEncryptedString("UPNS_SERVER_URL", "tcp://" + connect_ip + ":" + connect_port, context);
				}

			}else {
				regResult.put("RESULT_CODE", header.get("RESULT_CODE").getAsString().trim());
				regResult.put("RESULT_MSG", header.get("RESULT_BODY").toString());
			}
			

		} catch (Exception e) {	
			e.printStackTrace();
			regResult.put("RESULT_CODE", "600");
			// Every non-parse failure, I/O included, reports a fixed message with no exception
			// detail.
			regResult.put("RESULT_MSG", "\"서버 재할당 요청 오류\"");
		}
		return regResult;
	}

	private Map<String, String> registerSendResult(Context context, Object obj) {
		// obj must be a PushMessage. This request sends no AUTHKEY, so it does not touch the
		// cached auth key.
		PushMessage pushMessage = (PushMessage) obj;
		// The stored receiver URL is read with the message's own server URL as the third argument.
		String configRecUrl = PushUtils.getStringFromStorage(
				"RECEIVER_SERVER_URL", context, pushMessage.getServerUrl());
		String url = configRecUrl
				+ "rcv_register_send_result.ctl";

		Map<String, String> regResult = new HashMap<String, String>();
		regResult.put("RESULT_CODE", "200");
		regResult.put("RESULT_MSG", "SUCCESS");

		Map<String, String> registerParamsMap = new HashMap<String, String>();
		// Every field comes from the PushMessage as is. Null getters put null values into the map,
		// and the request is still sent.
		registerParamsMap.put("SEQNO", pushMessage.getSeqno());		
		registerParamsMap.put("CUID", pushMessage.getCuid());		
		registerParamsMap.put("APP_ID", pushMessage.getAppId());		
		registerParamsMap.put("PSID", pushMessage.getPsid());		
		registerParamsMap.put("PNSID", pushMessage.getPnsid());		
		registerParamsMap.put("SENDDATE", pushMessage.getSendDate());		
		registerParamsMap.put("SENDERCODE", pushMessage.getSenderCode());
		registerParamsMap.put("MESSAGEUNIQUEKEY",pushMessage.getMessageUniqueKey());		
		registerParamsMap.put("STATUS_KIND", pushMessage.getStatusKind());		
		registerParamsMap.put("DB_IN", pushMessage.getDbIn());		
		registerParamsMap.put("DEVICE_ID", PushUtils.getDeviceId(context));	
		registerParamsMap.put("BADGENO", pushMessage.getBadgeNo());
		registerParamsMap.put("KEY_PUSH_KEY", pushMessage.getPushKey());

		try {
			HttpClient client = new HttpClient();
			client.setTimeout(PushUtils.getSettingInt(
					"KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
			String result = client.request(url, registerParamsMap, context);
			// 리턴값의 결과에 따라 등록 과정 진행
			parseResult(result, regResult);
		} catch (IOException e) {
			e.printStackTrace();
			regResult.put("RESULT_CODE", "300");
			// The 300 message is the raw exception text, not wrapped in quotes as most other
			// methods do.
			regResult.put("RESULT_MSG", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			regResult.put("RESULT_CODE", "600");
			regResult.put("RESULT_MSG", "\"읽음 확인 오류 발생\"");
		}
		return regResult;
	}

	/**
	 * Push 메시지 수신 확인 등록
	 * 
	 * @param context
	 * @param obj
	 * @return
	 */
	private Map<String, String> registerSentAck(Context context, Object obj) {
		PushMessage pushMessage = (PushMessage) obj;
		// The same URL lookup as registerSendResult, but aimed at the sent-acknowledgement
		// endpoint, and with fewer fields: no unique key, badge or push key.
		String url = PushUtils.getStringFromStorage(
				"RECEIVER_SERVER_URL", context, pushMessage.getServerUrl())
				+ "rcv_register_sent_ack.ctl";

		Map<String, String> regResult = new HashMap<String, String>();
		regResult.put("RESULT_CODE", "200");
		regResult.put("RESULT_MSG", "SUCCESS");

		Map<String, String> registerParamsMap = new HashMap<String, String>();
		registerParamsMap.put("SEQNO", pushMessage.getSeqno());
		registerParamsMap.put("CUID", pushMessage.getCuid());
		registerParamsMap.put("APP_ID", pushMessage.getAppId());
		registerParamsMap.put("PSID", pushMessage.getPsid());
		registerParamsMap.put("PNSID", pushMessage.getPnsid());
		registerParamsMap.put("SENDDATE", pushMessage.getSendDate());
		registerParamsMap.put("SENDERCODE", pushMessage.getSenderCode());
		registerParamsMap.put("STATUS_KIND", pushMessage.getStatusKind());
		registerParamsMap.put("DB_IN", pushMessage.getDbIn());
		registerParamsMap.put("DEVICE_ID", PushUtils.getDeviceId(context));

		try {
			// No setTimeout call is made on this client, unlike the other requests in this class.
			String result = new HttpClient().request(url, registerParamsMap, context);
			parseResult(result, regResult);
			Logger.d(TAG, "###수신확인 응답: " + result);
		} catch (IOException e) {
			e.printStackTrace();
			regResult.put("RESULT_CODE", "300");
			regResult.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
		} catch (Exception e) {
			e.printStackTrace();
			regResult.put("RESULT_CODE", "600");
			regResult.put("RESULT_MSG", "\"수신 확인 오류 발생\"");
		}
		return regResult;
	}

	/**
	 * 메시지 발송 등록
	 * 
	 * @param context
	 * @param obj
	 * @return
	 */
	private Map<String, String> registerMessage(Context context, Object obj) {
		// obj must be a MessageRegistInfo. Its own server URL is used directly, with no lookup in
		// storage.
		MessageRegistInfo messageRegistInfo = (MessageRegistInfo) obj;
		String url = messageRegistInfo.getServerUrl() + "rcv_register_message.ctl";

		Map<String, String> regResult = new HashMap<String, String>();
		regResult.put("RESULT_CODE", "200");
		regResult.put("RESULT_MSG", "SUCCESS");

		// When the info has no PSID, the stored UPNS_PSID is used, or GCM_PSID when its PNSID is
		// "GCM". This fallback only feeds the auth key request.
		String psid = messageRegistInfo.getPsid();
		if (TextUtils.isEmpty(psid)) {
			psid = PushUtils.getConfigString("UPNS_PSID", context);
			if (messageRegistInfo.getPnsid().equals("GCM")) {
				psid = PushUtils.getConfigString("GCM_PSID", context);
			}
		}

		try {
			authKey = fetchAuthKey(context, messageRegistInfo.getCuid(), psid,
					messageRegistInfo.getServerUrl(), messageRegistInfo.getPnsid());
		} catch (Exception e1) {
			e1.printStackTrace();
			regResult.put("RESULT_CODE", "600");
			regResult.put("RESULT_MSG", "\"" + e1.getMessage() + "\"");
			return regResult;
		}

		try {
			Map<String, String> messageParamsMap = new HashMap<String, String>();
			messageParamsMap.put("AUTHKEY", authKey);
			messageParamsMap.put("CUID", messageRegistInfo.getCuid());
			// The PSID parameter carries messageRegistInfo.getPsid() as given, not the fallback
			// psid computed above.
			messageParamsMap.put("PSID", messageRegistInfo.getPsid());
			messageParamsMap.put("APP_ID", messageRegistInfo.getAppId());
			// The message text is URL-encoded as UTF-8 before being handed to HttpClient. A null
			// message throws NullPointerException and ends as 600.
			messageParamsMap.put("MESSAGE", URLEncoder.encode(messageRegistInfo.getMessage(), "UTF-8"));
			messageParamsMap.put("SOUNDFILE", messageRegistInfo.getSoundFile());
			messageParamsMap.put("BADGENO", messageRegistInfo.getBadgeNo());
			messageParamsMap.put("PRIORITY", messageRegistInfo.getPriority());
			messageParamsMap.put("RESERVEDATE", messageRegistInfo.getReserveDate());
			messageParamsMap.put("TYPE", messageRegistInfo.getType());
			messageParamsMap.put("EXT", messageRegistInfo.getExt());
			messageParamsMap.put("SENDERCODE", messageRegistInfo.getSenderCode());
			messageParamsMap.put("ISPUBLICPUSH", messageRegistInfo.getIsPublicPush());
			messageParamsMap.put("SERVICECODE", messageRegistInfo.getServiceCode());
			// DB_IN and TARGET are fixed values, so this request always addresses the receiver by
			// CUID.
			messageParamsMap.put("DB_IN", "Y");
			messageParamsMap.put("TARGET", "CUID");

			HttpClient client = new HttpClient();
			client.setTimeout(PushUtils.getSettingInt(
					"KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
			String result = client.request(url, messageParamsMap, context);

			// RESULT_BODY is BODY's raw text, whether BODY is an object or an array. parseResult
			// adds a separate BODY entry only for an object.
			regResult.put("RESULT_BODY", new JSONObject(result).optString("BODY"));
			parseResult(result, regResult);
		} catch (IOException e) {
			regResult.put("RESULT_CODE", "300");
			regResult.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
		} catch (Exception e) {
			e.printStackTrace();
			regResult.put("RESULT_CODE", "600");
			regResult.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
		}
		return regResult;
	}
	
	/**
	 * 사용자 그룹 ID를 이용한 등록 및 그룹에 대한 유저 ID 등록
	 * 
	 * @param context
	 * @param obj
	 * @return
	 */
	private Map<String, String> registerGroupUser(Context context, Object obj) {
		// obj must be the group sequence String. Note that executeRequest's auth-error resend
		// casts obj to PushRegistInfo, which fails for a String and takes its fallback branch.
		String groupSeq = (String) obj;
		String configRecUrl = PushUtils.getStringFromStorage(
				"RECEIVER_SERVER_URL", context, "");
		String url = configRecUrl + "rcv_register_usergroup_user.ctl";
		
		Map<String, String> regResult = new HashMap<String, String>();
		regResult.put("RESULT_CODE", "200");
		regResult.put("RESULT_MSG", "SUCCESS");
		
		// The provider comes from API_TYPE, and it drives both the PSID choice and the CUID passed
		// to getCuid.
		String pnsid = PushUtils.getConfigString("API_TYPE", context);
		
		String psid = pnsid.equals("GCM") ? PushUtils.getConfigString(
				"GCM_PSID", context) : PushUtils.getConfigString("UPNS_PSID",
				context);
		
		String conCuid = PushUtils.getCuid(context, "", pnsid);

		try {
			authKey = fetchAuthKey(context, conCuid, psid, configRecUrl, pnsid);
		} catch (Exception e1) {
			// An auth key failure returns 400 at once, which makes the request eligible for
			// executeRequest's one-time key clear and resend.
			regResult.put("RESULT_CODE", "400");
			regResult.put("RESULT_MSG", "인증키 요청 오류: " + e1.getMessage());
			return regResult;
		}

		try {
			Map<String, String> regGroupUserParamsMap = new HashMap<String, String>();			
			regGroupUserParamsMap.put("AUTHKEY", authKey);
			regGroupUserParamsMap.put("CUID", conCuid);
			regGroupUserParamsMap.put("PSID", psid);
			regGroupUserParamsMap.put("GROUPSEQ", groupSeq);
			
			HttpClient client = new HttpClient();
			client.setTimeout(PushUtils.getSettingInt(
					"KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
			// Only AUTHKEY, CUID, PSID and GROUPSEQ are sent, with no device or app identifiers.
			String result = client.request(url, regGroupUserParamsMap, context);

			// 리턴값의 결과에 따라 등록 과정 진행
			parseResult(result, regResult);
		} catch (IOException e) {
			regResult.put("RESULT_CODE", "300");
			regResult.put("RESULT_MSG", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			regResult.put("RESULT_CODE", "600");
			regResult.put("RESULT_MSG", "\"그룹 등록 오류가 발생\"");
		}
		return regResult;
	}
	
	/**
	 * 사용자 그룹에 있는 유저를 해제
	 * 
	 * @param context
	 * @param obj
	 * @return
	 */
	private Map<String, String> deleteGroupUser(Context context, Object obj) {
		// Mirrors registerGroupUser, but calls the delete endpoint. A 400 from the auth key fetch
		// is likewise eligible for the resend in executeRequest.
		String groupSeq = (String)obj;
		String configRecUrl = PushUtils.getStringFromStorage(
				"RECEIVER_SERVER_URL", context, "");
		String url = configRecUrl + "rcv_delete_usergroup_user.ctl";
		Map<String, String> regResult = new HashMap<String, String>();
		regResult.put("RESULT_CODE", "200");
		regResult.put("RESULT_MSG", "SUCCESS");
		
		String pnsid = PushUtils.getConfigString("API_TYPE", context);
		String psid = pnsid.equals("GCM") ? PushUtils.getConfigString(
				"GCM_PSID", context) : PushUtils.getConfigString("UPNS_PSID",
				context);
		String conCuid = PushUtils.getCuid(context, "", pnsid);

		try {
			authKey = fetchAuthKey(context, conCuid, psid, configRecUrl, pnsid);
		} catch (Exception e1) {
			regResult.put("RESULT_CODE", "400");
			regResult.put("RESULT_MSG", "인증키 요청 오류: " + e1.getMessage());
			return regResult;
		}

		try {
			Map<String, String> regGroupUserParamsMap = new HashMap<String, String>();			
			regGroupUserParamsMap.put("AUTHKEY", authKey);
			regGroupUserParamsMap.put("CUID", conCuid);
			regGroupUserParamsMap.put("PSID", psid);
			regGroupUserParamsMap.put("GROUPSEQ", groupSeq);

            HttpClient client = new HttpClient();
			client.setTimeout(PushUtils.getSettingInt(
					"KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
			// Failures follow the usual pattern: 300 for I/O with the raw message, 600 with a
			// fixed message for everything else.
			String result = client.request(url, regGroupUserParamsMap, context);

			// 리턴값의 결과에 따라 등록 과정 진행
			parseResult(result, regResult);
		} catch (IOException e) {
			regResult.put("RESULT_CODE", "300");
			regResult.put("RESULT_MSG", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			regResult.put("RESULT_CODE", "600");
			regResult.put("RESULT_MSG", "\"사용자 그룹 해제 오류 발생\"");
		}
		return regResult;
	}
	
	/**
	 * 서비스 등록
	 * 
	 * @param context
	 * @param obj
	 * @return
	 */
	private Map<String, String> registerService(Context context, Object obj) {
		// obj must be a PushRegistInfo. The result is prefilled with success and overwritten as
		// each step decides.
		PushRegistInfo pushRegistInfo = (PushRegistInfo) obj;
		Map<String, String> regResult = new HashMap<String, String>();		
		regResult.put("RESULT_CODE", "200");
		regResult.put("RESULT_MSG", "SUCCESS");
		// A GCM registration without a token is rejected with 600 before any network call. UPNS
		// may proceed without a PSID.
		if( TextUtils.isEmpty(pushRegistInfo.getPsid()) && pushRegistInfo.getPnsid().equals("GCM") ){
			regResult.put("RESULT_CODE", "600");
			regResult.put("RESULT_MSG", "\"token is empty\"");
			return regResult;
		} 
		Logger.i(TAG,	"registering device (regId = " + pushRegistInfo.getPsid() + ")");

		String configRecurl = PushUtils.getStringFromStorage(
				"RECEIVER_SERVER_URL", context, pushRegistInfo.getServerUrl());
		String url = configRecurl + "rcv_register_service.ctl";

		String cuid = pushRegistInfo.getCuid();
		// Registers as GUEST when either the CUID or the PSID is empty. fetchAuthKey then turns an
		// empty PSID into TMP0GUEST.
		if ( TextUtils.isEmpty(cuid) || TextUtils.isEmpty(pushRegistInfo.getPsid()) ) {
			cuid = "GUEST";
		}

		try { 
			authKey = fetchAuthKey(context, cuid, pushRegistInfo.getPsid(),
					configRecurl, pushRegistInfo.getPnsid());
		} catch (Exception e1) {
			// An auth key failure returns 400, which executeRequest answers with one key clear and
			// resend.
			regResult.put("RESULT_CODE", "400");
			regResult.put("RESULT_MSG", "인증키 오류: " + e1.getMessage());
			return regResult;
		}
		
		// A non-GCM request that already has a PSID never calls the register endpoint. It reports
		// success with the key, resets the PushManager state, and returns before the cached key is
		// cleared at the end of this method.
		if(!pushRegistInfo.getPnsid().equals("GCM") && pushRegistInfo.getPsid()!=null && !pushRegistInfo.getPsid().equals("") ){
			regResult.put("RESULT_CODE", "200");
			regResult.put("RESULT_MSG", "SUCCESS");
			regResult.put("AUTHKEY", authKey);
			PushManager.getInstance().resetState(context);
			return regResult;
		}else {
			Map<String, String> regParamsMap = new HashMap<String, String>();
			regParamsMap.put("AUTHKEY", authKey);
			regParamsMap.put("APP_ID", pushRegistInfo.getAppId());
			regParamsMap.put("CUID", cuid);
			regParamsMap.put("DEVICE_ID", pushRegistInfo.getDeviceId());
			regParamsMap.put("DEVICE_TYPE", pushRegistInfo.getDeviceType());
			regParamsMap.put("PNSID", pushRegistInfo.getPnsid());
			regParamsMap.put("PSID", pushRegistInfo.getPsid());
			regParamsMap.put("KEY_DUMY", pushRegistInfo.getKeyDummy());
			regParamsMap.put("CNAME", pushRegistInfo.getCname());
			try {
				// Device model, SDK level and app version are collected inside a try so that any
				// failure sends UNKNOWN for all three.
				regParamsMap.put("DEVICE_MD", Build.MODEL);
				regParamsMap.put("OS_VER",	String.valueOf(Build.VERSION.SDK_INT));
				regParamsMap.put("APP_VER", PushUtils.getVersionNameOrUnknown(context));
			} catch (Exception e) {
				regParamsMap.put("DEVICE_MD", "UNKNOWN");
				regParamsMap.put("OS_VER", "UNKNOWN");
				regParamsMap.put("APP_VER", "UNKNOWN");
			}

			// PushReceiver서버와 통신하는 과정에서 발생하는 에러에 대한 처리
			// 최대 maxRetries회 동안 exponential backoff 방식을 사용하여 재시도한다.
			long backoff = initialRetryDelay + random.nextInt(1000);
			for (int i = 1; i <= maxRetries; i++) { // exponential backoff
				try {
					Logger.d(TAG,"Attempt #" + i + " to register");
					HttpClient client = new HttpClient();
					client.setTimeout(PushUtils.getSettingInt("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
					// Only exceptions cause another attempt. Any parsed server answer, success or
					// error, breaks out of the loop.
					String result = client.request(url, regParamsMap, context);
					Logger.d(TAG, "#### 푸쉬서비스 등록 요청 응답값:"+result);
					// 리턴값의 결과에 따라 등록 과정 진행
					parseResult(result, regResult);
					
					JsonParser parser = new JsonParser();
					JsonObject jsonObject = parser.parse(result).getAsJsonObject();
					JsonObject header = jsonObject.getAsJsonObject("HEADER");
					JsonArray body = jsonObject.getAsJsonArray("BODY");
					if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {
						// A success header requires BODY to be an array whose first element holds
						// AUTHKEY and PSID. Missing pieces throw and count as a failed attempt.
						JsonObject body2 = body.get(0).getAsJsonObject();

						String authkey = body2.get("AUTHKEY").getAsString();
						String psid = body2.get("PSID").getAsString();
						KeyGenerator keygen = new KeyGenerator();
						// For GCM, the token sent in the request is stored as GCM_PSID. For UPNS
						// or UPNC, the PSID returned by the server is stored after the previous
						// value has been saved in before.
						if (pushRegistInfo.getPnsid().equals("GCM")) {
							PushUtils.setEncryptedString("GCM_PSID",
									pushRegistInfo.getPsid(), context);
							PushUtils.setEncryptedString("0", keygen.generate()
									.substring(0, 8), context);
						} else if (PushUtils.isUpnsOrUpnc(pushRegistInfo.getPnsid())) {
							String before = PushUtils.getStringFromStorage("UPNS_PSID",
									context.getApplicationContext(), null);
							PushUtils.setEncryptedString("UPNS_PSID", psid,
									context.getApplicationContext());
							PushUtils.setEncryptedString("0", keygen.generate()
									.substring(0, 8), context);

							String connect_ip = null;
							if (body2.has("UPNSIP")) {
								connect_ip = body2.get("UPNSIP").getAsString();
							}
							String connect_port = null;
							if (body2.has("PORT")) {
								connect_port = body2.get("PORT").getAsString();
							}
							
							String preUpnServerUrl = null;
							if (body2.has("PRE_UPNSIP")) {
								preUpnServerUrl = body2.get("PRE_UPNSIP").getAsString();
							}
							
							String prePort = null;
							if (body2.has("PRE_PORT")) {
								prePort = body2.get("PRE_PORT").getAsString();
							}
							
							Logger.i("UPNS IP", "upnServerUrl tcp://" + connect_ip + ":" + connect_port);
							Logger.i("UPNS IP", "preUpnServerUrl tcp://" + preUpnServerUrl + ":" + prePort);
							
							if (connect_ip != null && connect_port != null) {
								
								String connect_ip2 = connect_ip.replaceAll("tcp://",
										"").replaceAll("tcp//", "");

								// The old URL is read before it is overwritten, so the comparison
								// below sees the previous server.
								String upnServerUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null);							
								String _upnServerUrl = "tcp://" + connect_ip2 + ":" + connect_port;
								PushUtils.setEncryptedString("UPNS_SERVER_URL", _upnServerUrl, context);
								
								String _preUpnServerUrl = "tcp://" + preUpnServerUrl + ":" + prePort;
								if(TextUtils.isEmpty(upnServerUrl)){
									Logger.e("UPNS IP", "#### call startPushService");
									PushManager.getInstance().resetState(context);
								}else if(TextUtils.isEmpty(before) || before.equals(psid)){
									if(!upnServerUrl.equals(_upnServerUrl)){
										Logger.e("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_UPNS_URL)");
										UPNSJobService.getInstance().onConfigChanged(context, "CHANGED_UPNS_URL", _preUpnServerUrl);
									}else{
										Logger.e("UPNS IP", "#### call actionReconnect (CAUSE: RECONNECT_IF_NECESSARY)");
										UPNSJobService.getInstance().onConfigChanged(context, "RECONNECT_IF_NECESSARY", _preUpnServerUrl);
									}
								} else {
									Logger.e("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_PSID)");
									UPNSJobService.getInstance().onConfigChanged(context, "CHANGED_PSID", _preUpnServerUrl);		
								}
							}
						}
						
						// Under scope ALL, a GCM registration leaves the stored CUID untouched.
						// Every other case stores the CUID sent (GUEST for a guest).
						if (!PushManager.getInstance().getStatus(context).getScope()
								.equals("ALL")) {
							PushUtils.setEncryptedString("CUID",
									cuid, context.getApplicationContext());
						} else {
							if (!pushRegistInfo.getPnsid().equals("GCM")) {
								PushUtils.setEncryptedString("CUID",
										cuid, context.getApplicationContext());
							}
						}
						
						// Overrides what parseResult wrote, and returns the server's AUTHKEY to
						// the caller.
						regResult.put("RESULT_CODE", "200");
						regResult.put("RESULT_MSG", "SUCCESS");
						regResult.put("AUTHKEY", authkey);
						break;
						
					} else {
						// A non-"0000" header is reported untrimmed, and the loop ends without
						// retrying.
						regResult.put("RESULT_CODE", header.get("RESULT_CODE").getAsString());
						regResult.put("RESULT_MSG", header.get("RESULT_BODY").toString());
						break;
					}

				} catch (Exception e) {
					// The last failed attempt reports 600 with the exception message. Earlier
					// failures sleep and try again.
					if (i == maxRetries) {
						regResult.put("RESULT_CODE", "600");
						regResult.put("RESULT_MSG", "\"푸시 등록 오류가 발생: " + e.getMessage() + "\"");
						break;
					}

					try {
						Thread.sleep(backoff);

					} catch (InterruptedException e1) {
						// Restores the interrupt flag and records 600, but the loop still moves on
						// to the next attempt, which overwrites these values if it completes.
						Thread.currentThread().interrupt();
						regResult.put("RESULT_CODE", "600");
						regResult.put("RESULT_MSG", "\"푸시 등록 오류가 발생\"");
					}

					// 재시도 간격을 두 배 증가 시킨다
					backoff *= 2;
				}
			}
		}
		// Clears the cached auth key for this provider after the loop, so the next fetchAuthKey
		// asks the server again. The early return at the UPNS-with-PSID branch skips this step.
		String onetime = pushRegistInfo.getPnsid().equals("GCM") ? "GCM_AUTHKEY" :  "UPNS_AUTHKEY";
		PushUtils.saveStringToStorage(context, onetime, "");
		return regResult;
	}

	/**
	 * 사용자 등록 취소
	 * 
	 * @param context
	 * @param obj
	 * @return
	 */
	private Map<String, String> unregisterUser(Context context, Object obj) {
		PushRegistInfo pushRegistInfo = (PushRegistInfo) obj;
		// Uses the request's PSID, or the stored one for its provider when it is empty.
		String psid = pushRegistInfo.getPsid();
		if (TextUtils.isEmpty(psid)) {
			psid = PushUtils.getConfigString("UPNS_PSID", context);
			if (pushRegistInfo.getPnsid().equals("GCM")) {
				psid = PushUtils.getConfigString("GCM_PSID", context);
			}
		} 
		// The URL comes straight from the request, with no storage lookup. The request is sent to
		// the user registration endpoint with CUID GUEST instead of the user's id.
		String url = pushRegistInfo.getServerUrl() + "rcv_register_user.ctl";

		Map<String, String> regResult = new HashMap<String, String>();
		regResult.put("RESULT_CODE", "200");
		regResult.put("RESULT_MSG", "SUCCESS");

		// An auth key failure is only printed, and the request continues with the previous authKey
		// value.
		try {
			authKey = fetchAuthKey(context, pushRegistInfo.getCuid(), psid,	pushRegistInfo.getServerUrl(), pushRegistInfo.getPnsid());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			Map<String, String> unregParamsMap = new HashMap<String, String>();
			unregParamsMap.put("AUTHKEY", authKey);
			unregParamsMap.put("PSID", psid);
			unregParamsMap.put("APP_ID", pushRegistInfo.getAppId());
			// The CUID sent is fixed to GUEST and GROUPSEQ and KEY_DUMY are blank, whatever the
			// request holds.
			unregParamsMap.put("CUID", "GUEST");
			unregParamsMap.put("DEVICE_ID", pushRegistInfo.getDeviceId());
			unregParamsMap.put("DEVICE_TYPE", pushRegistInfo.getDeviceType());
			unregParamsMap.put("PNSID", pushRegistInfo.getPnsid());
			unregParamsMap.put("KEY_DUMY", "");
			unregParamsMap.put("GROUPSEQ", "");

			HttpClient client = new HttpClient();
			client.setTimeout(PushUtils.getSettingInt(
					"KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
			String result = client.request(url, unregParamsMap, context);

			parseResult(result, regResult);
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(result).getAsJsonObject();
			JsonObject header = jsonObject.getAsJsonObject("HEADER");

			// On success the stored CUID becomes GUEST and the "0" entry is rewritten twice with
			// fresh 8-character values from KeyGenerator.
			if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {
				
				KeyGenerator keygen = new KeyGenerator();
				PushUtils.setEncryptedString("CUID", "GUEST", context);
				PushUtils.setEncryptedString("0", keygen.generate().substring(0, 8), context);
				PushUtils.setEncryptedString("0", keygen.generate().substring(0, 8), context);

			} else {
				// Server errors replace the code with the trimmed header code and the message with
				// RESULT_BODY's JSON text.
				regResult.put("RESULT_CODE", header.get("RESULT_CODE").getAsString().trim());
				regResult.put("RESULT_MSG", header.get("RESULT_BODY").toString());
			}
			Logger.d(TAG, "########## unreg user success.");
		} catch (IOException e) {
			regResult.put("RESULT_CODE", "300");
			regResult.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
		} catch (Exception e) {
			e.printStackTrace();
			regResult.put("RESULT_CODE", "600");
			regResult.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
		}
		return regResult;
	}

	/**
	 * 사용자 등록
	 * 
	 * @param context
	 * @param obj
	 * @return
	 */
	private Map<String, String> registerUser(final Context context, Object obj) {

		// obj must be a PushRegistInfo. PSID falls back to the stored value for its provider, as
		// in unregisterUser.
		PushRegistInfo pushRegistInfo = (PushRegistInfo) obj;

		String psid = pushRegistInfo.getPsid();
		if(TextUtils.isEmpty(psid)){
			psid = PushUtils.getConfigString("UPNS_PSID",context.getApplicationContext());
			if (pushRegistInfo.getPnsid().equals("GCM")) {
				psid = PushUtils.getConfigString("GCM_PSID",context.getApplicationContext());
			}
		}
		
		// The stored receiver URL is read with the request's server URL as the third argument, and
		// the same base is used for the auth key request.
		String configRecUrl = PushUtils.getStringFromStorage(
				"RECEIVER_SERVER_URL", context, pushRegistInfo.getServerUrl());
		String url = configRecUrl + "rcv_register_user.ctl";

		Map<String, String> regResult = new HashMap<String, String>();
		regResult.put("RESULT_CODE", "200");
		regResult.put("RESULT_MSG", "SUCCESS");

		// As in unregisterUser, an auth key failure is only printed, and the request goes out with
		// the previous authKey.
		try {
			authKey = fetchAuthKey(context, pushRegistInfo.getCuid(), psid, configRecUrl, pushRegistInfo.getPnsid());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Map<String, String> registerParamsMap = new HashMap<String, String>();
		registerParamsMap.put("AUTHKEY", authKey);
		registerParamsMap.put("PSID", psid);
		registerParamsMap.put("APP_ID", pushRegistInfo.getAppId());
		registerParamsMap.put("DEVICE_ID", pushRegistInfo.getDeviceId());
		registerParamsMap.put("DEVICE_TYPE", pushRegistInfo.getDeviceType());
		registerParamsMap.put("PNSID", pushRegistInfo.getPnsid());
		registerParamsMap.put("KEY_DUMY", pushRegistInfo.getKeyDummy());
		try {
			// CNAME and CUID are URL-encoded as UTF-8. A null value makes URLEncoder.encode throw
			// NullPointerException, and the catch then puts the raw values instead.
			registerParamsMap.put("CNAME", URLEncoder.encode(pushRegistInfo.getCname(), "utf-8"));
			registerParamsMap.put("CUID", URLEncoder.encode(pushRegistInfo.getCuid(), "utf-8"));
		} catch (Exception e) {
			registerParamsMap.put("CNAME", pushRegistInfo.getCname());
			registerParamsMap.put("CUID", pushRegistInfo.getCuid());
		}
		try {
			HttpClient client = new HttpClient();
			client.setTimeout(PushUtils.getSettingInt("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
			String result = client.request(url, registerParamsMap, context);
			parseResult(result, regResult);
			
			Logger.d(TAG, "#### 사용자 등록:"+result);

			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(result).getAsJsonObject();
			JsonObject header = jsonObject.getAsJsonObject("HEADER");
			JsonArray body = jsonObject.getAsJsonArray("BODY");
			// Storage is updated only when the header is exactly "0000" after trimming.
			if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {
				KeyGenerator keygen = new KeyGenerator();
				// Outside scope ALL, only the CUID is stored. Under ALL, a non-GCM request also
				// stores the CUID and processes BODY's first element. A GCM request under ALL
				// stores neither.
				if (!PushManager.getInstance().getStatus(context).getScope()
						.equals("ALL")) {
					PushUtils.setEncryptedString("CUID", pushRegistInfo.getCuid(), context);
				} else {
					if (!pushRegistInfo.getPnsid().equals("GCM")) {
						PushUtils.setEncryptedString("CUID", pushRegistInfo.getCuid(), context);
						// BODY is read only on this path, so an empty BODY array fails only for
						// non-GCM requests under scope ALL, and then ends as 600.
						JsonObject body2 = body.get(0).getAsJsonObject();
						if (PushUtils.isUpnsOrUpnc(pushRegistInfo.getPnsid())) {
							String before = PushUtils.getStringFromStorage("UPNS_PSID", context.getApplicationContext(), null);
							PushUtils.setEncryptedString("UPNS_PSID", psid,	context.getApplicationContext());
							PushUtils.setEncryptedString("0", keygen.generate().substring(0, 8), context);
							String connect_ip = null;
							if (body2.has("UPNSIP")) {
								connect_ip = body2.get("UPNSIP").getAsString();
							}
							String connect_port = null;
							if (body2.has("PORT")) {
								connect_port = body2.get("PORT").getAsString();
							}
							
							String preUpnServerUrl = null;
							if (body2.has("PRE_UPNSIP")) {
								preUpnServerUrl = body2.get("PRE_UPNSIP").getAsString();
							}
							
							String prePort = null;
							if (body2.has("PRE_PORT")) {
								prePort = body2.get("PRE_PORT").getAsString();
							}
							
							Logger.i("UPNS IP", "upnServerUrl tcp://" + connect_ip + ":" + connect_port);
							
							// The same connection-address logic as registerService: both UPNSIP
							// and PORT must be present, and the old URL is read before the new one
							// is stored.
							if (connect_ip != null && connect_port != null) {
								String upnServerUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null);
								String connect_ip2 = connect_ip.replaceAll("tcp://", "").replaceAll("tcp//","");
								String _upnServerUrl = "tcp://" + connect_ip2 + ":" + connect_port;

								PushUtils.setEncryptedString("UPNS_SERVER_URL", _upnServerUrl, context);		
							
								String _preUpnServerUrl = "tcp://" + preUpnServerUrl + ":" + prePort; 
								
								// The same three-way choice as registerService, comparing the
								// previous UPNS_PSID with the request's psid rather than one
								// returned by the server.
								if (TextUtils.isEmpty(upnServerUrl)) {
									Logger.e("UPNS IP", "#### call startPushService");
									PushManager.getInstance().resetState(context);
								} else if (TextUtils.isEmpty(before) || before.equals(psid)) {
									if(!upnServerUrl.equals(_upnServerUrl)){
										Logger.e("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_UPNS_URL)");
										UPNSJobService.getInstance().onConfigChanged(context, "CHANGED_UPNS_URL", _preUpnServerUrl);
									}else{
										Logger.e("UPNS IP", "#### call actionReconnect (CAUSE: RECONNECT_IF_NECESSARY)");
										final String preConf = _preUpnServerUrl;
										// The RECONNECT_IF_NECESSARY case is posted to the main
										// looper with a 100 ms delay. The other two causes call
										// onConfigChanged directly on this worker thread.
										new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
											@Override
											public void run() {
												UPNSJobService.getInstance().onConfigChanged(context, "RECONNECT_IF_NECESSARY", preConf);
											}
										}, 100L);
									}
								} else {
									Logger.e("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_PSID)");
									UPNSJobService.getInstance().onConfigChanged(context, "CHANGED_PSID", _preUpnServerUrl);
								}
							}
						}
					}
				}

				PushUtils.setEncryptedString("0", keygen.generate().substring(0, 8), context);
				PushUtils.setEncryptedString("0", keygen.generate().substring(0, 8), context);

			} else {
				// The error code is copied untrimmed here, unlike unregisterUser.
				regResult.put("RESULT_CODE", header.get("RESULT_CODE").getAsString());
				regResult.put("RESULT_MSG", header.get("RESULT_BODY").toString());

				PushUtils.setEncryptedString("0", "0", context);
				PushUtils.setEncryptedString("0", "0", context);
			}
		} catch (IOException e) {
			regResult.put("RESULT_CODE", "300");
			regResult.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
		} catch (Exception e) {
			e.printStackTrace();
			regResult.put("RESULT_CODE", "600");
			regResult.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
		}
		return regResult;
	}

	/*
	 * 사용자 등록 및 서비스 등록
	 */
	private Map<String, String> registerServiceAndUser(final Context context, Object obj) {
		// obj must be a PushRegistInfo. This method registers the service and the user in one
		// request, and unlike registerService it may retry many times.
		PushRegistInfo pushRegistInfo = (PushRegistInfo) obj;
		Map<String, String> regResult = new HashMap<String, String>();
		regResult.put("RESULT_CODE", "200");
		regResult.put("RESULT_MSG", "SUCCESS");
		// The same guard as registerService: GCM needs a token, and fails with 600 before any
		// network call.
		if( TextUtils.isEmpty(pushRegistInfo.getPsid()) && pushRegistInfo.getPnsid().equals("GCM") ){
			regResult.put("RESULT_CODE", "600");
			regResult.put("RESULT_MSG", "\"token is empty\"");
			return regResult;
		} 

		String configRecurl = PushUtils.getStringFromStorage(
				"RECEIVER_SERVER_URL", context, pushRegistInfo.getServerUrl());
		// A single endpoint registers the service and the user together.
		String url = configRecurl + "new_rcv_register_service_and_user.ctl";

		int retry;
		long backoff = initialRetryDelay + random.nextInt(1000);
		
		try {
			// "auto" means Integer.MAX_VALUE attempts. A numeric string is parsed, so "5" gives 5.
			// Both a null and a non-numeric value throw NumberFormatException and fall back to 2.
			// A value of 0 or below skips the loop, and the prefilled 200 SUCCESS is returned
			// without any request.
			retry = "auto".equals(PushTimeouts.retryRegistCount) ? Integer.MAX_VALUE : Integer.parseInt(PushTimeouts.retryRegistCount);
		} catch (NumberFormatException e) {
			Logger.d(TAG, "retry-regist-count check!!");
			retry = 2;
		}

		for (int i = 1; i <= retry; i++) { // exponential backoff
			try {
				Logger.d(TAG, "Attempt registerServiceAndUser#"+i+" to register");

				String cuid = pushRegistInfo.getCuid();
				String psid = pushRegistInfo.getPsid();
				String pnsid = pushRegistInfo.getPnsid();
				// The key is fetched inside the loop, so a failed fetch counts as a retryable
				// attempt. An empty PSID requests the key for "TMP0" plus the CUID, so "user1"
				// becomes "TMP0user1".
				authKey = fetchAuthKeyWithPrefix(context, cuid, psid, configRecurl, pnsid);

				Map<String, String> regParamsMap = new HashMap<String, String>();
				regParamsMap.put("AUTHKEY", authKey);
				regParamsMap.put("APP_ID", pushRegistInfo.getAppId());
				regParamsMap.put("DEVICE_ID", pushRegistInfo.getDeviceId());
				regParamsMap.put("DEVICE_TYPE", pushRegistInfo.getDeviceType());
				regParamsMap.put("PNSID", pushRegistInfo.getPnsid());
				regParamsMap.put("PSID", pushRegistInfo.getPsid());
				regParamsMap.put("KEY_DUMY", pushRegistInfo.getKeyDummy());
				// These device fields are not guarded here. A failure in getVersionNameOrUnknown
				// is handled by the retry catch.
				regParamsMap.put("DEVICE_MD", Build.MODEL);
				regParamsMap.put("OS_VER",  String.valueOf(Build.VERSION.SDK_INT));
				regParamsMap.put("APP_VER", PushUtils.getVersionNameOrUnknown(context));
				try {
					// A null CNAME or CUID makes URLEncoder.encode throw NullPointerException, and
					// the catch then falls back to the unencoded values.
					regParamsMap.put("CNAME", URLEncoder.encode(pushRegistInfo.getCname(), "utf-8"));
					regParamsMap.put("CUID", URLEncoder.encode(pushRegistInfo.getCuid(), "utf-8"));
				} catch (Exception e2) {
					regParamsMap.put("CNAME", pushRegistInfo.getCname());
					regParamsMap.put("CUID", pushRegistInfo.getCuid());
				}
				
				HttpClient client = new HttpClient();
				client.setTimeout(PushUtils.getSettingInt("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
				String result = client.request(url, regParamsMap, context);
				parseResult(result, regResult);
				
				Logger.d(TAG, "#### regServiceAndUser: 푸쉬서비스 등록 and 사용자 등록 요청 응답값:"+result);

				// 리턴값의 결과에 따라 등록 과정 진행
				JsonParser parser = new JsonParser();
				JsonObject jsonObject = parser.parse(result).getAsJsonObject();
				JsonObject header = jsonObject.getAsJsonObject("HEADER");
				JsonArray body = jsonObject.getAsJsonArray("BODY");
				// A success header needs BODY's first element with AUTHKEY and PSID. If either is
				// missing, the exception is retried.
				if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {
					JsonObject body2 = body.get(0).getAsJsonObject();

					String receivedReAuthkey = body2.get("AUTHKEY").getAsString();
					String receivedPsid = body2.get("PSID").getAsString();
					KeyGenerator keygen = new KeyGenerator();
					// GCM stores the request's token as GCM_PSID. UPNS or UPNC stores the PSID the
					// server returned, after keeping the previous value for comparison.
					if ( pushRegistInfo.getPnsid().equals("GCM") ) {

						PushUtils.setEncryptedString("GCM_PSID",
								pushRegistInfo.getPsid(), context);
						PushUtils.setEncryptedString("0", keygen.generate()
								.substring(0, 8), context);
					} else if (PushUtils.isUpnsOrUpnc(pushRegistInfo.getPnsid())) {

						String before = PushUtils.getStringFromStorage("UPNS_PSID",
								context.getApplicationContext(), null);
						PushUtils.setEncryptedString("UPNS_PSID", receivedPsid,
								context.getApplicationContext());
						PushUtils.setEncryptedString("0", keygen.generate()
								.substring(0, 8), context);
						String connect_ip = null;
						if (body2.has("UPNSIP")) {
							connect_ip = body2.get("UPNSIP").getAsString();
						}
						String connect_port = null;
						if (body2.has("PORT")) {
							connect_port = body2.get("PORT").getAsString();
						}

						String preUpnServerUrl = null;
						if (body2.has("PRE_UPNSIP")) {
							preUpnServerUrl = body2.get("PRE_UPNSIP").getAsString();
						}

						String prePort = null;
						if (body2.has("PRE_PORT")) {
							prePort = body2.get("PRE_PORT").getAsString();
						}
						
						Logger.i("UPNS IP", "upnServerUrl tcp://" + connect_ip + ":" + connect_port);
						
						if (connect_ip != null && connect_port != null) {
							
							String upnServerUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null);							
							String connect_ip2 = connect_ip.replaceAll("tcp://",
									"").replaceAll("tcp//", "");
							String _upnServerUrl = "tcp://" + connect_ip2 + ":" + connect_port;
							PushUtils.setEncryptedString("UPNS_SERVER_URL", _upnServerUrl, context);
							
							String _preUpnServerUrl = "tcp://" + preUpnServerUrl + ":" + prePort;
							// The same three-way reconnect choice as registerService, with the
							// same 100 ms main-thread posting as registerUser for
							// RECONNECT_IF_NECESSARY.
							if(TextUtils.isEmpty(upnServerUrl)){
								Logger.e("UPNS IP", "#### call startPushService");
								PushManager.getInstance().resetState(context);
							}else if(TextUtils.isEmpty(before) || before.equals(receivedPsid)){
								if(!upnServerUrl.equals(_upnServerUrl)){
									Logger.e("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_UPNS_URL)");
									UPNSJobService.getInstance().onConfigChanged(context, "CHANGED_UPNS_URL", _preUpnServerUrl);
								}else{
									Logger.e("UPNS IP", "#### call actionReconnect (CAUSE: RECONNECT_IF_NECESSARY)");
									final String preConf = _preUpnServerUrl;
									new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
										@Override
										public void run() {
											UPNSJobService.getInstance().onConfigChanged(context, "RECONNECT_IF_NECESSARY", preConf);
										}
									}, 100L);
								}
							} else {
								Logger.e("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_PSID)");
								UPNSJobService.getInstance().onConfigChanged(context, "CHANGED_PSID", _preUpnServerUrl);
							}
						}
					}

					// Under scope ALL a GCM registration leaves the stored CUID alone. Every other
					// case stores the request's CUID.
					if (!PushManager.getInstance().getStatus(context).getScope()
							.equals("ALL")) {
						PushUtils.setEncryptedString("CUID",
								pushRegistInfo.getCuid(), context.getApplicationContext());
					} else {
						if (!pushRegistInfo.getPnsid().equals("GCM")) {
							PushUtils.setEncryptedString("CUID", pushRegistInfo.getCuid(), context.getApplicationContext());
						}
					}
					Logger.d(TAG, "#### regServiceAndUser: 정상등록 등록아이디:"+pushRegistInfo.getCuid());

					regResult.put("RESULT_CODE", "200");
					regResult.put("RESULT_MSG", "SUCCESS");

					// The returned AUTHKEY is added only when the server sent a non-empty one.
					if (receivedReAuthkey != null && !receivedReAuthkey.equals("")) {
						regResult.put("AUTHKEY", receivedReAuthkey);
					}
					break;

				} else {
					Logger.d(TAG, "#### regServiceAndUser: 등록 실패 등록아이디:" + pushRegistInfo.getCuid());
					// A parsed error header ends the loop with the server's untrimmed code and
					// RESULT_BODY's JSON text, without retrying.
					String errorCode = header.get("RESULT_CODE").getAsString();
					String errorMsg = header.get("RESULT_BODY").toString();

					regResult.put("RESULT_CODE", errorCode);
					regResult.put("RESULT_MSG", errorMsg);
					break;
				}

			} catch (IllegalArgumentException e) {
				// IllegalArgumentException 발생 시 재시도하지 않는다.
				e.printStackTrace();
				// NumberFormatException is an IllegalArgumentException, so it also ends here
				// without a retry. Failures raised inside fetchAuthKeyWithPrefix are rethrown as
				// plain Exception and are retried instead.
				regResult.put("RESULT_CODE", "600");
				regResult.put("RESULT_MSG", "\"사용자 등록 내부 오류 발생: "+ e.getMessage()+ "\"");
				return regResult;
			} catch (Exception e) {
				e.printStackTrace();
				// Only the final attempt records the exception. With the default of 2, the first
				// failure sleeps and the second reports 600.
				if (i == retry) {
					regResult.put("RESULT_CODE", "600");
					regResult.put("RESULT_MSG", "\"사용자 등록 내부 오류 발생: " + e.getMessage() + "\"");
					break;
				}

				try {
					// An interrupt ends the method at once with 600, unlike registerService, which
					// goes on to its next attempt.
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
					regResult.put("RESULT_CODE", "600");
					regResult.put("RESULT_MSG", "\"사용자 등록 내부 오류 발생\"");
					return regResult;
				}
				// 재시도 간격을 두 배 증가 시킨다
				backoff *= 2;
				// The backoff doubles up to a 2-minute ceiling. A start of 2500 ms runs 2500,
				// 5000, 10000, 20000, 40000, 80000, then stays at 120000.
				if (backoff >= 120000) backoff = 120000; // 2min
			}
		}
		return regResult;
	}

	/**
	 * 푸시 서비스 등록 해제
	 * 
	 * @param context
	 * @param obj
	 * @return
	 */
	private Map<String, String> deleteService(Context context, Object obj) {
		PushRegistInfo pushRegistInfo = (PushRegistInfo) obj;

		// Uses the request's PSID or the stored one for its provider. If both are empty, there is
		// nothing to delete.
		String psid = pushRegistInfo.getPsid();
		if(TextUtils.isEmpty(psid)){
			psid = PushUtils.getConfigString("UPNS_PSID",context);
			if (pushRegistInfo.getPnsid().equals("GCM")) {
				psid = PushUtils.getConfigString("GCM_PSID",context);
			}
		}

		String configRecUrl = PushUtils.getStringFromStorage(
				"RECEIVER_SERVER_URL", context, pushRegistInfo.getServerUrl());

		String url = configRecUrl + "rcv_delete_service.ctl";

		Map<String, String> regResult = new HashMap<String, String>();
		regResult.put("RESULT_CODE", "200");
		regResult.put("RESULT_MSG", "SUCCESS");

		// With no PSID anywhere, the method reports success without contacting the server or
		// touching storage.
		if (TextUtils.isEmpty(psid)) {
			return regResult;
		}
		
		try {
			// An auth key failure returns 400, which triggers executeRequest's one key clear and
			// resend.
			authKey = fetchAuthKey(context, pushRegistInfo.getCuid(), psid, configRecUrl, pushRegistInfo.getPnsid());
		} catch (Exception e1) {
			regResult.put("RESULT_CODE", "400");
			regResult.put("RESULT_MSG", "인증키 요청 오류: " + e1.getMessage());
			return regResult;
		}

		try {
			Map<String, String> unregParamsMap = new HashMap<String, String>();
			unregParamsMap.put("AUTHKEY", authKey);
			unregParamsMap.put("PSID", psid);
			unregParamsMap.put("APP_ID", pushRegistInfo.getAppId());
			unregParamsMap.put("CUID", pushRegistInfo.getCuid());
			unregParamsMap.put("DEVICE_ID", pushRegistInfo.getDeviceId());
			// DEVICE_TYPE is sent as a fixed "A" instead of the request's device type.
			unregParamsMap.put("DEVICE_TYPE", "A");
			unregParamsMap.put("PNSID", pushRegistInfo.getPnsid());
			unregParamsMap.put("KEY_DUMY", pushRegistInfo.getKeyDummy());
			
			HttpClient client = new HttpClient();
			client.setTimeout(PushUtils.getSettingInt(
					"KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
			String result = client.request(url, unregParamsMap, context);

			parseResult(result, regResult);
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(result).getAsJsonObject();
			JsonObject header = jsonObject.getAsJsonObject("HEADER");
			if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {
				// On success only the provider being deleted loses its PSID and "0" entry. CUID is
				// cleared only when the other provider's PSID is empty too, so a GCM delete keeps
				// the CUID while UPNS_PSID is still set.
				if (pushRegistInfo.getPnsid().equals("GCM")) { //GCM
					PushUtils.setEncryptedString("0", "0", context);
					PushUtils.setEncryptedString("GCM_PSID", "", context);
					if(PushUtils.getConfigString("UPNS_PSID", context).equals("") == true) {
						PushUtils.setEncryptedString("CUID", "", context);
					}
				} else {
					PushUtils.setEncryptedString("0", "0", context);
					PushUtils.setEncryptedString("UPNS_PSID", "", context);
					if(PushUtils.getConfigString("GCM_PSID", context).equals("") == true) {
						PushUtils.setEncryptedString("CUID", "", context);
					}
				}

			} else {
				// Any non-"0000" header is copied untrimmed, and storage is left unchanged.
				regResult.put("RESULT_CODE", header.get("RESULT_CODE")
						.getAsString());
				regResult.put("RESULT_MSG", header.get("RESULT_BODY").toString());
			}

		} catch (IOException e) {
			regResult.put("RESULT_CODE", "300");
			regResult.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
		} catch (Exception e) {
			regResult.put("RESULT_CODE", "600");
			regResult.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
		}
		return regResult;
	}

	/**
	 * 푸시서비스 등록 여부 조회
	 * 
	 * @param context
	 * @param obj
	 * @return
	 */
	private Map<String, String> getService(Context context, Object obj) {
		// obj must be a PushRegistInfo, and its server URL is used directly with no storage
		// lookup.
		PushRegistInfo pushRegistInfo = (PushRegistInfo) obj;

		String url = pushRegistInfo.getServerUrl() + "rcv_get_service.ctl";

		Map<String, String> regResult = new HashMap<String, String>();
		regResult.put("RESULT_CODE", "200");
		regResult.put("RESULT_MSG", "SUCCESS");

		// ISREGISTER starts as "Y" and only changes on a successful answer. executeRequest reads
		// it only when RESULT_CODE is 200 or "0000".
		regResult.put("ISREGISTER", "Y");

		try {
			// fetchAuthKey receives the raw PSID. If it is empty, the key is requested as
			// TMP0GUEST.
			authKey = fetchAuthKey(context, pushRegistInfo.getCuid(),pushRegistInfo.getPsid(), pushRegistInfo.getServerUrl(), pushRegistInfo.getPnsid());
		} catch (Exception e1) {
			regResult.put("RESULT_CODE", "400");
			regResult.put("RESULT_MSG", "인증키 오류: " + e1.getMessage());
			return regResult;
		}

		Map<String, String> getParamsMap = new HashMap<String, String>();
		getParamsMap.put("AUTHKEY", authKey);
		getParamsMap.put("PSID", pushRegistInfo.getPsid());
		getParamsMap.put("APP_ID", pushRegistInfo.getAppId());
		getParamsMap.put("CUID", pushRegistInfo.getCuid());
		getParamsMap.put("DEVICE_ID", pushRegistInfo.getDeviceId());
		getParamsMap.put("DEVICE_TYPE", pushRegistInfo.getDeviceType());
		getParamsMap.put("PNSID", pushRegistInfo.getPnsid());	
		getParamsMap.put("KEY_DUMY", pushRegistInfo.getKeyDummy());
		try {
			getParamsMap.put("DEVICE_MD", Build.MODEL);
			getParamsMap.put("OS_VER", String.valueOf(Build.VERSION.SDK_INT));
			getParamsMap.put("APP_VER", PushUtils.getVersionNameOrUnknown(context));
			// APNS_MODE is sent only when the other device fields succeed. The catch does not add
			// it.
			getParamsMap.put("APNS_MODE", "UNKNOWN");
		} catch (Exception e) {
			getParamsMap.put("DEVICE_MD", "UNKNOWN");
			getParamsMap.put("OS_VER", "UNKNOWN");
			getParamsMap.put("APP_VER", "UNKNOWN");
		}

		try {
			HttpClient client = new HttpClient();
			client.setTimeout(PushUtils.getSettingInt("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
			String result = client.request(url, getParamsMap, context);

			// 리턴값의 결과에 따라 등록 과정 진행
			parseResult(result, regResult);
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(result).getAsJsonObject();
			JsonObject header = jsonObject.getAsJsonObject("HEADER");
			JsonArray body = jsonObject.getAsJsonArray("BODY");
			KeyGenerator keygen = new KeyGenerator();
			if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {
				JsonObject body2 = body.get(0).getAsJsonObject();

				// "Y" and "C" both store the PSID (the request's or the stored fallback) and
				// refresh the "0" entry. Only "C" changes ISREGISTER. Any other value clears the
				// PSID, sets "0", and reports "N".
				if (body2.get("ISREGISTERED").getAsString().equals("Y")) {

					String psid = pushRegistInfo.getPsid();
					if(TextUtils.isEmpty(psid)){
						psid = PushUtils.getConfigString("UPNS_PSID",context);
						if (pushRegistInfo.getPnsid().equals("GCM")) {
							psid = PushUtils.getConfigString("GCM_PSID",context);
						}
					}

					if (pushRegistInfo.getPnsid().equals("GCM")) { //GCM인경우										
						PushUtils.setEncryptedString("0", keygen.generate().substring(0,8), context);
						PushUtils.setEncryptedString("GCM_PSID", psid, context);
					} else { //UPNS
						PushUtils.setEncryptedString("0", keygen.generate().substring(0,8), context);
						PushUtils.setEncryptedString("UPNS_PSID", psid, context);
					}
				} else if (body2.get("ISREGISTERED").getAsString().equals("C")) {

					String psid = pushRegistInfo.getPsid();
					if(TextUtils.isEmpty(psid)){
						psid = PushUtils.getConfigString("UPNS_PSID",context);
						if (pushRegistInfo.getPnsid().equals("GCM")) {
							psid = PushUtils.getConfigString("GCM_PSID",context);
						}
					}

					if (pushRegistInfo.getPnsid().equals("GCM")) { //GCM
						PushUtils.setEncryptedString("0", keygen.generate().substring(0,8), context);
						PushUtils.setEncryptedString("GCM_PSID", psid, context);
					} else { //UPNS
						PushUtils.setEncryptedString("0", keygen.generate().substring(0,8), context);
						PushUtils.setEncryptedString("UPNS_PSID", psid, context);
					}
					// "C" is passed on to executeRequest, which turns it into RESULT_CODE 500.
					regResult.put("ISREGISTER", "C");
				} else {  // psid를 빈 값으로 변경
					if (pushRegistInfo.getPnsid().equals("GCM")) { //GCM
						PushUtils.setEncryptedString("0", "0", context);
						PushUtils.setEncryptedString("GCM_PSID", "", context);
					} else { //UPNS
						PushUtils.setEncryptedString("0", "0", context);
						PushUtils.setEncryptedString("UPNS_PSID", "", context);
					}
					// "N" makes executeRequest re-register the service with an emptied CUID.
					regResult.put("ISREGISTER", "N");
				}
			} else {
				regResult.put("RESULT_CODE", header.get("RESULT_CODE").getAsString());
				regResult.put("RESULT_MSG", header.get("RESULT_BODY").toString());
			}
		} catch (IOException e) {
			regResult.put("RESULT_CODE", "300");
			// Errors here put the raw exception message, unquoted, and no stack trace is printed.
			regResult.put("RESULT_MSG", e.getMessage());
		} catch (Exception e) {
			regResult.put("RESULT_CODE", "600");
			regResult.put("RESULT_MSG", e.getMessage());
		}
		return regResult;
	}

	/**
	 * 인증키 조회
	 * 저장된 인증키가 있으면 그대로 사용하고, 없으면 서버에 요청하여 저장한다.
	 * PSID가 없으면 CUID는 TMP0GUEST로 요청한다.
	 * 
	 * @return
	 */
	private String fetchAuthKey(Context context, String cuid, String psid, String receiverServerURL, String pnsid)
			throws Exception {

		// Requests an auth key from the authorization endpoint under the given receiver base URL.
		String url = receiverServerURL + "asking_authorization.ctl";

		// An empty PSID always requests TMP0GUEST, whatever CUID was passed. Otherwise a null or
		// whitespace-only CUID becomes GUEST.
		if (TextUtils.isEmpty(psid)) {
			cuid = "TMP0GUEST";
		} else {
			if (cuid == null || cuid.trim().equals("")) {
				cuid = "GUEST";
			}
		}

		if (TextUtils.isEmpty(cuid)) {
			cuid = "GUEST";
		}

		Map<String, String> hparamsMap = new HashMap<String, String>();
		hparamsMap.put("CUID", cuid);
		hparamsMap.put("PSID", psid);
		hparamsMap.put("APP_ID", PushUtils.getAppPackageName(context));
		
		// One cache entry per provider: "GCM" uses GCM_AUTHKEY and any other pnsid uses
		// UPNS_AUTHKEY. The entry is read with getDecryptedString and written with
		// saveStringToStorage.
		String storageKey = pnsid.equals("GCM") ? "GCM_AUTHKEY": "UPNS_AUTHKEY";
		String authKey = PushUtils.getDecryptedString(context, storageKey, "");

		try {
			// Only an empty cache triggers a network call. CUID and PSID are not part of the cache
			// key, so a cached key is returned whatever values were passed.
			if ( authKey==null || authKey.equals("") ) {
				HttpClient client = new HttpClient();
				client.setTimeout(PushUtils.getSettingInt(
						"KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
				String result = client.request(url, hparamsMap, context);

				JsonParser parser = new JsonParser();
				JsonObject jsonObject = parser.parse(result).getAsJsonObject();

				JsonObject header = jsonObject.getAsJsonObject("HEADER");
				JsonArray body = jsonObject.getAsJsonArray("BODY");
				// The first BODY element is read before the header is checked. An empty BODY
				// therefore throws IndexOutOfBoundsException, and its message replaces the
				// server's RESULT_BODY.
				JsonObject body2 = body.get(0).getAsJsonObject();

				// Compared without trimming, unlike the request methods' header checks.
				if (!header.get("RESULT_CODE").getAsString().equals("0000")) {
					PushUtils.saveStringToStorage(context, storageKey, "");
					throw new Exception(header.get("RESULT_BODY").toString());
				}

				// The key is cached untrimmed and returned trimmed. Later cache hits return the
				// stored, untrimmed form.
				PushUtils.saveStringToStorage(context, storageKey, body2.get("AUTHKEY").getAsString());
				return body2.get("AUTHKEY").getAsString().trim();
			}else {
				return authKey;
			}

		} catch (Exception e) {
			// Every failure clears the cache and rethrows a plain Exception that carries only the
			// message. Callers therefore can't tell I/O errors from server refusals, and the next
			// call always goes back to the server.
			PushUtils.saveStringToStorage(context, storageKey, "");
			throw new Exception(e.getMessage());
		}
	}


	/**
	 * 인증키 조회
	 * PSID가 없으면 CUID 앞에 TMP0을 붙여 요청한다.
	 */
	private String fetchAuthKeyWithPrefix(Context context, String cuid, String psid, String receiverServerURL, String pnsid)
			throws Exception {

		// Identical to fetchAuthKey, except for how the CUID is chosen when PSID is empty.
		String url = receiverServerURL + "asking_authorization.ctl";

		if (TextUtils.isEmpty(psid)) {
			// Keeps the caller's CUID after the prefix: "user1" becomes "TMP0user1", where
			// fetchAuthKey would send TMP0GUEST. A null CUID becomes the text "TMP0null" through
			// string concatenation.
			cuid = "TMP0" + cuid;
		} else {
			if (cuid == null || cuid.trim().equals("")) {
				cuid = "GUEST";
			}
		}

		if (TextUtils.isEmpty(cuid)) {
			cuid = "GUEST";
		}

		Map<String, String> hparamsMap = new HashMap<String, String>();
		hparamsMap.put("CUID", cuid);
		hparamsMap.put("PSID", psid);
		hparamsMap.put("APP_ID", PushUtils.getAppPackageName(context));

		String storageKey = pnsid.equals("GCM") ? "GCM_AUTHKEY": "UPNS_AUTHKEY";
		String authKey = PushUtils.getDecryptedString(context, storageKey, "");

		try {
			// The same provider cache as fetchAuthKey. Both methods read and clear the same
			// GCM_AUTHKEY and UPNS_AUTHKEY entries.
			if ( authKey==null || authKey.equals("") ) {
				HttpClient client = new HttpClient();
				client.setTimeout(PushUtils.getSettingInt(
						"KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
				String result = client.request(url, hparamsMap, context);

				JsonParser parser = new JsonParser();
				JsonObject jsonObject = parser.parse(result).getAsJsonObject();

				JsonObject header = jsonObject.getAsJsonObject("HEADER");
				JsonArray body = jsonObject.getAsJsonArray("BODY");
				JsonObject body2 = body.get(0).getAsJsonObject();

				if (!header.get("RESULT_CODE").getAsString().equals("0000")) {
					PushUtils.saveStringToStorage(context, storageKey, "");
					throw new Exception(header.get("RESULT_BODY").toString());
				}

				PushUtils.saveStringToStorage(context, storageKey, body2.get("AUTHKEY").getAsString());
				return body2.get("AUTHKEY").getAsString().trim();
			}else {
				return authKey;
			}

		} catch (Exception e) {
			// As in fetchAuthKey, any failure clears the cached key and turns the error into a
			// plain Exception.
			PushUtils.saveStringToStorage(context, storageKey, "");
			throw new Exception(e.getMessage());
		}
	}



	/**
	 * Push Receiver Server에 전달된 응답 값 파싱
	 * 
	 * @param result
	 * @param regResult
	 */
	private void parseResult(String result, Map<String, String> regResult) {
		try {
			// A response that isn't JSON throws JSONException, which is only logged. The map keeps
			// whatever the caller prefilled, usually 200 SUCCESS.
			JSONObject jsonObj = new JSONObject(result);

			// 결과 코드가 0000이면 200으로 변경
			String resultCode = jsonObj.optJSONObject("HEADER").optString(
					"RESULT_CODE").trim();

			// A missing HEADER makes optJSONObject return null, and the resulting
			// NullPointerException propagates to the caller's catch. The code is stored trimmed
			// and "0000" becomes 200, so "0000 " also maps to 200 while "40100" stays "40100".
			regResult.put("RESULT_CODE", resultCode);
			if (resultCode.equals("0000")) {
				regResult.put("RESULT_CODE", "200");
			}

			// optJSONObject returns null when BODY is an array, so array bodies never produce a
			// BODY entry in the map.
			JSONObject jsonObj2 = jsonObj.optJSONObject("BODY");
			if (jsonObj2 != null) {
				regResult.put("BODY", jsonObj2.toString());
			}

		} catch (JSONException jsonEx) {
			jsonEx.printStackTrace();
		}
	}

	/**
	 * 요청 타입에 따라 Push Receiver Server API를 비동기로 호출하고 결과를 onResult로 전달한다.
	 * 
	 * @param context
	 * @param obj
	 * @param type
	 */
	protected void executeRequest(final Context context, final Object obj,
			final int type) {
		try {
			// Each request gets its own task with per-task result fields. Only the resend
			// bookkeeping and the tracking references are shared.
			AsyncTask<Void,Void,Void> downloaderTask = new AsyncTask<Void, Void, Void>() {
				Map<String, String> regResult = null;
				// Defaults to "200" and is used only for the resend decision. It stays "200" when
				// a request method returns null or throws before producing a map.
				String resultCode = "200";
				String resultMessage = "";
				boolean resent = false;
	            
				@Override
				protected Void doInBackground(Void... arg0) {
					
					try {
						// Dispatch uses integer literals that match the TYPE_ constants.
						switch (type) {
						case 0: {
							regResult = getService(context, obj);
							String getServiceResult = regResult.get("RESULT_CODE");
							// A successful lookup answering "N" clears the CUID on the caller's
							// own PushRegistInfo and registers the service again. "C" is reported
							// as code 500, and "Y" passes the lookup result through.
							if(getServiceResult.equals("200")||getServiceResult.equals("0000")){
								if(regResult.get("ISREGISTER").equals("N")){
									Logger.w("is register : N ==> re register push service");
									// C, N 에 따라 처리
									PushRegistInfo pushRegistInfo = (PushRegistInfo) obj;
									pushRegistInfo.setCuid("");
									regResult = registerService(context, pushRegistInfo);
								} else if(regResult.get("ISREGISTER").equals("C")){
									Logger.i("사용자 재등록 필요 ");
									regResult.put("RESULT_CODE", "500");
								}
							}
						}
							break;
						case 1://가입
							Logger.d("REGISTER_PUSHSERVICE");
							regResult = registerService(context, obj);
							break;
						case 2:{//업데이트
							PushRegistInfo info = (PushRegistInfo) obj;
							// Sets the PSID to its current value, so an update runs the same
							// registerService path as a type-1 registration.
							info.setPsid(info.getPsid());
							regResult = registerService(context, info);
						}
							break;
						case 3:
							regResult = deleteService(context, obj);
							break;

						case 4: {
							regResult = registerUser(context, obj);
						}
							break;
						case 5:
							regResult = unregisterUser(context, obj);
							break;
						case 6:
							regResult = registerSentAck(context, obj);
							break;
						case 7:
							regResult = registerSendResult(context, obj);
							break;
						case 8:
							regResult = registerMessage(context, obj);
							break;
						case 9: { // 서버 컨피그 요청
							regResult = getServerConfiguration(context);
						}
							break;

						case 10:
							regResult = registerGroupUser(context, obj);
							break;

						case 11:
							regResult = deleteGroupUser(context, obj);
							break;
						case 12:
							// In a fresh task regResult is still null at this point, so case 12
							// builds a new map holding only success.
							if (regResult == null) {
								regResult = new HashMap<String, String>();
							}
							regResult.put("RESULT_CODE", "200");
							regResult.put("RESULT_MSG", "SUCCESS");
							break;

						case 13: {
							regResult = registerServiceAndUser(context, obj);
						}
							break;

						case 14: {
							regResult = initBadgeNo(context, obj);
							break;
						}
						case 15: {
							regResult = sendAppAlive(context, obj);
							break;
						}
						case 16: { // upns 재할당
							regResult = reallocateUpns(context);
						}
						    break;
							
							

						// An unknown type is logged and leaves regResult null, so onResult
						// receives an empty map.
						default:
							Logger.w("" + ":::::::::::::" + type);
							break;
						}
					} catch (Exception e) {
						Logger.w("error : network fail");
						if(PushUtils.debug){
							ErrorLogUploader.getInstance(context).logError(Logger.stackTraceString(e));
						}
					}

					if (this.regResult != null) {
						resultCode = regResult.get("RESULT_CODE");
						resultMessage = regResult.get("RESULT_MSG");
					}

					// Auth errors trigger one resend per request; the resend's own auth error is
					// reported.
					if(!resentRequests.remove(obj)) {
						// Only 400 (auth key fetch failures) or a server code of 40100 trigger the
						// resend. Other codes, including 600, are reported directly.
						if(resultCode != null && (resultCode.equals("400") || resultCode.equals("40100"))) { 
							resentRequests.add(obj);
							try {
								// Clears only the failing provider's cached key. When obj is not a
								// PushRegistInfo (a PushMessage, String or JSONObject), the cast
								// throws and the catch below clears both keys before resending.
								PushRegistInfo pushRegistInfo = (PushRegistInfo) obj;
								if (pushRegistInfo.getPnsid() != null) {
									String storageKey = pushRegistInfo.getPnsid().equals("GCM") ? "GCM_AUTHKEY" : "UPNS_AUTHKEY";
									PushUtils.saveStringToStorage(context, storageKey, "");
								} else {
									PushUtils.saveStringToStorage(context, "GCM_AUTHKEY", "");
									PushUtils.saveStringToStorage(context, "UPNS_AUTHKEY", "");
								}
								// Queues a new task for the same obj and type on the executor.
								// That task's result is the one onResult eventually receives.
								executeRequest(context, obj, type);
								resent = true;
							} catch (Exception e1) {
								PushUtils.saveStringToStorage(context, "GCM_AUTHKEY", "");
								PushUtils.saveStringToStorage(context, "UPNS_AUTHKEY", "");
								executeRequest(context, obj, type);
								resent = true;
							}
						}
					}
					
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// When a resend was queued, onResult is skipped because the resend reports
					// instead.
					if (resent) {
						currentTask = null;
						if(type == 13){
							runningTask = null;
						}
						return;
					}
					
					// A null result from a request method, an unknown type, or an exception
					// becomes an empty map, so onResult never receives null.
					if (regResult == null) {
						regResult = new HashMap<String, String>();
					}
					// onResult gets its own copy on a new plain thread, not on the main thread
					// where onPostExecute runs. The task references are cleared only after
					// onResult returns.
					final Map<String, String> finalResult = new HashMap<String, String>();
					finalResult.putAll(regResult);
					new Thread() {
						public void run() {
							onResult(finalResult);
							currentTask = null;
							if(type == 13){
								runningTask = null;
							}
						};
					}.start();
				}

			};
			
			// Recorded before submission, so the references point at the task even while it is
			// still queued.
			currentTask = downloaderTask;
			if(type == 13){
				runningTask = downloaderTask;
			}
			// Runs on the shared pool, where up to five requests execute in parallel, instead of
			// on AsyncTask's default executor.
			downloaderTask.executeOnExecutor(executor);

		} catch (Exception e) {
			// Any exception while building or submitting the task ends here, and no onResult call
			// is made for this request.
			Logger.stackTraceString(e);
		}
	}

}
