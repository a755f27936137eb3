/*
 * Handles the app's own UPNS command broadcasts and turns each one into a call on the UPNS push
 * service, then reports the outcome back as a completion broadcast. The string extra "BUNDLE"
 * selects the command, and other extras carry its input (a serialized registration or message
 * object, a group string or a JSON string). Each branch creates an anonymous UpnsPushService,
 * overrides onResult and calls one service method with the input. Most onResult overrides send a
 * "<package>.ACTION_COMPLETED" broadcast whose BUNDLE is the command name without its "UPNS_"
 * part. A few commands act locally instead, such as stopping the job service or briefly toggling
 * the screen lock.
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import push.PushHandler;

import app.logging.Logger;
import common.PushRegistInfo;
import common.PushMessage;
import common.MessageRegistInfo;

import java.util.Map;

import m.client.push.library.service.UPNSJobService;

import app.push.UpnsPushService;

import push.util.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered for the "<package>.ACTION_UPNS" broadcast. All work is done inside onReceive, and
 * every failure is logged rather than thrown.
 */
public class UpnsActionReceiver extends BroadcastReceiver {

	private static final String TAG = "UpnsActionReceiver";

	/**
	 * Set on every onReceive so that the anonymous callbacks can reach a Context through
	 * UpnsActionReceiver.this. They read the field when onResult runs, so a later onReceive on the
	 * same instance replaces the value they see.
	 */
	private Context context;

	@Override
	public void onReceive(final Context context, Intent intent) {
		this.context = context;

		try {

			// Push configuration is loaded before any branch runs, because every service call
			// below depends on it.
			PushHandler.getInstance().initConfig(context);

			String bundle = intent.getStringExtra("BUNDLE");
			// Without a BUNDLE extra there is no command to run, so the job service is stopped and
			// nothing else happens.
			if (bundle == null) {
				Logger.debug("[UpnsActionReceiver] Empty Bundle !!");
				UPNSJobService.getInstance().onServiceStop(context);
				return;
			}
			
			Logger.info(intent.getStringExtra("LOCAL_BROADCAST"));
			// A broadcast with no action throws here, and the outer catch logs it. getExtras() is
			// non-null at this point because BUNDLE was found.
			Logger.debug(intent.getAction().toString());
			Logger.debug(intent.getExtras().toString());

			// For package "com.example.app" the expected action is "com.example.app.ACTION_UPNS".
			// A different action is only logged, and dispatch on BUNDLE still goes ahead.
			if (!intent.getAction().equals(context.getPackageName()+".ACTION_UPNS")) {
				Logger.debug("[UpnsActionReceiver] Not Support Action : "+context.getPackageName()+".ACTION_UPNS");
			}

			// Matching uses exact, case-sensitive equals. An unknown value falls through to the
			// final else, which only logs.
			if (bundle.equals(".UPNS_IS_REGISTERED_SERVICE")) {

				// getSerializableExtra returns null when the key is absent, and that null is
				// passed on as is. A value of another type raises a ClassCastException, which the
				// outer catch logs.
				PushRegistInfo pushRegistInfo = (PushRegistInfo) intent.getSerializableExtra("upns_checkon_info");

				new UpnsPushService() {

					@Override
					public void onResult(final Map<String, String> result) {

						Logger.verbose(result.toString());

						// For package "com.example.app" the completion action is
						// "com.example.app.ACTION_COMPLETED". API_TYPE "UPNS" tells listeners
						// which push channel answered.
						Intent intentCompleted = new Intent(UpnsActionReceiver.this.context.getPackageName()+".ACTION_COMPLETED");
						intentCompleted.putExtra("API_TYPE", "UPNS");
						intentCompleted.putExtra("BUNDLE", ".IS_REGISTERED_SERVICE");
						// RESULT holds only the map's toString text, for example "{key=value}" for
						// a standard map, so listeners must parse that string rather than receive
						// the map.
						intentCompleted.putExtra("RESULT", result.toString());

						// Completion is reported through PushUtils.sendPushBroadcast with the
						// stored context.
						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, intentCompleted);
					}
				}.onUserUpdated(context, pushRegistInfo);

			} else if (bundle.equals(".UPNS_REG_PUSHSERVICE")) {

				// Registration commands read their input from the "regist_push_info" extra. The
				// status check above reads "upns_checkon_info" instead.
				PushRegistInfo pushRegistInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");

				new UpnsPushService() {

					@Override
					public void onResult(final Map<String, String> result) {

						Intent intentCompleted = new Intent(UpnsActionReceiver.this.context.getPackageName()+".ACTION_COMPLETED");
						intentCompleted.putExtra("API_TYPE", "UPNS");

						Logger.log(TAG, "[UpnsActionReceiver] ACTION_REG_PUSHSERVICE task Completed! taskNo: " + result.toString());

						intentCompleted.putExtra("BUNDLE", ".REG_PUSHSERVICE");
						intentCompleted.putExtra("RESULT", result.toString());

						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, intentCompleted);
					}
				}.onServiceUnregistered(context, pushRegistInfo);

			} else if (bundle.equals(".UPNS_UNREG_PUSHSERVICE")) {

				// No extra is read here, because onRegistrationReset takes only the context.
				new UpnsPushService() {

					@Override
					public void onResult(final Map<String, String> result) {

						Intent intentCompleted = new Intent(UpnsActionReceiver.this.context.getPackageName()+".ACTION_COMPLETED");
						intentCompleted.putExtra("API_TYPE", "UPNS");

						Logger.log(TAG, "[UpnsActionReceiver] ACTION_UNREG_PUSHSERVICE task Completed! taskNo: " + result.toString());

						intentCompleted.putExtra("BUNDLE", ".UNREG_PUSHSERVICE");
						intentCompleted.putExtra("RESULT", result.toString());

						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, intentCompleted);

					}
				}.onRegistrationReset(context);

			} else if (bundle.equals(".UPNS_UNREG_PUSHSERVICE_FOR_CHANGE")) {

				// This variant makes the same call as ".UPNS_UNREG_PUSHSERVICE" but only logs the
				// result and sends no completion broadcast.
				new UpnsPushService() {

					@Override
					public void onResult(final Map<String, String> result) {

						Logger.log(TAG, "[UpnsActionReceiver] ACTION_UNREG_PUSHSERVICE task Completed! taskNo: " + result.toString());

					}
				}.onRegistrationReset(context);

			}else if (bundle.equals(".UPNS_REG_SERVICE_AND_USER")) {

				PushRegistInfo pushRegistInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");

				new UpnsPushService() {

					@Override
					public void onResult(final Map<String, String> result) {

						Intent intentCompleted = new Intent(UpnsActionReceiver.this.context.getPackageName()+".ACTION_COMPLETED");
						intentCompleted.putExtra("API_TYPE", "UPNS");

						Logger.log(TAG, "[UpnsActionReceiver] ACTION_UPNS_REG_SERVICE_AND_USER task Completed! taskNo: " + result.toString());

						intentCompleted.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
						intentCompleted.putExtra("RESULT", result.toString());

						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, intentCompleted);
					}
				}.onUserRegistered(context, pushRegistInfo);

			}else if (bundle.equals(".UPNS_REG_SERVICE_AND_USER_FOR_CHANGE")) {

				// This makes the same call as ".UPNS_REG_SERVICE_AND_USER" with the same extra.
				// Only the BUNDLE of the completion differs, so listeners can tell the change flow
				// apart.
				PushRegistInfo pushRegistInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");

				new UpnsPushService() {

					@Override
					public void onResult(final Map<String, String> result) {

						Intent intentCompleted = new Intent(UpnsActionReceiver.this.context.getPackageName()+".ACTION_COMPLETED");
						intentCompleted.putExtra("API_TYPE", "UPNS");

						Logger.log(TAG, "[UpnsActionReceiver] ACTION_UPNS_REG_SERVICE_AND_USER task Completed! taskNo: " + result.toString());

						intentCompleted.putExtra("BUNDLE", ".REG_SERVICE_AND_USER_FOR_CHANGE");
						intentCompleted.putExtra("RESULT", result.toString());

						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, intentCompleted);
					}
				}.onUserRegistered(context, pushRegistInfo);

			}else if (bundle.equals(".UPNS_REG_USER")) {

				PushRegistInfo pushRegistInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");

				new UpnsPushService() {

					@Override
					public void onResult(final Map<String, String> result) {

						Intent intentCompleted = new Intent(UpnsActionReceiver.this.context.getPackageName()+".ACTION_COMPLETED");
						intentCompleted.putExtra("API_TYPE", "UPNS");

						Logger.log(TAG, "[UpnsActionReceiver] ACTION_REG_USER task Completed! package Name: ");

						intentCompleted.putExtra("BUNDLE", ".REG_USER");
						intentCompleted.putExtra("RESULT", result.toString());

						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, intentCompleted);
					}
				}.onServiceRegistered(context, pushRegistInfo);

			} else if (bundle.equals(".UPNS_UNREG_USER")) {

				PushRegistInfo pushRegistInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");

				new UpnsPushService() {

					@Override
					public void onResult(final Map<String, String> result) {

						Intent intentCompleted = new Intent(UpnsActionReceiver.this.context.getPackageName()+".ACTION_COMPLETED");
						intentCompleted.putExtra("API_TYPE", "UPNS");

						Logger.log(TAG, "[UpnsActionReceiver] ACTION_UNREG_USER task Completed! taskNo: " + result.toString());

						intentCompleted.putExtra("BUNDLE", ".UNREG_USER");
						intentCompleted.putExtra("RESULT", result.toString());

						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, intentCompleted);
					}
				}.onServiceChanged(context, pushRegistInfo);

			} else if (bundle.equals(".UPNS_SEND_MESSAGE")) {

				// Outgoing message data arrives as a MessageRegistInfo under "send_msg_info".
				MessageRegistInfo noticeInfo = (MessageRegistInfo) intent.getSerializableExtra("send_msg_info");

				new UpnsPushService() {

					@Override
					public void onResult(final Map<String, String> result) {

						Intent intentCompleted = new Intent(UpnsActionReceiver.this.context.getPackageName()+".ACTION_COMPLETED");
						intentCompleted.putExtra("API_TYPE", "UPNS");

						Logger.log(TAG, "[UpnsActionReceiver] ACTION_SEND_MESSAGE task Completed! taskNo: " + result.toString());

						intentCompleted.putExtra("BUNDLE", ".SEND_MESSAGE");
						intentCompleted.putExtra("RESULT", result.toString());

						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, intentCompleted);

					}
				}.onMessageRegistered(context, noticeInfo);

			} else if (bundle.equals(".UPNS_READ_CONFIRM")) {

				// Read and receive confirmations both carry a PushMessage, under "read_msg_info"
				// and "receive_msg_info" respectively.
				PushMessage readMsgInfo = (PushMessage) intent.getSerializableExtra("read_msg_info");

				new UpnsPushService() {

					@Override
					public void onResult(final Map<String, String> result) {

						Intent intentCompleted = new Intent(UpnsActionReceiver.this.context.getPackageName()+".ACTION_COMPLETED");
						intentCompleted.putExtra("API_TYPE", "UPNS");

						Logger.log(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + result.toString());

						intentCompleted.putExtra("BUNDLE", ".READ_CONFIRM");
						intentCompleted.putExtra("RESULT", result.toString());

						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, intentCompleted);
					}
				}.onSendResultRegistered(context, readMsgInfo);

			} else if (bundle.equals(".UPNS_RECEIVE_CONFIRM")) {

				PushMessage receiveMsgInfo = (PushMessage) intent.getSerializableExtra("receive_msg_info");

				// Calling equals on the literal means a null confirm flag simply takes the else
				// branch. A missing receive_msg_info extra still throws here, and the outer catch
				// logs it.
				if("1".equals(receiveMsgInfo.getConfirmFlag())) {
					// When the flag is "1", the confirmation goes through
					// UPNSJobService.sendMessage with only the message id. No UpnsPushService call
					// is made and no completion broadcast is sent.
					UPNSJobService.getInstance().sendMessage(context, receiveMsgInfo.getMessageId());
				} else {
					new UpnsPushService() {

						@Override
						public void onResult(final Map<String, String> result) {

							Intent intentCompleted = new Intent(UpnsActionReceiver.this.context.getPackageName()+".ACTION_COMPLETED");
							intentCompleted.putExtra("API_TYPE", "UPNS");

							Logger.log(TAG, "[UpnsActionReceiver] ACTION_UPNS_RECEIVE_CONFIRM task Completed! taskNo: " + result.toString());


							intentCompleted.putExtra("BUNDLE", ".RECEIVE_CONFIRM");
							intentCompleted.putExtra("RESULT", result.toString());

							PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, intentCompleted);
						}
					}.onSentAckRegistered(context, receiveMsgInfo);
				}

			} else if (bundle.equals(".UPNS_REG_GROUP")) {

				// Group commands pass the raw "group_info" string through unparsed, so it may be
				// null.
				String groupInfo = intent.getStringExtra("group_info");

				new UpnsPushService() {

					@Override
					public void onResult(final Map<String, String> result) {

						Intent intentCompleted = new Intent(UpnsActionReceiver.this.context.getPackageName()+".ACTION_COMPLETED");
						intentCompleted.putExtra("API_TYPE", "UPNS");

						Logger.log(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + result.toString());

						intentCompleted.putExtra("BUNDLE", ".REG_GROUP");
						intentCompleted.putExtra("RESULT", result.toString());

						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, intentCompleted);

					}
				}.onMessageReceived(context, groupInfo);

			} else if (bundle.equals(".UPNS_UNREG_GROUP")) {

				String groupInfo = intent.getStringExtra("group_info");

				new UpnsPushService() {

					@Override
					public void onResult(final Map<String, String> result) {

						Intent intentCompleted = new Intent(UpnsActionReceiver.this.context.getPackageName()+".ACTION_COMPLETED");
						intentCompleted.putExtra("API_TYPE", "UPNS");

						Logger.log(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + result.toString());

						intentCompleted.putExtra("BUNDLE", ".UNREG_GROUP");
						intentCompleted.putExtra("RESULT", result.toString());

						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, intentCompleted);
					}
				}.onTokenChanged(context, groupInfo);

			} else if (bundle.equals(".UPNS_SUBSCRIBE")) {

				// UPNS_STOP is stored as false through the encrypted preference helper before the
				// job service stop is requested.
				PushUtils.setEncryptedBoolean("UPNS_STOP", false, context);
				UPNSJobService.getInstance().onServiceStop(context);

			} else if (bundle.equals(".UPNS_INITBADGENO")) {

				// If the JSON fails to parse, the exception is only printed and jsonBadgeInfo
				// stays null. The service call below still runs, with that null.
				JSONObject jsonBadgeInfo = null;
				try {
					jsonBadgeInfo = new JSONObject(intent.getStringExtra("badge_info"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				new UpnsPushService() {
					@Override
					public void onResult(final Map<String, String> result) {

						Intent intentCompleted = new Intent(UpnsActionReceiver.this.context.getPackageName()+".ACTION_COMPLETED");
						intentCompleted.putExtra("API_TYPE", "UPNS");

						Logger.log(TAG, "[GcmActionReceiver] ACTION_INITBADGE_COMPLETED task Completed! result.toString(): " + result.toString());

						intentCompleted.putExtra("BUNDLE", ".INITBADGENO");
						intentCompleted.putExtra("RESULT", result.toString());

						PushUtils.sendPushBroadcast(UpnsActionReceiver.this.context, intentCompleted);
					}
				}.onPushMessageParsed(context, jsonBadgeInfo);
			} else if (bundle.equals(".UPNS_APPALIVE")) {
				// Parse failures are handled the same way as for badge_info: the null object is
				// still passed on.
				JSONObject appAlivejsonInfo = null;
				try {
					appAlivejsonInfo = new JSONObject(intent.getStringExtra("app_alive_info"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				new UpnsPushService() {
					@Override
					public void onResult(final Map<String, String> result) {
						// App-alive results are logged at trace level only and no broadcast is
						// sent.
						Logger.trace("[UpnsActionReceiver] ACTION_UPNS_APPALIVE task Completed! taskNo: " + result.toString());

						// Uses the final onReceive parameter rather than the field, and records
						// the time of the last app-alive update under "UPNS_APPALIVE_UPDATE".
						PushUtils.saveTimestamp(context, "UPNS_APPALIVE_UPDATE");

					}
				}.onPushMessageReceived(context, appAlivejsonInfo);
			}else if(bundle.equals(".ALARM_ON")){
				// The screen lock is turned on only when the job service reports no wake lock
				// held, so a lock that is already held is left as it is.
				if (!UPNSJobService.getInstance().isWakeLockHeld()) {
					UPNSJobService.getInstance().setScreenLock(true, context);
					Logger.debug("SCREEN ON");
				}
				// switch the screen state back off after one second
				Handler mHandler = new Handler();
				// A Handler built without a Looper binds to the calling thread's looper, which for
				// onReceive is the main thread. The Runnable therefore runs there after 1000 ms.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The release is guarded by the same check, so if the lock is gone by
						// then, setScreenLock(false) is not called.
						if (UPNSJobService.getInstance().isWakeLockHeld()) {
							UPNSJobService.getInstance().setScreenLock(false, context);
							Logger.debug("SCREEN OFF");
						}
					}
				}, 1000);

			}  else {
				Logger.log(TAG, "[UpnsActionReceiver] Not supported UPNS action!");
			}

		} catch (Exception e) {
			// Every exception from any branch ends here, so the sender never gets a completion
			// broadcast for a command that failed.
			Logger.error(e);
		}
	}
}
