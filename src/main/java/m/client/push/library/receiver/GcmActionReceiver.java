/*
 * Dispatches GCM push-server requests that arrive as broadcasts. The BUNDLE string extra names the
 * request, and a matching extra supplies its payload. For each request a one-off anonymous
 * GcmPushService subclass is built and one of its methods is called with the Context and the
 * payload. When the service reports back through onResult, the override copies and logs the result
 * map. In most branches it then rebroadcasts the result through PushUtils.sendPushBroadcast as a
 * <package>.ACTION_COMPLETED intent tagged API_TYPE=GCM, with BUNDLE naming the completed request
 * without its GCM_ prefix and RESULT holding the map's toString text; several callbacks check the
 * configured push type and send nothing when it is ALL.
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import push.PushHandler;

import app.push.GcmPushService;

import app.logging.Logger;
import common.PushMessage;
import common.PushRegistInfo;
import common.MessageRegistInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import push.util.PushUtils;

/**
 * Holds no state apart from the log tag; every request gets its own anonymous service instance, so
 * broadcasts share only what PushHandler and PushUtils hold.
 */
public class GcmActionReceiver extends BroadcastReceiver {
    private static final String logTag = "GcmActionReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Runs before any branch so that the later getConfig calls inside onResult callbacks find
        // the configuration loaded for this context.
        PushHandler.getInstance().initConfig(context);
        try {
            // BUNDLE carries the request name, for example ".GCM_REG_USER"; a missing extra ends
            // handling here, before the action check or any service call.
            String action = intent.getStringExtra("BUNDLE");
            if (action == null) {
                Logger.info("[GcmActionReceiver] Empty Bundle !!");
                return;
            }
            // These diagnostics dereference getAction() and getExtras(); if either is null, the
            // exception is caught by the outer handler and the request is dropped after logging.
            Logger.warning(intent.getStringExtra("LOCAL_BROADCAST"));
            Logger.debug(intent.getAction().toString());
            Logger.info(intent.getExtras().toString());
            // A mismatched action is only logged; dispatch below still runs on the BUNDLE value,
            // whatever action the intent carried.
            if (!intent.getAction().equals(context.getPackageName() + ".ACTION_GCM")) {
                Logger.info("[GcmActionReceiver] Not Support Action : " + context.getPackageName() + ".ACTION_GCM");
            }
            // Every branch follows one pattern: read the payload extra, subclass GcmPushService
            // with an onResult override, then call one service method; the override decides
            // whether and how to report back.
            if (action.equals(".GCM_IS_REGISTERED_SERVICE")) {
                // The cast expects a PushRegistInfo under this key; any other Serializable type
                // throws ClassCastException, which the outer catch logs.
                PushRegistInfo registInfo = (PushRegistInfo) intent.getSerializableExtra("upns_checkon_info");
                GcmPushService checkonTask = new GcmPushService() {
                    @Override
                    public void onResult(Map<String, String> map) {
                        Intent broadcast = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        broadcast.putExtra("API_TYPE", "GCM");
                        try {
                            Map<String, String> logMap = new HashMap<String, String>();
                            // The result is copied into a fresh HashMap, and its toString form,
                            // such as {a=1, b=2}, is what travels in RESULT, so listeners receive
                            // that text and not JSON.
                            logMap.putAll(map);
                            Logger.log(logTag, "[GCMActionReceiver] ACTION_GCM_CHECKON_SERVICE task Completed! taskNo: " + logMap.toString());
                            // The reply name drops the GCM_ prefix, so .GCM_IS_REGISTERED_SERVICE
                            // is answered as .IS_REGISTERED_SERVICE.
                            broadcast.putExtra("BUNDLE", ".IS_REGISTERED_SERVICE");
                            broadcast.putExtra("RESULT", logMap.toString());
                            PushUtils.sendPushBroadcast(context, broadcast);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                };
                // This call only starts the work with the unpacked registInfo; onResult above runs
                // only when the service calls it back.
                checkonTask.onUserUpdated(context, registInfo);
            } else if (action.equals(".GCM_REG_PUSHSERVICE")) {
                PushRegistInfo registInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");
                GcmPushService serviceRegistrationTask = new GcmPushService() {
                    @Override
                    public void onResult(Map<String, String> map) {
                        // With push type ALL, no completion broadcast is sent for this request,
                        // and the result is only dropped.
                        if (!"ALL".equals(PushHandler.getInstance().getConfig(context).getPropertyPushType())) {
                            try {
                                Intent broadcast = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                                broadcast.putExtra("API_TYPE", "GCM");
                                Map<String, String> logMap = new HashMap<String, String>();
                                logMap.putAll(map);
                                Logger.debug(logMap.toString());
                                broadcast.putExtra("BUNDLE", ".REG_PUSHSERVICE");
                                broadcast.putExtra("RESULT", logMap.toString());
                                PushUtils.sendPushBroadcast(context, broadcast);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }
                };
                // The registration payload for .GCM_REG_PUSHSERVICE goes to onServiceUnregistered,
                // and its callback replies as .REG_PUSHSERVICE.
                serviceRegistrationTask.onServiceUnregistered(context, registInfo);
            } else if (action.equals(".GCM_REG_SERVICE_AND_USER")) {
                PushRegistInfo registInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");
                GcmPushService serviceAndUserTask = new GcmPushService() {
                    @Override
                    public void onResult(Map<String, String> map) {
                        Intent broadcast = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        broadcast.putExtra("API_TYPE", "GCM");
                        Map<String, String> logMap = new HashMap<String, String>();
                        logMap.putAll(map);
                        Logger.debug(logMap.toString());
                        try {
                            // In ALL mode this reply is not simply suppressed: it is sent only
                            // when the stored KEY_BROADCAST_FCM setting is true, and false is the
                            // default when the setting is unset.
                            if ("ALL".equals(PushHandler.getInstance().getConfig(context).getPropertyPushType())) {
                                if (PushUtils.getBooleanSetting("KEY_BROADCAST_FCM", context, false)) {
                                    broadcast.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
                                    broadcast.putExtra("RESULT", logMap.toString());
                                    PushUtils.sendPushBroadcast(context, broadcast);
                                    Logger.info(logMap.toString());
                                }
                            } else {
                                // Any other push type, including a null one, always gets the
                                // reply, because "ALL".equals(null) is false.
                                broadcast.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
                                broadcast.putExtra("RESULT", logMap.toString());
                                PushUtils.sendPushBroadcast(context, broadcast);
                            }
                        } catch (Exception e) {
                        }
                    }
                };
                // Uses the same onUserRegistered entry point as
                // .GCM_REG_SERVICE_AND_USER_FOR_CHANGE; the two branches differ only in the reply
                // name and in how ALL mode is handled.
                serviceAndUserTask.onUserRegistered(context, registInfo);
            } else if (action.equals(".GCM_REG_SERVICE_AND_USER_FOR_CHANGE")) {
                PushRegistInfo registInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");
                GcmPushService serviceAndUserTask = new GcmPushService() {
                    @Override
                    public void onResult(Map<String, String> map) {
                        Intent broadcast = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        broadcast.putExtra("API_TYPE", "GCM");
                        Map<String, String> logMap = new HashMap<String, String>();
                        logMap.putAll(map);
                        Logger.log(logTag, "[GcmActionReceiver] ACTION_REG_PUSHSERVICE task Completed! map.toString(): " + logMap.toString());
                        // Here ALL mode suppresses the reply with no setting override, and there
                        // is no try/catch, so an exception from the config lookup leaves onResult.
                        if (!"ALL".equals(PushHandler.getInstance().getConfig(context).getPropertyPushType())) {
                            broadcast.putExtra("BUNDLE", ".REG_SERVICE_AND_USER_FOR_CHANGE");
                            broadcast.putExtra("RESULT", logMap.toString());
                            PushUtils.sendPushBroadcast(context, broadcast);
                        }
                    }
                };
                serviceAndUserTask.onUserRegistered(context, registInfo);
            } else if (action.equals(".GCM_UPDATE_PUSHSERVICE_DATE")) {
                PushRegistInfo registInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");
                GcmPushService updateDateTask = new GcmPushService() {
                    @Override
                    public void onResult(Map<String, String> map) {
                        Intent broadcast = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        broadcast.putExtra("API_TYPE", "GCM");
                        Map<String, String> logMap = new HashMap<String, String>();
                        logMap.putAll(map);
                        Logger.log(logTag, "[GcmActionReceiver] ACTION_GCM_UPDATE_PUSHSERVICE_DATE task Completed! map.toString(): " + logMap.toString());
                        // This reply reuses the .REG_PUSHSERVICE name, so listeners cannot tell it
                        // apart from a .GCM_REG_PUSHSERVICE completion by BUNDLE alone.
                        broadcast.putExtra("BUNDLE", ".REG_PUSHSERVICE");
                        broadcast.putExtra("RESULT", logMap.toString());
                        PushUtils.sendPushBroadcast(context, broadcast);
                    }
                };
                // The registration payload for the date update is passed to onServiceDeleted.
                updateDateTask.onServiceDeleted(context, registInfo);
            } else if (action.equals(".GCM_UNREG_PUSHSERVICE")) {
                // Unregistering reads no payload extra; onRegistrationReset is called with the
                // context only.
                GcmPushService unregisterServiceTask = new GcmPushService() {
                    @Override
                    public void onResult(Map<String, String> map) {
                        Intent broadcast = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        broadcast.putExtra("API_TYPE", "GCM");
                        Map<String, String> logMap = new HashMap<String, String>();
                        logMap.putAll(map);
                        Logger.log(logTag, "[GcmActionReceiver] ACTION_UNREG_PUSHSERVICE task Completed! map.toString(): " + logMap.toString());
                        if (!"ALL".equals(PushHandler.getInstance().getConfig(context).getPropertyPushType())) {
                            broadcast.putExtra("BUNDLE", ".UNREG_PUSHSERVICE");
                            broadcast.putExtra("RESULT", logMap.toString());
                            PushUtils.sendPushBroadcast(context, broadcast);
                        }
                    }
                };
                // Replies .UNREG_PUSHSERVICE, and like the registration branches sends nothing
                // when the push type is ALL.
                unregisterServiceTask.onRegistrationReset(context);
            } else if (action.equals(".GCM_REG_USER")) {
                PushRegistInfo registInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");
                GcmPushService userRegistrationTask = new GcmPushService() {
                    @Override
                    public void onResult(Map<String, String> map) {
                        Intent broadcast = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        broadcast.putExtra("API_TYPE", "GCM");
                        Map<String, String> logMap = new HashMap<String, String>();
                        logMap.putAll(map);
                        Logger.log(logTag, "[GcmActionReceiver] ACTION_REG_USER task Completed! map.toString(): " + logMap.toString());
                        if (!"ALL".equals(PushHandler.getInstance().getConfig(context).getPropertyPushType())) {
                            broadcast.putExtra("BUNDLE", ".REG_USER");
                            broadcast.putExtra("RESULT", logMap.toString());
                            PushUtils.sendPushBroadcast(context, broadcast);
                        }
                    }
                };
                // User registration starts through onServiceRegistered and replies .REG_USER
                // unless the push type is ALL.
                userRegistrationTask.onServiceRegistered(context, registInfo);
            } else if (action.equals(".GCM_UNREG_USER")) {
                PushRegistInfo registInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");
                GcmPushService unregisterUserTask = new GcmPushService() {
                    @Override
                    public void onResult(Map<String, String> map) {
                        Intent broadcast = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        broadcast.putExtra("API_TYPE", "GCM");
                        Map<String, String> logMap = new HashMap<String, String>();
                        logMap.putAll(map);
                        Logger.log(logTag, "[GcmActionReceiver] ACTION_UNREG_USER task Completed! map.toString(): " + logMap.toString());
                        // This reply, and the ones for send, read and receive confirmations, is
                        // always broadcast, whatever the push type.
                        broadcast.putExtra("BUNDLE", ".UNREG_USER");
                        broadcast.putExtra("RESULT", logMap.toString());
                        PushUtils.sendPushBroadcast(context, broadcast);
                    }
                };
                unregisterUserTask.onServiceChanged(context, registInfo);
            } else if (action.equals(".GCM_SEND_MESSAGE")) {
                // Message sends carry a MessageRegistInfo under send_msg_info instead of a
                // PushRegistInfo.
                MessageRegistInfo msgInfo = (MessageRegistInfo) intent.getSerializableExtra("send_msg_info");
                GcmPushService sendMessageTask = new GcmPushService() {
                    @Override
                    public void onResult(Map<String, String> map) {
                        Intent broadcast = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        broadcast.putExtra("API_TYPE", "GCM");
                        Map<String, String> logMap = new HashMap<String, String>();
                        logMap.putAll(map);
                        Logger.log(logTag, "[GcmActionReceiver] ACTION_SEND_MESSAGE task Completed! map.toString(): " + logMap.toString());
                        broadcast.putExtra("BUNDLE", ".SEND_MESSAGE");
                        broadcast.putExtra("RESULT", logMap.toString());
                        PushUtils.sendPushBroadcast(context, broadcast);
                    }
                };
                sendMessageTask.onMessageRegistered(context, msgInfo);
            } else if (action.equals(".GCM_READ_CONFIRM")) {
                // Read and receive confirmations carry the PushMessage being acknowledged, under
                // read_msg_info and receive_msg_info respectively.
                PushMessage msgInfo = (PushMessage) intent.getSerializableExtra("read_msg_info");
                GcmPushService readConfirmTask = new GcmPushService() {
                    @Override
                    public void onResult(Map<String, String> map) {
                        Intent broadcast = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        broadcast.putExtra("API_TYPE", "GCM");
                        Map<String, String> logMap = new HashMap<String, String>();
                        logMap.putAll(map);
                        Logger.log(logTag, "[GcmActionReceiver] ACTION_READ_CONFIRM task Completed! map.toString(): " + logMap.toString());
                        broadcast.putExtra("BUNDLE", ".READ_CONFIRM");
                        broadcast.putExtra("RESULT", logMap.toString());
                        PushUtils.sendPushBroadcast(context, broadcast);
                    }
                };
                readConfirmTask.onSendResultRegistered(context, msgInfo);
            } else if (action.equals(".GCM_RECEIVE_CONFIRM")) {
                PushMessage msgInfo = (PushMessage) intent.getSerializableExtra("receive_msg_info");
                GcmPushService receiveConfirmTask = new GcmPushService() {
                    @Override
                    public void onResult(Map<String, String> map) {
                        Intent broadcast = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        broadcast.putExtra("API_TYPE", "GCM");
                        Map<String, String> logMap = new HashMap<String, String>();
                        logMap.putAll(map);
                        Logger.log(logTag, "[GcmActionReceiver] ACTION_GCM_RECEIVE_CONFIRM task Completed! map.toString(): " + logMap.toString());
                        broadcast.putExtra("BUNDLE", ".RECEIVE_CONFIRM");
                        broadcast.putExtra("RESULT", logMap.toString());
                        PushUtils.sendPushBroadcast(context, broadcast);
                    }
                };
                receiveConfirmTask.onSentAckRegistered(context, msgInfo);
            } else if (action.equals(".GCM_INITBADGENO")) {
                // The badge payload arrives as a JSON string; if parsing throws JSONException,
                // msgInfo stays null and that null is still passed to onPushMessageParsed.
                JSONObject msgInfo = null;
                try {
                    msgInfo = new JSONObject(intent.getStringExtra("badge_info"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                GcmPushService serviceRegistrationTask = new GcmPushService() {
                    @Override
                    public void onResult(Map<String, String> map) {
                        Intent broadcast = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        broadcast.putExtra("API_TYPE", "GCM");
                        Map<String, String> logMap = new HashMap<String, String>();
                        logMap.putAll(map);
                        Logger.log(logTag, "[GcmActionReceiver] ACTION_INITBADGE_COMPLETED task Completed! map.toString(): " + logMap.toString());
                        broadcast.putExtra("BUNDLE", ".INITBADGENO");
                        broadcast.putExtra("RESULT", logMap.toString());
                        PushUtils.sendPushBroadcast(context, broadcast);
                    }
                };
                serviceRegistrationTask.onPushMessageParsed(context, msgInfo);
            } else if (action.equals(".GCM_APPALIVE")) {
                // Parses the app_alive_info string the same way as the badge branch: on failure
                // msgInfo stays null.
                JSONObject msgInfo = null;
                try {
                    msgInfo = new JSONObject(intent.getStringExtra("app_alive_info"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                GcmPushService serviceRegistrationTask = new GcmPushService() {
                    @Override
                    public void onResult(Map<String, String> map) {
                        Intent broadcast = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        broadcast.putExtra("API_TYPE", "GCM");
                        Map<String, String> logMap = new HashMap<String, String>();
                        logMap.putAll(map);
                        Logger.debug(" [GcmActionReceiver] ACTION_GCM_APPALIVE task Completed! taskNo: " + logMap.toString());
                        // The app-alive result is never rebroadcast; the GCM_APPALIVE_UPDATE
                        // timestamp is saved instead, and only once the service reports a result.
                        PushUtils.saveTimestamp(context, "GCM_APPALIVE_UPDATE");
                    }
                };
                serviceRegistrationTask.onPushMessageReceived(context, msgInfo);
            } else if (action.equals(".GCM_REG_GROUP")) {
                // Group requests pass the raw group_info string, which is null if the extra is
                // absent.
                String groupName = intent.getStringExtra("group_info");
                GcmPushService serviceRegistrationTask = new GcmPushService() {
                    @Override
                    public void onResult(Map<String, String> map) {
                        Intent broadcast = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        broadcast.putExtra("API_TYPE", "GCM");
                        Map<String, String> logMap = new HashMap<String, String>();
                        logMap.putAll(map);
                        Logger.log(logTag, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + logMap.toString());
                        broadcast.putExtra("BUNDLE", ".REG_GROUP");
                        broadcast.putExtra("RESULT", logMap.toString());
                        PushUtils.sendPushBroadcast(context, broadcast);
                    }
                };
                // Registering a group calls onMessageReceived and replies .REG_GROUP;
                // unregistering below calls onTokenChanged and replies .UNREG_GROUP.
                serviceRegistrationTask.onMessageReceived(context, groupName);
            } else if (action.equals(".GCM_UNREG_GROUP")) {
                String groupName = intent.getStringExtra("group_info");
                GcmPushService serviceRegistrationTask = new GcmPushService() {
                    @Override
                    public void onResult(Map<String, String> map) {
                        Intent broadcast = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        broadcast.putExtra("API_TYPE", "GCM");
                        Map<String, String> logMap = new HashMap<String, String>();
                        logMap.putAll(map);
                        Logger.log(logTag, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + logMap.toString());
                        broadcast.putExtra("BUNDLE", ".UNREG_GROUP");
                        broadcast.putExtra("RESULT", logMap.toString());
                        PushUtils.sendPushBroadcast(context, broadcast);
                    }
                };
                serviceRegistrationTask.onTokenChanged(context, groupName);
            } else {
                // Unknown BUNDLE values are logged and otherwise ignored, with no completion
                // broadcast.
                Logger.log(logTag, "[GcmActionReceiver] Not supported GCM action!");
            }
        } catch (Exception e) {
            // Any exception raised in this method while unpacking extras or starting a task ends
            // up here; it is logged, and the caller gets no ACTION_COMPLETED reply.
            Logger.logException(e);
        }
    }
}
