/*
 * Listens on the app-local broadcast bus for push-service completion results and logs the outcome
 * of each registration-related action for one activity. register() builds an action filter from
 * the package name and attaches a single anonymous receiver. A second call, or a device where push
 * is unavailable, does nothing. unregister() detaches the receiver and clears the field so
 * register() can run again. Each broadcast's RESULT extra is parsed as JSON for a code and a
 * message, and the BUNDLE extra chooses the branch. Only a successful badge reset does more than
 * log: it sets the badge count to "0".
 */
package app.push2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.mcare.util.DeviceUtils;

import app.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import push.PushManager;
import push.util.PushUtils;

public class PushRegistrationReceiver {

	Activity activity;

	public PushRegistrationReceiver(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Null while nothing is registered; when non-null it is the one receiver attached to the local
	 * broadcast manager.
	 */
	private BroadcastReceiver receiver;

	/**
	 * Builds a debug dump with action and data on their own lines, then each extra as "key: value,
	 * " and finally the package name. It returns null for a null intent, and the package is
	 * printed only when the intent has extras.
	 */
	public static String describeIntent(Intent intent) {
		
		if (intent == null)
			return null;
		
		StringBuilder builder = new StringBuilder();
	
		BaseBundle bundle = intent.getExtras();
		builder.append("action: ").append(intent.getAction()).append("\n");
		builder.append("data: ").append(intent.getData()).append("\n");
		
		if(bundle != null) {
			builder.append("bundle: ");
			for(String key : bundle.keySet()) {
				builder.append(key).append(": ").append(bundle.get(key)).append(", ");
			}
			builder.append("packageName: ").append(intent.getPackage());
			
		}	
		return builder.toString();	
	}
	public void register() {
		// A non-null receiver means registration already happened, so returning here keeps a
		// single receiver per instance for unregister() to remove.
		if (receiver != null)
			return;
		if (!DeviceUtils.getInstance().isPushAvailable(activity))
			return;

		IntentFilter filter = new IntentFilter();
		// The action is the package name plus ".ACTION_COMPLETED", so package "com.x" listens for
		// "com.x.ACTION_COMPLETED".
		filter.addAction(activity.getPackageName() + ".ACTION_COMPLETED");
		
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Logger.debug("LOG_PUSH", "BroadcastReceiver intent: " + describeIntent(intent));				
				Logger.debug("LOG_PUSH", "ACTION NAME EQUALS: " + PushUtils.isValidRegisterIntent(intent, context));

				if (!PushUtils.isValidRegisterIntent(intent, context))
					return;
				String result = intent.getExtras().getString("RESULT");
				// BUNDLE carries the action key with its leading dot, such as ".REG_GROUP", which
				// the case labels below match.
				String action = intent.getExtras().getString("BUNDLE");
				
				Logger.debug("LOG_PUSH", "result: " + result);
				
				JSONObject jo = null;
				// code and msg start empty, so the equals checks below need no null guard and an
				// unparsed result falls into each failure branch with an empty code.
				String code = "";
				String msg = "";
				
				// fields that cannot be read stay empty; the action is still handled. A missing
				// RESULT is read like one that does not parse.
				try {
					jo = new JSONObject(result != null ? result : "");
					code = jo.getString("RESULT_CODE");
					msg = jo.getString("RESULT_MSG");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				switch (action) {
				case ".REG_USER":
				case ".REG_SERVICE_AND_USER":
					// Success means the code string is exactly "200"; any other value, including
					// an empty one, logs a failure.
					if(code.equals("200")){
						Logger.info("LOG_PUSH", "[LOGIN SUCCESS] PUSH ACTION KEY: " + action);
						
						
					}else{
						Logger.debug("LOG_PUSH", "[LOGIN FAIL] error code: " + code + " msg: "+ msg);
                    }
					break;
				case ".REG_GROUP":
					if(code.equals("200"))
						Logger.info("LOG_PUSH", "그룹 등록 성공: " + action);
					else
						Logger.info("LOG_PUSH", "그룹 등록 실패: error code" + code + " msg: " + msg);
					break;
				case ".UNREG_PUSHSERVICE":
					if(code.equals("200"))
						Logger.info("LOG_PUSH", "푸시 해제 성공: " + action);
					else
						Logger.debug("LOG_PUSH", "푸시 해제 실패: error code" + code + " msg: " + msg);
					break;
				case ".INITBADGENO":
					if(code.equals("200"))
					{
						Logger.info("LOG_PUSH", "Badge Number 초기화 성공: " + action);
						// The count is reset through the application context, not the activity
						// itself.
						PushManager.getInstance().updateBadgeCount(activity.getApplicationContext(),"0");
					}
					else
					{
						Logger.info("LOG_PUSH", "Badge Number 초기화 실패: error code " + code + " msg: " + msg);
					}
					break;
				case ".UNREG_GROUP":
					if(code.equals("200"))
					{
						Logger.info("LOG_PUSH", "그룹 해제 성공: " + action);
					}
					else
						Logger.info("LOG_PUSH", "그룹 해제 실패: error code " + code + " msg: " + msg);
					break;
				case ".IS_REGISTERED_SERVICE":
					String isRegister = "";
					try {
						// jo is still null when RESULT failed to parse, so it is only read when set
						// and isRegister otherwise stays empty.
						if (jo != null)
							isRegister = jo.getString("ISREGISTER");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Logger.info("LOG_PUSH", "이미 등록되어 있다면?: " + action);
					Logger.info("LOG_PUSH", "이미 등록되어 있다면 isRegister key: " + isRegister);
					
					// "C" and "N" each log a need to register again; any other value, including
					// the empty default, is logged as a normal registration.
					if(isRegister.equals("C")){
						Logger.info("LOG_PUSH", "CHECK ON [ 사용자 재등록 필요 !! ]");
					}
					else if(isRegister.equals("N")){
						Logger.info("LOG_PUSH", "CHECK ON [ 서비스 재등록 필요 !! ]");
					} else {
						Logger.info("LOG_PUSH", "서비스 정상 등록 상태");
                    }
					break;
				default:
					// Unknown action keys are only logged and otherwise ignored.
					Logger.debug("LOG_PUSH", "undefined action key " + action);
					break;
				}	
			}
		};
		LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
	}
	
	/**
	 * Calling this while nothing is registered does nothing. Clearing the field lets a later
	 * register() attach a fresh receiver.
	 */
	public void unregister() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
			receiver = null;
		}
	}

}
