/*
 * Acts as the single entry point the app uses to drive push registration over two channels, a
 * Firebase (GCM) path and a UPNS/UPNC service path, without touching either directly. Almost every
 * operation reads the static PushConfig, which loadPushConfig builds from an XML manifest in the
 * app assets and which public methods create on demand through initConfig or getConfig. Requests
 * become PushRegistInfo objects or JSON strings and go out as broadcasts. The action is the app
 * package name, or for some calls the agent package from getActionPrefix, plus a suffix such as
 * .ACTION_GCM or .ACTION_UPNS, and a BUNDLE extra names the operation. The push type picks the
 * route: "ALL" drives both channels, "UPNS" or "UPNC" only the service path, anything else only
 * Firebase. Token work runs on AsyncTask's thread pool, and static timestamps throttle repeated
 * registration calls.
 */
package push;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.amc.mphr1.mphrui.R;
import com.google.firebase.messaging.FirebaseMessaging;

import app.logging.Logger;
import common.PushConfig;
import common.PushMessage;
import common.PushRegistInfo;
import common.PushTimeouts;

import callback.TokenCallback;

import app.push.ErrorLogUploader;
import app.push.GcmPushService;

import fcm.FirebaseInit;

import push.util.AppInfo;
import push.util.PrefCrypto;
import push.util.PushUtils;

import app.factory.Provider;
import callback.PermissionCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 푸시 직접적으로 접근하지 않기 위하여 핸들러 사용한다
 *
 */

@SuppressLint("NewApi")
public class PushHandler {
    /**
     * 기본 설정
     */
    public static int MODE_DEFAULT = 1;

    /**
     * 대체 설정
     */
    public static int MODE_ALT = 2;

    /**
     * 푸시 설정
     */
    public static int pushMode = MODE_DEFAULT;
    /**
     * Created by getInstance on first use. The only per-instance field is logTag, so everything
     * the methods share lives in the static fields.
     */
    private static PushHandler instance = null;
    /**
     * Shared configuration read by the methods here and by RegisterUserCallback. It is null until
     * initConfig or getConfig runs loadPushConfig, and clearConfig sets it back to null. Methods
     * that dereference it without a null check depend on one of those having run first.
     */
    static PushConfig config = null;
    /**
     * Time in milliseconds of the last accepted registerPushService registration. It is compared
     * with PushTimeouts.registerInterval to drop calls that come too soon after it.
     */
    static long lastRegisterTime = 0;
    /**
     * Separate timestamp for registerUpnsServiceAndUser. Because it is kept apart from
     * lastRegisterTime, a service registration does not hold back a following user registration.
     */
    static long lastServiceRegisterTime = 0;
    /**
     * Lets the library banner in loadPushConfig print only once per process, even when clearConfig
     * forces the manifest to be parsed again.
     */
    static boolean logBannerShown = false;
    /**
     * Once true, loadPushConfig skips manifest parsing; clearConfig resets it, so after
     * clearConfig the next initConfig reparses the manifest.
     */
    public static boolean configLoaded = false;
    /**
     * Log tag used only for the banner lines in loadPushConfig.
     */
    String logTag = "UPNS";

    private PushHandler() {

    }

    /**
     * 기기에 푸시서비스 등록
     * 디바이스ID등으로 서버에 정보가 전송된다
     * 기기의 푸시 수신을 위해서 반드시 호출되야 한다
     */
    private void registerUpnsService(Context context) {

        // config 설정에 맞게 UP(C)NS Service를 시작함
        if (getConfig(context).getAgentServiceType().equals("inapp")) {
            // Applies only when the agent service type is "inapp" and the service is not already
            // running. It is started only if UPNS_SERVER_URL is stored. With no URL nothing is
            // started, but the registration broadcast below is still sent.
            if (!PushUtils.isUpnsServiceRunning(context)) {
                String serverUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null);

                if (serverUrl != null) {
                    startPushService(context);
                }

                Logger.debug("PushHandler", "registerUpnsService start pushservice!!");
            }
        }

        // Builds the registration payload from stored values. CUID and CNAME fall back to "GUEST"
        // when nothing has been stored.
        PushRegistInfo info = new PushRegistInfo();
        info.setPackageName(PushUtils.getAppPackageName(context));
        info.setDeviceId(PushUtils.getDeviceId(context));
        info.setPsid(PushUtils.getConfigString("UPNS_PSID", context));

        // Chooses the PNSID in two steps. Property type "ALL" maps to UPNS, otherwise the push
        // type is used. Then any non-GCM push type becomes UPNC when data encryption is on. For
        // example, property "ALL", push type "UPNC" and encryption on give "UPNC". Property
        // "UPNS", push type "UPNS" and encryption off give "UPNS".
        String propertyPushType = "ALL".equals(config.getPropertyPushType()) ? "UPNS" : config.getPushType();
        propertyPushType = config.getPushType().equals("GCM") ? propertyPushType : config.isDataEncryption() ? "UPNC" : propertyPushType;
        info.setPnsId(propertyPushType);

        info.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
        info.setCname(PushUtils.getStringFromStorage("CNAME", context, "GUEST"));
        info.setReceiverServerUrl(config.getReceiverServerUrl());
        info.setRestartInterval(config.getRestartInterval());
        info.setTimeout(config.getTimeout());
        info.setPolicy(config.getPolicy());

        // Runs after the payload is built but before anything is sent. When guests are not
        // allowed, an empty or "guest" CUID ends the call with no broadcast, although the service
        // may already have been started above.
        if (!isUserIdValid(context, info.getCuid())) {
            return;
        }

        info.setVersion(config.getVersion());

        // add stbid info.
        if (config.getDeviceType().equals("stb")) {
            // Set-top boxes send a box ID as CNAME. The ID read from the device is preferred, and
            // the configured STB_ID is the fallback. If both are empty, the stored CNAME is kept.
            String stbid = PushUtils.getStbDeviceId();
            if (TextUtils.isEmpty(stbid)) {
                stbid = PushUtils.getConfigString("STB_ID", context);
            }

            if (!TextUtils.isEmpty(stbid)) {
                info.setCname(stbid);
            }
        }

        // When the agent service type is "agent", the prefix is the agent package instead of this
        // app's package. The action is then named after the agent rather than the app.
        String eventName = this.getActionPrefix(context);
        Intent GCMIntent = new Intent(eventName + ".ACTION_UPNS");
        GCMIntent.putExtra("BUNDLE", ".UPNS_REG_PUSHSERVICE");
        GCMIntent.putExtra("regist_push_info", info);

        Logger.debug("PushHandler", "registerUpnsService sendBroadcast!!");
        PushUtils.sendPushBroadcast(context, GCMIntent);
    }

    /**
     * upns 사용자등록 자동등록가능
     * upns서비스가 등록되지 않은 경우 사용자가 등록되지 않음
     *
     * @param context
     * @param userId
     * @param info
     */
    private void registerUpnsServiceAndUser(Context context, String userId, String info) {
        // The user check comes before the throttle, so a rejected ID does not use up the interval.
        if (!isUserIdValid(context, userId)) return;

        long curr = System.currentTimeMillis();
        // Example: with registerInterval 5000 and a last accepted call at 10000, a call at 14000
        // differs by 4000 and is dropped. The timestamp is not updated on a drop, so the next call
        // is accepted only after 15000.
        if (curr - lastServiceRegisterTime <= PushTimeouts.registerInterval) {
            Logger.warn("not yet time to regServiceAndUser.");
            return;
        }
        lastServiceRegisterTime = curr;

        if (getConfig(context).getAgentServiceType().equals("inapp")) {
            if (!PushUtils.isUpnsServiceRunning(context)) {
                String serverUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null);
                if (serverUrl != null) {
                    startPushService(context);
                }

                Logger.debug("PushHandler", "[registerUpnsServiceAndUser] start pushservice!!");
            }
        }

        // CNAME is stored before the broadcast, so it stays saved whatever the receiving side does
        // with the request. registerUpnsService later reads it back as its default name.
        PushUtils.setEncryptedString("CNAME", info, context);

        PushRegistInfo registInfo = new PushRegistInfo();
        registInfo.setPackageName(PushUtils.getAppPackageName(context));
        // Unlike registerUpnsService, the CUID here comes from the caller rather than from
        // storage.
        registInfo.setCuid(userId);
        registInfo.setDeviceId(PushUtils.getDeviceId(context));
        registInfo.setPsid(PushUtils.getConfigString("UPNS_PSID", context));

        // Same PNSID choice as in registerUpnsService.
        String propertyPushType = "ALL".equals(config.getPropertyPushType()) ? "UPNS" : config.getPushType();
        propertyPushType = config.getPushType().equals("GCM") ? propertyPushType : config.isDataEncryption() ? "UPNC" : propertyPushType;
        registInfo.setPnsId(propertyPushType);

        registInfo.setReceiverServerUrl(config.getReceiverServerUrl());
        registInfo.setRestartInterval(config.getRestartInterval());
        registInfo.setTimeout(config.getTimeout());

        registInfo.setVersion(config.getVersion());
        registInfo.setCname(info);

        String eventName = this.getActionPrefix(context);
        Intent GCMIntent = new Intent(eventName + ".ACTION_UPNS");
        // The receiving side branches on this BUNDLE value. .UPNS_REG_SERVICE_AND_USER is distinct
        // from the .UPNS_REG_PUSHSERVICE used for service-only registration.
        GCMIntent.putExtra("BUNDLE", ".UPNS_REG_SERVICE_AND_USER");
        GCMIntent.putExtra("regist_push_info", registInfo);

        Logger.debug("PushHandler", "[registerUpnsServiceAndUser] sendBroadcast!!");
        PushUtils.sendPushBroadcast(context, GCMIntent);
    }

    private void requestAppAliveGcm(Context context) {
        // An app-alive ping is sent only for a channel that PushUtils reports as registered.
        boolean registered = PushUtils.isRegisteredForType(context, "GCM");
        if (!registered) {
            Logger.debug("[reqAppAliveGCM] unregister service");
            return;
        }

        // The GCM ping also waits until isOlderThanOneDay holds for the GCM_APPALIVE_UPDATE key.
        // requestAppAliveUpns has no such check.
        boolean updateAppAlive = PushUtils.isOlderThanOneDay(context, "GCM_APPALIVE_UPDATE");
        if (!updateAppAlive) {
            Logger.debug("[reqAppAliveGCM] not yet app alive update");
            return;
        }

        // App-alive, badge and unregister broadcasts always use this app's own package as the
        // prefix, never the agent package from getActionPrefix.
        Intent appAliveIntent = new Intent(context.getPackageName() + ".ACTION_GCM");
        appAliveIntent.putExtra("BUNDLE", ".GCM_APPALIVE");

        // JSONObject.put throws only for a null name or a non-finite number, so this catch is not
        // reached with these literal values.
        JSONObject appAliveInfo = new JSONObject();
        try {
            appAliveInfo.put("PNSID", "GCM");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        appAliveIntent.putExtra("app_alive_info", appAliveInfo.toString());
        PushUtils.sendPushBroadcast(context, appAliveIntent);
    }

    private void requestAppAliveUpns(Context context) {
        // Same registration gate as the GCM ping, but the UPNS ping is sent on every call once the
        // channel is registered.
        boolean registered = PushUtils.isRegisteredForType(context, "UPNS");
        if (!registered) {
            Logger.debug("[reqAppAliveUPNS]unregister service");
            return;
        }

        Intent appAliveIntent = new Intent(context.getPackageName() + ".ACTION_UPNS");
        appAliveIntent.putExtra("BUNDLE", ".UPNS_APPALIVE");

        JSONObject appAliveInfo = new JSONObject();
        try {
            appAliveInfo.put("PNSID", "UPNS");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        appAliveIntent.putExtra("app_alive_info", appAliveInfo.toString());
        PushUtils.sendPushBroadcast(context, appAliveIntent);
    }

    /**
     * GCM 사용자 등록 해제
     */
    private void unregisterGcmUser(Context context, String userId, String info) {
        // Checked first. This also loads config when it is still null, so the config reads below
        // find a value.
        if (!isUserIdValid(context, userId)) return;

        PushRegistInfo registInfo = new PushRegistInfo();
        registInfo.setPackageName(PushUtils.getAppPackageName(context));
        registInfo.setDeviceId(PushUtils.getDeviceId(context));

        if (config.getPolicy().equals("user")) {
            registInfo.setCuid(userId);
        } else {
            registInfo.setCuid("GUEST");
            Logger.verbose("UnRegister GCM [ GUEST ]");
        }

        registInfo.setCuid(userId);
        registInfo.setCname(info);
        registInfo.setReceiverServerUrl(config.getReceiverServerUrl());
        registInfo.setRestartInterval(config.getRestartInterval());
        registInfo.setTimeout(config.getTimeout());
        registInfo.setPnsId("GCM");
        // The PSID sent is the Firebase token stored as GCM_PSID.
        registInfo.setPsid(PushUtils.getConfigString("GCM_PSID", context));

        String action = context.getPackageName() + ".ACTION_GCM";
        Intent intent = new Intent(action);
        intent.putExtra("BUNDLE", ".GCM_UNREG_USER");
        intent.putExtra("regist_push_info", registInfo);

        PushUtils.sendPushBroadcast(context, intent);
    }

    /**
     * UPNS 사용자 등록 해제
     */
    private void unregisterUpnsUser(Context context, String userId, String info) {
        // Loads config if needed and stops early for an ID that isUserIdValid rejects.
        if (!isUserIdValid(context, userId)) return;

        PushRegistInfo registInfo = new PushRegistInfo();
        registInfo.setPackageName(PushUtils.getAppPackageName(context));
        registInfo.setDeviceId(PushUtils.getDeviceId(context));
        registInfo.setCuid(userId);
        registInfo.setCname(info);
        registInfo.setReceiverServerUrl(config.getReceiverServerUrl());
        registInfo.setRestartInterval(config.getRestartInterval());
        registInfo.setTimeout(config.getTimeout());

        // Both branches send the same action and bundle. They differ only in PNSID: "UPNS" for
        // exactly that push type, and "UPNC" for every other type.
        if (config.getPushType().equals("UPNS")) {
            registInfo.setPnsId("UPNS");
            registInfo.setPsid(PushUtils.getConfigString("UPNS_PSID", context));

            String action = context.getPackageName() + ".ACTION_UPNS";
            Intent intent = new Intent(action);
            intent.putExtra("BUNDLE", ".UPNS_UNREG_USER");
            intent.putExtra("regist_push_info", registInfo);

            PushUtils.sendPushBroadcast(context, intent);

        } else {
            registInfo.setPnsId("UPNC");
            registInfo.setPsid(PushUtils.getConfigString("UPNS_PSID", context));

            String action = context.getPackageName() + ".ACTION_UPNS";
            Intent intent = new Intent(action);
            intent.putExtra("BUNDLE", ".UPNS_UNREG_USER");
            intent.putExtra("regist_push_info", registInfo);

            PushUtils.sendPushBroadcast(context, intent);
        }

    }

    /**
     * 기기에 GCM 시비스 해제
     * 기기의 푸시 수신을 받지않음
     */
    private void unregisterGcmService(final Context context) {
        // Runs on AsyncTask's thread pool so that the Firebase calls and the registration reset
        // stay off the calling thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Loads config on the background thread when it is still null.
                    if (config == null)
                        initConfig(context);

                    // Firebase must be initialised before FirebaseMessaging.getInstance is used.
                    // deleteToken returns a Task that is not awaited here.
                    FirebaseInit.initialize(context);
                    FirebaseMessaging.getInstance().deleteToken();

                    // Nothing in this method writes GCM_PSID, so this reads the token last stored
                    // by a registration.
                    String fcmToken = PushUtils.getConfigString("GCM_PSID", context);

                    PushRegistInfo registInfo = new PushRegistInfo();
                    if (config.getPolicy().equals("user")) {
                        String cuid = PushUtils.getStringFromStorage("CUID", context, "GUEST");
                        registInfo.setCuid(cuid);
                    } else {
                        registInfo.setCuid("GUEST");
                        Logger.verbose("UnRegister GCM [ GUEST ]");
                    }
                    String cname = PushUtils.getStringFromStorage("CNAME", context, "GUEST");
                    registInfo.setCname(cname);
                    registInfo.setPackageName(PushUtils.getAppPackageName(context));
                    registInfo.setDeviceId(PushUtils.getDeviceId(context));
                    registInfo.setPnsId("GCM");
                    registInfo.setPsid(fcmToken);

                    // The anonymous GcmPushService overrides onResult. It broadcasts
                    // .ACTION_COMPLETED with API_TYPE "GCM", BUNDLE .UNREG_PUSHSERVICE and the
                    // result map as text, so app receivers learn the outcome.
                    new GcmPushService() {

                        @Override
                        public void onResult(Map<String, String> data) {
                            Logger.debug("unregisterGcmService", "[unregisterGcmService] task Completed! resultCode : " + data.toString());

                            Intent GCMIntent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                            GCMIntent.putExtra("API_TYPE", "GCM");
                            GCMIntent.putExtra("BUNDLE", ".UNREG_PUSHSERVICE");
                            GCMIntent.putExtra("RESULT", data.toString());
                            PushUtils.sendPushBroadcast(context, GCMIntent);

                        }

                    }.onRegistrationReset(context);

                } catch (Exception e) {
                    // An exception raised before onRegistrationReset is only printed, and no
                    // completion broadcast is sent in that case.
                    e.printStackTrace();
                }
                return null;

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 기기에 푸시서비스 해제
     * 기기의 푸시 수신을 받지않음
     */
    private void unregisterUpnsService(Context context) {
        // No PushRegistInfo is attached. The receiver gets only the action, which always uses this
        // app's package, and the BUNDLE value.
        String eventName = context.getPackageName() + ".ACTION_UPNS";
        Intent GCMIntent = new Intent(eventName);

        // 사용자 해체가 아닌, 서비스 해제로 분기해야 함
        GCMIntent.putExtra("BUNDLE", ".UPNS_UNREG_PUSHSERVICE");
        PushUtils.sendPushBroadcast(context, GCMIntent);
    }

    private boolean isUserIdValid(Context context, String info) {
        if (config == null)
            initConfig(context);

        boolean allowGuest = config.isAllowGuest();
        // When guests are not allowed, an empty, null or "guest" ID in any letter case is
        // rejected. For example, "GUEST" lowercases to "guest" and returns false. When guests are
        // allowed, every value passes, including null.
        if (!allowGuest && (TextUtils.isEmpty(info) || info.toLowerCase().equals("guest"))) {
            Logger.info("CUID IS Empty : " + info);
            return false;

        } else {
            return true;
        }
    }

    /**
     * SharedPreferences 디폴트어플리케이션 컨텍스트로부터 복붙하여 사용가능한 데이터를 복원한다.
     *
     * @param context
     */
    @SuppressWarnings("deprecation")
    private void migrateSharedPreferences(Context context) {

        // The KEY_IS_MIGRATION flag is set after the copy loop, or at once when the source map is
        // null. Once it is set, this method does nothing until loadPushConfig clears the flag,
        // which happens when storage encryption is on.
        if (PushUtils.getUserBoolean("KEY_IS_MIGRATION", context, false)) {
            return;
        }

        SharedPreferences prefSrc;
        try {
            // Reads the legacy preference file named after the package with a .PUSH_CONFIG_40
            // suffix. MODE_MULTI_PROCESS makes Android reload the file from disk in case another
            // process wrote it.
            prefSrc = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
            Map<String, ?> prefMap = prefSrc.getAll();

            if (prefMap == null) {
                PushUtils.setUserBoolean("KEY_IS_MIGRATION", true, context);
                return;
            }

            // Copies each entry into the current user store according to its type. Strings,
            // booleans, ints and longs are handled, and any other type is skipped. Each entry's
            // failure is caught on its own, so the remaining entries still migrate.
            for (String key : prefMap.keySet()) {
                Object object = prefMap.get(key);

                try {
                    PrefCrypto crypto = PrefCrypto.getInstance(context);
                    if (object instanceof String) {
                        // Strings may be stored encrypted, so both the value and the key are
                        // decrypted. If either decryption throws, the entry is written under its
                        // original key. The value is then decrypted if only the key step failed,
                        // and raw otherwise. Entries with empty keys are skipped.
                        String data = prefSrc.getString(key, "");
                        if (!TextUtils.isEmpty(key)) {
                            String newKey = key;
                            try {
                                data = crypto.decrypt(data);
                                key = crypto.decrypt(key);
                                PushUtils.setUserString(key, data, context);
                            } catch (Exception e) {
                                PushUtils.setUserString(newKey, data, context);
                            }
                        }

                    } else if (object instanceof Boolean) {
                        Boolean data = prefSrc.getBoolean(key, false);
                        PushUtils.setUserBoolean(key, data, context);

                    } else if (object instanceof Integer) {
                        int data = prefSrc.getInt(key, 0);
                        PushUtils.setUserInt(key, data, context);

                    } else if (object instanceof Long) {
                        long data = prefSrc.getLong(key, 0);
                        PushUtils.setUserLong(key, data, context);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 마이그레이션 완료
            PushUtils.setUserBoolean("KEY_IS_MIGRATION", true, context);
        } catch (Exception e) {
            // An exception at this level leaves the flag unset, so the whole migration runs again
            // on a later call.
            e.printStackTrace();
        }

    }

    private void getGcmRegisterService(Context context) {
        // Builds a check-on request asking whether the Firebase channel is registered.
        // PushUtils.getCuid supplies the CUID for the GCM type.
        PushRegistInfo registInfo = new PushRegistInfo();

        registInfo.setPackageName(PushUtils.getAppPackageName(context));
        registInfo.setPnsId("GCM");
        registInfo.setPsid(PushUtils.getConfigString("GCM_PSID", context));
        registInfo.setCuid(PushUtils.getCuid(context, "", "GCM"));
        registInfo.setDeviceId(PushUtils.getDeviceId(context));
        registInfo.setCname(PushUtils.getConfigString("CNAME", context));
        // Reads config directly. Its only caller, checkRegisterService, loads the config first.
        registInfo.setReceiverServerUrl(config.getReceiverServerUrl());

        // An invalid CUID ends the check, and nothing is sent.
        if (!isUserIdValid(context, registInfo.getCuid())) {
            return;
        }

        String actionPrefix = this.getActionPrefix(context);


        String eventName = actionPrefix + ".ACTION_GCM";
        Intent GCMIntent = new Intent(eventName);
        // Both check-on methods attach their payload under upns_checkon_info, whereas registration
        // uses regist_push_info.
        GCMIntent.putExtra("BUNDLE", ".GCM_IS_REGISTERED_SERVICE");
        GCMIntent.putExtra("upns_checkon_info", registInfo);
        Logger.debug("PushHandler", "[getGCMRegisterService] getRegister gcm service sendBroadcast!!");
        PushUtils.sendPushBroadcast(context, GCMIntent);
    }

    /**
     * 유피엔애스 서비스 싱글톤인스턴스
     *
     * @return
     */
    public static PushHandler getInstance() {
        // Created on first call. Every later caller gets the same handler.
        if (instance == null)
            instance = new PushHandler();
        return instance;
    }

    private String getActionPrefix(Context context) {
        String actionPrefix = context.getPackageName();
        // Example: with agent service type "agent" and agent package P, the .ACTION_UPNS action
        // becomes P.ACTION_UPNS. With "inapp" it stays under the app's own package.
        if (getConfig(context).getAgentServiceType().equals("agent")) {
            actionPrefix = getConfig(context).getAgentPackageName();
        }
        return actionPrefix;
    }

    private void getUpnsRegisterService(Context context) {
        PushRegistInfo registInfo = new PushRegistInfo();
        registInfo.setPackageName(PushUtils.getAppPackageName(context));

        // Same PNSID choice as in registerUpnsService.
        String propertyPushType = "ALL".equals(config.getPropertyPushType()) ? "UPNS" : config.getPushType();
        propertyPushType = config.getPushType().equals("GCM") ? propertyPushType : config.isDataEncryption() ? "UPNC" : propertyPushType;
        registInfo.setPnsId(propertyPushType);

        registInfo.setPsid(PushUtils.getConfigString("UPNS_PSID", context));
        // Unlike the GCM check, the CUID here comes from the stored CUID string rather than from
        // PushUtils.getCuid.
        registInfo.setCuid(PushUtils.getConfigString("CUID", context));
        registInfo.setDeviceId(PushUtils.getDeviceId(context));
        registInfo.setCname(PushUtils.getConfigString("CNAME", context));
        registInfo.setReceiverServerUrl(config.getReceiverServerUrl());

        // A CUID that isUserIdValid rejects ends the check, and no broadcast is sent.
        if (!isUserIdValid(context, registInfo.getCuid())) {
            return;
        }

        String actionPrefix = this.getActionPrefix(context);


        String eventName = actionPrefix + ".ACTION_UPNS";
        Intent GCMIntent = new Intent(eventName);
        GCMIntent.putExtra("BUNDLE", ".UPNS_IS_REGISTERED_SERVICE");
        GCMIntent.putExtra("upns_checkon_info", registInfo);

        Logger.debug("PushHandler", "[getUpnsRegisterService] getRegister upns service sendBroadcast!!");
        PushUtils.sendPushBroadcast(context, GCMIntent);
    }

    private void initBadgeNoGcm(Context context, String initBadgeNo) {

        // A badge broadcast is sent only for a channel that PushUtils reports as registered.
        boolean isSvcRegistered = PushUtils.isRegisteredForType(context, "GCM");
        if (!isSvcRegistered) {
            Logger.debug("[initBadgeNoUPNS] unregister service");
            return;
        }

        Intent badgeNoIntent = new Intent(context.getPackageName() + ".ACTION_GCM");
        badgeNoIntent.putExtra("BUNDLE", ".GCM_INITBADGENO");

        JSONObject badgeNoInfo = new JSONObject();
        try {
            badgeNoInfo.put("PNSID", "GCM");
            // The badge value goes inside the JSON as text, exactly as the caller passed it.
            badgeNoInfo.put("BADGENO", initBadgeNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        badgeNoIntent.putExtra("badge_info", badgeNoInfo.toString());
        PushUtils.sendPushBroadcast(context, badgeNoIntent);
    }

    private void initBadgeNoUpns(Context context, String initBadgeNo) {

        // Same registration gate as initBadgeNoGcm, but the JSON carries PNSID "UPNS" and the
        // broadcast uses the .ACTION_UPNS action.
        boolean isSvcRegistered = PushUtils.isRegisteredForType(context, "UPNS");
        if (!isSvcRegistered) {
            Logger.debug("[initBadgeNoUPNS] unregister service");
            return;
        }

        Intent badgeNoIntent = new Intent(context.getPackageName() + ".ACTION_UPNS");
        badgeNoIntent.putExtra("BUNDLE", ".UPNS_INITBADGENO");

        JSONObject badgeNoInfo = new JSONObject();
        try {
            badgeNoInfo.put("PNSID", "UPNS");
            badgeNoInfo.put("BADGENO", initBadgeNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        badgeNoIntent.putExtra("badge_info", badgeNoInfo.toString());
        PushUtils.sendPushBroadcast(context, badgeNoIntent);
    }

    /**
     * request POST_NOTIFICATIONS permission
     */
    private void requestPostNotificationPermission(Context context, PermissionCallback listener) {
        // The Provider builder takes the permission, the dialog title, message and settings-button
        // text from app resources, and the listener that receives the outcome. Both callers
        // continue the same way whether the permission is granted or denied.
        Provider.create()
                .setListener(listener)
                .setPermissions(Manifest.permission.POST_NOTIFICATIONS)
                .setRequireTitle(R.string.title_permission_request)
                .setRequireMessage(R.string.message_permission_request)
                .setSettingButtonText(R.string.btn_permission_set)
                .run();
    }

    /**
     * 기기에 푸시서비스 등록
     * 디바이스ID등으로 서버에 정보가 전송된다
     * 기기의 푸시 수신을 위해서 반드시 호출되야 한다
     */
    private void registerPushService(Context context) {
        if (config == null)
            initConfig(context);

        final PushConfig pushConfig = config;

        // With "ALL", both channels are registered and the whole call is throttled by
        // lastRegisterTime. For example, a second call 1000 ms after the first is dropped when
        // registerInterval is above 1000.
        if (pushConfig.getPropertyPushType().equals("ALL")) {
            long curr = System.currentTimeMillis();
            if (curr - lastRegisterTime <= PushTimeouts.registerInterval) {
                Logger.warn("not yet time to regServiceAndUser.");
                return;
            }
            lastRegisterTime = curr;

            registerGcmService(context);
            registerUpnsService(context);
        } else {
            // UPNS or UPNC registers only the service path. Firebase is not registered in this
            // branch.
            if (PushUtils.isUpnsOrUpnc(pushConfig.getPushType())) {
                registerUpnsService(context);

                long curr = System.currentTimeMillis();
                if (curr - lastRegisterTime <= PushTimeouts.registerInterval) {
                    Logger.warn("not yet time to regServiceAndUser.");
                    return;
                }
                lastRegisterTime = curr;
            } else {
                // The plain Firebase path sets MODE_DEFAULT here, while registerServiceAndUser
                // sets MODE_ALT on its Firebase path. pushMode reflects whichever of the two ran
                // last.
                pushMode = MODE_DEFAULT;    // 각 어플리케이션의 Mode를 설정
                registerGcmService(context);
            }
        }
    }

    /**
     * 기기에 푸시서비스 등록
     * 디바이스ID등으로 서버에 정보가 전송된다
     * 기기의 푸시 수신을 위해서 반드시 호출되야 한다
     */
    private void registerServiceAndUser(Context context, String userId, String info) {
        if (config == null)
            initConfig(context);

        // The ID is validated once here, and registerUpnsServiceAndUser checks it again. A
        // rejected ID sends nothing to either channel.
        if (!isUserIdValid(context, userId)) return;

        final PushConfig pushConfig = config;


        if (pushConfig.getPropertyPushType().equals("ALL")) {
            // With "ALL", Firebase registration carries the real user only under policy "user";
            // any other policy registers it as GUEST/GUEST. The UPNS side always gets the real
            // user and name.
            if (config.getPolicy().equals("user")) {
                registerGcmUser(context, userId, info);
            } else {
                registerGcmUser(context, "GUEST", "GUEST");
            }
            registerUpnsServiceAndUser(context, userId, info);
        } else {
            if (PushUtils.isUpnsOrUpnc(pushConfig.getPushType())) {
                registerUpnsServiceAndUser(context, userId, info);
            } else {
                //여기까지 온다는 얘기는 property pushtype이 GCM만 있다는 얘기밖에안되
                pushMode = MODE_ALT;     // 대체 Mode 설정
                registerGcmUser(context, userId, info);
            }
        }
    }

    /**
     * GCM 서비스 등록
     */
    private void registerGcmService(final Context context) {
        if (config == null)
            this.initConfig(context);

        // Runs on the thread pool. The token arrives through the TokenCallback, and the
        // registration is built and broadcast inside that callback.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Without a network nothing is fetched and no failure notice is shown, unlike
                    // the exception path below.
                    if (!PushUtils.checkNetwork(context)) {
                        Logger.debug("Network is Not Support");
                        return null;
                    }
                    PushUtils.fetchFcmToken(context, new TokenCallback() {
                        @Override
                        public void onRegIdReceived(String regId) {

                            // An empty token goes to the error log only when PushUtils.debug is
                            // set. The registration broadcast still goes out with that empty PSID.
                            if (TextUtils.isEmpty(regId)) {
                                if (PushUtils.debug)
                                    ErrorLogUploader.getInstance(context).logError(Logger.buildErrorLog("gcm token is null"));
                            }

                            Logger.debug("PushHandler", "registerGcmService regId:: " + regId);
                            PushRegistInfo registInfo = new PushRegistInfo();
                            registInfo.setPackageName(PushUtils.getAppPackageName(context));
                            registInfo.setDeviceId(PushUtils.getDeviceId(context));
                            // The new token is sent as the PSID but is not stored by this method.
                            // RegisterUserCallback is the path that stores GCM_PSID.
                            registInfo.setPsid(regId);
                            registInfo.setPnsId("GCM");
                            registInfo.setReceiverServerUrl(config.getReceiverServerUrl());
                            registInfo.setRestartInterval(config.getRestartInterval());
                            registInfo.setTimeout(config.getTimeout());
                            registInfo.setPolicy(config.getPolicy());

                            String action = context.getPackageName() + ".ACTION_GCM";
                            Intent intent = new Intent(action);
                            intent.putExtra("BUNDLE", ".GCM_REG_PUSHSERVICE");
                            intent.putExtra("regist_push_info", registInfo);
                            PushUtils.sendPushBroadcast(context, intent);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();

                    if (PushUtils.debug)
                        ErrorLogUploader.getInstance(context).logError(Logger.buildExceptionLog(e));

                    // Any exception from the network check or from starting the fetch is logged,
                    // uploaded when PushUtils.debug is set, and then
                    // PushUtils.showTokenAcquireFailure is called.
                    PushUtils.showTokenAcquireFailure(context);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * UPNS 시작 퍼미션을 체크후 시작한다
     * 디바이스ID등으로 서버에 정보가 전송된다
     * 기기의 푸시 수신을 위해서 반드시 호출되야 한다
     *
     * @param context
     */
    public void registerUserWithPermission(final Context context, final String userId, final String info) {
        // Both callbacks go on to register, so a denied notification permission does not change
        // what is registered.
        final PermissionCallback listener = new PermissionCallback() {
            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                registerServiceAndUser(context, userId, info);
            }

            @Override
            public void onPermissionGranted() {
                registerServiceAndUser(context, userId, info);
            }
        };

        // POST_NOTIFICATIONS is a runtime permission from API 33 (Android 13). Below that no
        // prompt is shown and registration starts at once.
        if (Build.VERSION.SDK_INT >= 33) {
            requestPostNotificationPermission(context, listener);
        } else {
            registerServiceAndUser(context, userId, info);
        }
    }

    /**
     * Config Clear
     *
     */
    public void clearConfig() {
        // Also resets configLoaded, so a later initConfig reparses the manifest.
        if (config != null) {
            // Only the config and configLoaded are reset. pushMode, the throttle timestamps and
            // values already written to storage are kept.
            config = null;
        }
        configLoaded = false;
    }

    public void requestAppAlive(Context context) {
        // The config is loaded first because the branch below reads it.
        if (config == null) {
            this.initConfig(context);
        }

        // With "ALL" both channels get an app-alive ping; otherwise "UPNS" or "UPNC" pings UPNS
        // and every other type pings GCM.
        if (config.getPropertyPushType().equals("ALL")) {
            //NOTE GCM
            this.requestAppAliveGcm(context);
            //NOTE UPNS
            this.requestAppAliveUpns(context);
        } else {
            if (PushUtils.isUpnsOrUpnc(config.getPushType())) {
                this.requestAppAliveUpns(context);
            } else {
                this.requestAppAliveGcm(context);
            }
        }
    }

    /**
     * 푸시 Service 실행
     *
     * @param context
     */
    public void startPushService(Context context) {
        if (config == null) {
            this.initConfig(context);
        }

        final String pushAgentServiceType = config.getPushType();
        // Starts the service only for a non-GCM push type, and only once UPNS_SERVER_URL is
        // stored; otherwise the call does nothing. For example, push type "UPNC" with no stored
        // URL sends no broadcast.
        if (!pushAgentServiceType.equals("GCM") && PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null) != null) {
            String eventName = context.getPackageName() + ".START_PUSHSERVICE";
            Intent UPNSIntent = new Intent(eventName);
            // The whole PushConfig is attached as an extra, so the service receives the settings
            // parsed from the manifest.
            UPNSIntent.putExtra("push_config_info", config);
            PushUtils.sendPushBroadcast(context, UPNSIntent);
        }
    }

    /**
     * 푸시 Service 종료
     *
     * @param context
     */
    public void stopPushService(Context context) {
        if (config == null) {
            this.initConfig(context);
        }

        Logger.info("stop upns service");
        try {
            // The stop broadcast is sent for every push type: UPNS and UPNC stop the service they
            // started, and UPNSJobService stops a leftover one under GCM or FCM. Exceptions during
            // stop are swallowed.
            String eventName = context.getPackageName() + ".STOP_PUSHSERVICE";
            Intent UPNSAppExitIntent = new Intent(eventName);

            PushUtils.sendPushBroadcast(context, UPNSAppExitIntent);
        } catch (Exception ex) {
            // 종료 중 오류는 무시
        }
    }

    /**
     * 사용자 등록해제
     *
     * @param context
     */
    public void unregisterUser(Context context, String userId, String info) {
        // Loads config when needed and, when guests are not allowed, rejects an empty or guest ID
        // before any unregister request is sent.
        if (!isUserIdValid(context, userId)) return;

        // With "ALL", Firebase is unregistered only under policy "user", matching
        // registerServiceAndUser, which registers Firebase as GUEST under other policies. The UPNS
        // side is always unregistered.
        if (config.getPropertyPushType().equals("ALL")) {
            if (config.getPolicy().equals("user")) {
                unregisterGcmUser(context, userId, info);
            }
            unregisterUpnsUser(context, userId, info);
        } else {
            if (PushUtils.isUpnsOrUpnc(config.getPushType())) {
                unregisterUpnsUser(context, userId, info);
            } else {
                unregisterGcmUser(context, userId, info);
            }
        }
    }

    /**
     * 서비스 해제
     * 기기에 등록된 푸시서비스를 해제함
     * 기기의 푸시 수신을 받지 않음
     *
     * @param context
     */
    public void unregisterService(Context context) {
        if (config == null) {
            this.initConfig(context);
        }

        // Routes by push type like unregisterUser. With "ALL", the Firebase removal runs on a
        // background thread while the UPNS broadcast goes out at once, so either may finish first.
        if (config.getPropertyPushType().equals("ALL")) {
            unregisterGcmService(context);
            unregisterUpnsService(context);
        } else {
            if (PushUtils.isUpnsOrUpnc(config.getPushType())) {
                unregisterUpnsService(context);
            } else {
                unregisterGcmService(context);
            }

        }
    }

    public PushConfig getConfig(Context context) {
        // The first call parses the manifest. Later calls return the cached object until
        // clearConfig.
        if (config == null) {
            this.initConfig(context);
        }
        return config;
    }

    public String getCuid(Context context) {
        return PushUtils.getConfigString("CUID", context);
    }

    public String getPsid(Context context) {
        // Only "GCM" reads GCM_PSID; every other type reads UPNS_PSID. Config must already be
        // loaded, because this method reads it without calling initConfig.
        String pushType = config.getPushType();
        return pushType.equals("GCM") ? PushUtils.getConfigString("GCM_PSID", context) : PushUtils.getConfigString("UPNS_PSID", context);
    }

    public void checkRegisterService(Context context) {
        if (config == null) {
            this.initConfig(context);
        }

        // With "ALL", both channels are asked for their registration state, UPNS first.
        if (config.getPropertyPushType().equals("ALL")) {
            this.getUpnsRegisterService(context);
            this.getGcmRegisterService(context);
        } else {
            final String pushSvcType = config.getPushType();
            // Any push type other than "GCM" goes to the UPNS check.
            if (pushSvcType.equals("GCM")) {
                this.getGcmRegisterService(context);
            } else {
                this.getUpnsRegisterService(context);
            }
        }
    }

    /**
     * 뱃지 넘버 표시전송
     *
     * @param context
     */
    public void initBadgeNo(final Context context, final String badgeNo) {
        if (config == null) {
            this.initConfig(context);
        }

        if (config.getPropertyPushType().equals("ALL")) {
            this.initBadgeNoUpns(context, badgeNo);

            // The Firebase badge broadcast is posted 50 ms after the UPNS one. new Handler() binds
            // to the calling thread's Looper, so this must run on a thread that has one, such as
            // the main thread.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PushHandler.this.initBadgeNoGcm(context, badgeNo);
                }
            }, 50);
        } else {
            if (PushUtils.isUpnsOrUpnc(config.getPushType())) {
                this.initBadgeNoUpns(context, badgeNo);
            } else {
                this.initBadgeNoGcm(context, badgeNo);
            }
        }

    }

    @SuppressLint("DefaultLocale")
    public void loadPushConfig(Context context, JSONObject push_config) {

        // Default asset path. A non-empty stored KEY_MANIFEST_FILE value replaces it below.
        String manifestFile = "res/Manifest.xml";
        // The banner prints once per process, and clearConfig does not reset logBannerShown.
        if (!logBannerShown) {
            Log.i(logTag, "============================ Push Library Info ============================");
            Log.i(logTag, "Push Library Release Version : 5.1.2.2");
            Log.i(logTag, "Push Library Release Date : 2023.04.12");
            Log.i(logTag, "Push Library Release TYPE : FCM");
            Log.i(logTag, "===========================================================================");

            logBannerShown = true;
        }

        //Allow Manual Url
        if (push_config != null) {

            try {
                // Missing keys become empty strings and are still stored, so an object without
                // these keys clears any custom URL saved by an earlier call.
                String customReceiverServerUrl = push_config.has("CUSTOM_RECEIVER_SERVER_URL") ?
                        push_config.getString("CUSTOM_RECEIVER_SERVER_URL") : "";

                String customUPNSServerUrl = push_config.has("CUSTOM_UPNS_SERVER_URL") ?
                        push_config.getString("CUSTOM_UPNS_SERVER_URL") : "";

                PushUtils.setEncryptedString("CUSTOM_RECEIVER_SERVER_URL", customReceiverServerUrl, context);
                PushUtils.setEncryptedString("CUSTOM_UPNS_SERVER_URL", customUPNSServerUrl, context);

                // When a config already exists, the custom receiver URL takes effect at once with
                // a trailing slash added, e.g. "host/api" becomes "host/api/". When it does not
                // exist yet, the manifest parse below reads the stored value instead.
                if (config != null && !TextUtils.isEmpty(customReceiverServerUrl)) {
                    if (!customReceiverServerUrl.endsWith("/")) {
                        customReceiverServerUrl += "/";
                    }

                    config.setReceiverServerUrl(customReceiverServerUrl);
                    PushUtils.setEncryptedString("RECEIVER_SERVER_URL", customReceiverServerUrl, context);
                }

                Log.i("Push", "CUSTOM URL SETTIING[" + customReceiverServerUrl + "]");
            } catch (JSONException e) {
                Logger.error("PushHandler", "[initPushConfigInfo] Check user settings.");
            }
        }
        // Everything below parses the manifest and runs only once until clearConfig is called.
        if (configLoaded) {
            return;
        }

        // Event suffixes whose receiver classes are looked up by BroadcastReceiverScanner. The
        // scan runs only for a suffix that has no cached list in PushUtils, and its result is
        // cached.
        final String[] inApEventNames = {
                ".UPNS_MESSAGE_ARRIVED",
                ".GCM_MESSAGE_ARRIVED",
                ".ACTION_COMPLETED",
                ".ACTION_GCM",
                ".ACTION_UPNS",
        };

        BroadcastReceiverScanner parser = new BroadcastReceiverScanner(context);
        for (String eventName : inApEventNames) {
            ArrayList<String> paths = PushUtils.getLocalPaths(eventName);
            if (paths == null) {
                paths = (ArrayList<String>) parser.findReceiverClasses(new String[]{eventName});
                PushUtils.setLocalPaths(eventName, paths);
            }
        }

        AssetManager assetManager = context.getAssets();
        InputStream appXML = null;
        try {
            // A non-empty stored KEY_MANIFEST_FILE chooses which asset file is parsed.
            String manifest = PushUtils.getUserString("KEY_MANIFEST_FILE", context, "res/Manifest.xml");
            if (!TextUtils.isEmpty(manifest)) {
                manifestFile = manifest;
            }

            appXML = assetManager.open(manifestFile);

            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(new InputSource(appXML));
            document.getDocumentElement().normalize();
            // The new config starts with UPNS as both push type and property type, and a receiver
            // element overwrites these below. config is assigned before parsing is done, so if a
            // later step throws, the outer catch leaves this partly filled object as the config.
            config = new PushConfig();
            config.setPushType("UPNS");    // 기본 pushType UPNS로 설정
            config.setPropertyPushType("UPNS");    // propertyPushType UPNS로 설정
            // cfg and config name the same object, so a setting made through either one lands in
            // the shared config.
            PushConfig cfg = config;

            NodeList pushSettingNode = null;
            try {
                // A security-indexes element turns security on with its text. If the element is
                // missing or empty, the lookup throws, security is switched off and a fixed
                // default string is set.
                pushSettingNode = document.getElementsByTagName("security-indexes");
                Node seq = pushSettingNode.item(0);
                NodeList nameList = seq.getChildNodes();
                String securityArrays = nameList.item(0).getNodeValue();
                config.setSecurityIndexes(securityArrays);
                cfg.setSecurity(true);
            } catch (Exception ex) {
                Logger.debug("init", "security-indexes defalut setting.");
                config.setSecurityIndexes("SECURITY_INDEXES_PLACEHOLDER");
                cfg.setSecurity(false);
                PushUtils.setEncryptedBoolean("KEY_IS_SECURITY", false, context);
            }

            String packageName = "";
            boolean useF = false;
            try {
                // A project-id element supplies the app ID and sets useF. useF later forces the
                // Firebase push type and skips the storage migration step. Without project-id, the
                // app's package name is used.
                pushSettingNode = document.getElementsByTagName("project-id");
                if (pushSettingNode != null && pushSettingNode.item(0) != null) {
                    Node seq = pushSettingNode.item(0);
                    NodeList nameList = seq.getChildNodes();
                    String projectCode = nameList.item(0).getNodeValue();
                    packageName = projectCode;
                    Logger.info("project code :: " + projectCode);
                    useF = true;
                } else {
                    packageName = AppInfo.getPackageName(context);
                }
            } catch (Exception ex) {
                packageName = AppInfo.getPackageName(context);
            }

            // app-id is consulted only when the ID is still empty after the step above.
            if (TextUtils.isEmpty(packageName)) {
                try {
                    // app id
                    pushSettingNode = document.getElementsByTagName("app-id");
                    if (pushSettingNode != null && pushSettingNode.item(0) != null) {
                        Node seq = pushSettingNode.item(0);
                        NodeList nameList = seq.getChildNodes();
                        String projectCode = nameList.item(0).getNodeValue();
                        packageName = projectCode;
                        Logger.info("project code :: " + projectCode);
                        useF = true;
                    } else {
                        packageName = AppInfo.getPackageName(context);
                    }
                } catch (Exception ex) {
                    packageName = AppInfo.getPackageName(context);
                }
            }

            //NOTE 로그정책
            pushSettingNode = document.getElementsByTagName("log");
            // A document-level log element sets debug logging, and a receiver-level log element
            // read later overrides it. Only "y", in any case, enables it.
            if (pushSettingNode != null && pushSettingNode.item(0) != null) {
                Node seq = pushSettingNode.item(0);
                NodeList nameList = seq.getChildNodes();
                String debuggable = nameList.item(0).getNodeValue();

                boolean isDebuggable = debuggable.equalsIgnoreCase("y") ? true : false;
                Logger.setDebuggable(isDebuggable);

                if (isDebuggable) {
                    Logger.setLogFlag("Y", context);
                    Logger.debugEnabled = Logger.debugEnabled;
                } else {
                    Logger.setLogFlag("N", context);
                }
            }

            pushSettingNode = document.getElementsByTagName("option");
            // With no option element, storage encryption defaults to on. With several, each one
            // overwrites the settings of the one before.
            if (pushSettingNode == null || pushSettingNode.getLength() == 0) {
                PushUtils.setUserBoolean("KEY_IS_ENCRYPTION", true, context);
            }

            for (int i = 0; i < pushSettingNode.getLength(); i++) {
                Element option = (Element)pushSettingNode.item(i);

                // storage 암호화 설정
                try {
                    // Only a non-empty value other than "y" turns storage encryption off. "N"
                    // gives false, "Y" gives true, and a missing tag or empty text gives true.
                    String storageEncryption = option.getElementsByTagName("storage-encrypt").item(0).getChildNodes().item(0).getNodeValue();
                    if (!TextUtils.isEmpty(storageEncryption) && !storageEncryption.equalsIgnoreCase("y")) {
                        PushUtils.setUserBoolean("KEY_IS_ENCRYPTION", false, context);
                    }
                    else {
                        PushUtils.setUserBoolean("KEY_IS_ENCRYPTION", true, context);
                    }
                } catch (Exception e) {
                    PushUtils.setUserBoolean("KEY_IS_ENCRYPTION", true, context);
                }

                //openssl hostname
                try {
                    // The hostname is stored as given, or as an empty string when the tag is
                    // missing or empty.
                    String hostname = option.getElementsByTagName("openssl-hostname").item(0).getChildNodes().item(0).getNodeValue();
                    if (TextUtils.isEmpty(hostname)) {
                        PushUtils.setEncryptedString("KEY_OPENSSL_HOSTNAME", "", context);
                    } else {
                        PushUtils.setEncryptedString("KEY_OPENSSL_HOSTNAME", hostname, context);

                    }
                } catch (Exception e) {
                    PushUtils.setEncryptedString("KEY_OPENSSL_HOSTNAME", "", context);
                }

                //refresh token
                try {
                    // refresh-token and broadcast-fcm accept "y" after trimming and lowercasing,
                    // so " Y " gives true. Anything else, or a missing tag, gives false. The
                    // refresh flag makes RegisterUserTask delete the stored token before fetching
                    // a new one.
                    String isRefreshToken = option.getElementsByTagName("refresh-token").item(0).getChildNodes().item(0).getNodeValue();
                    if (TextUtils.isEmpty(isRefreshToken)) {
                        PushUtils.setRefreshTokenRegistered(context, false);

                    } else {
                        if (isRefreshToken.trim().toLowerCase().equals("y")) {
                            PushUtils.setRefreshTokenRegistered(context, true);
                        } else {
                            PushUtils.setRefreshTokenRegistered(context, false);
                        }
                    }
                } catch (Exception e) {
                    PushUtils.setRefreshTokenRegistered(context, false);
                }

                //BroadCat FCM
                try {
                    String broadFcm = option.getElementsByTagName("broadcast-fcm").item(0).getChildNodes().item(0).getNodeValue();
                    if (TextUtils.isEmpty(broadFcm)) {
                        PushUtils.setBroadcastFcm(context, false);

                    } else {
                        if (broadFcm.trim().toLowerCase().equals("y")) {
                            PushUtils.setBroadcastFcm(context, true);
                        } else {
                            PushUtils.setBroadcastFcm(context, false);
                        }
                    }
                } catch (Exception e) {
                    PushUtils.setBroadcastFcm(context, false);
                }
            }

            // 저장소 암호화를 쓰지 않으면 기존 설정을 이전한다
            if (!useF) {
                // Applies only when there is no project-id. With storage encryption off, the
                // legacy preferences are migrated. With it on, the migration flag is cleared, so a
                // later switch to off migrates again.
                if (!PushUtils.getUserBoolean("KEY_IS_ENCRYPTION", context, true)) {
                    migrateSharedPreferences(context);
                } else {
                    PushUtils.setUserBoolean("KEY_IS_MIGRATION", false, context);
                }
            }

            // Each receiver element sets the core settings, and with several, the last one wins.
            // With none, the push type stays UPNS.
            NodeList nlist = document.getElementsByTagName("receiver");
            for (int i = 0; i < nlist.getLength(); i++) {
                Element root = (Element)nlist.item(i);
                //파일로그정책
                try {
                    // file-log "y" turns on Logger file logging and any other value turns it off.
                    // A missing tag only records false in config and does not call Logger.
                    pushSettingNode = root.getElementsByTagName("file-log");
                    Node seq = pushSettingNode.item(0);
                    NodeList nameList = seq.getChildNodes();
                    String filelog = nameList.item(0).getNodeValue();

                    cfg.setFileLog(filelog.toLowerCase().equals("y"));
                    Logger.debug("init", "file log :" + cfg.isFileLog());
                    if (cfg.isFileLog()) {
                        Logger.enableFileLog(context, "Y", true);
                    } else {
                        Logger.disableFileLog();
                    }
                } catch (Exception e) {
                    Logger.debug("init", "allow-guest defalut setting : true");
                    cfg.setFileLog(false);
                }

                //비회원 정책
                try {
                    // allow-guest defaults to true when the tag is missing. Any value other than
                    // "y", such as "n", stops guest IDs in isUserIdValid.
                    pushSettingNode = root.getElementsByTagName("allow-guest");
                    Node seq = pushSettingNode.item(0);
                    NodeList nameList = seq.getChildNodes();
                    String allowGuest = nameList.item(0).getNodeValue();

                    cfg.setAllowGuest(allowGuest.toLowerCase().equals("y"));
                    Logger.debug("init", "allow-guest :" + cfg.isAllowGuest());
                } catch (Exception e) {
                    Logger.debug("init", "allow-guest defalut setting : true");
                    cfg.setAllowGuest(true);
                }

                //푸시타입 설정
                String sendProjectId = PushUtils.getConfigString("EDIT_PUSH_TYPE", context);
                if (useF) {
                    sendProjectId = "GCM";
                }

                if (TextUtils.isEmpty(sendProjectId)) {
                    pushSettingNode = root.getElementsByTagName("android-push-type");
                    Node seq = pushSettingNode.item(0);
                    NodeList nameList = seq.getChildNodes();
                    sendProjectId = nameList.item(0).getNodeValue();

                    Logger.debug("android - push - type ", "pushtype [" + sendProjectId + "]");
                } else {
                    Logger.debug("android - push - type  EDIT_PUSH_TYPE", "pushtype [" + sendProjectId + "]");
                }

                // FCM is normalised to GCM. "ALL" stays as the property type but uses UPNS as the
                // push type. So "ALL" gives push UPNS and property ALL, "FCM" gives GCM and GCM,
                // and "UPNS" gives UPNS and UPNS.
                if (sendProjectId.equals("FCM")) {
                    sendProjectId = "GCM";
                }

                if (sendProjectId.equals("ALL"))
                    cfg.setPushType("UPNS");
                else
                    cfg.setPushType(sendProjectId);

                cfg.setPropertyPushType(sendProjectId);

                Logger.debug("android - push - type  ", "setpushtype [" + config.getPushType() + "]");
                Logger.debug("android - push - type  ", "propertyPushType [" + config.getPropertyPushType() + "]");

                //Data Encryption
                String dataEncryption = "n";
                try {
                    pushSettingNode = root.getElementsByTagName("data-encryption");

                    Node seq = pushSettingNode.item(0);
                    NodeList nameList = seq.getChildNodes();

                    dataEncryption = nameList.item(0).getNodeValue();
                } catch (Exception e) {
                    // 태그가 없으면 기본값 사용
                }

                // data-encryption "y" (trimmed, any case) changes the push type to UPNC whatever
                // it was, GCM included, and leaves the property type unchanged. A missing tag
                // keeps "n".
                if (!TextUtils.isEmpty(dataEncryption) && dataEncryption.toLowerCase().trim().equals("y")) {
                    cfg.setPushType("UPNC");
                    cfg.setDataEncryption(true);
                }
                //업데이트 (UPNC or UPNS 등록하기 위해사용)
                PushUtils.setEncryptedString("API_TYPE", cfg.getPushType(), context);

                Logger.debug("init", "data-encryption : " + dataEncryption);

                //PAGE설정
                try {
                    pushSettingNode = root.getElementsByTagName("page");
                    Node ipage = pushSettingNode.item(0);
                    NodeList nameList = ipage.getChildNodes();
                    String page = nameList.item(0).getNodeValue();

                    // A leading slash is dropped, so "/main.html" becomes "main.html". A missing
                    // tag gives an empty page.
                    if (page.startsWith("/"))
                        page = page.substring(1, page.length());

                    cfg.setPage(page);
                } catch (Exception e) {
                    Logger.warn("PushHandler", "page tag default setting.");
                    cfg.setPage("");
                }

                //PUSH SERVER URL
                String serverUrl;
                try {
                    pushSettingNode = root.getElementsByTagName("server");
                    Node seq = pushSettingNode.item(0);
                    NodeList nameList = seq.getChildNodes();
                    serverUrl = nameList.item(0).getNodeValue();
                } catch (Exception e) {
                    Logger.error("PushHandler", "Not exist upmc server tag.");
                    serverUrl = "";
                }

                // A stored custom receiver URL replaces the manifest value. A trailing slash is
                // added afterwards, so a missing server tag yields "/" rather than an empty URL.
                if (!PushUtils.getStringFromStorage("CUSTOM_RECEIVER_SERVER_URL", context, "").equals("")) {
                    //입력된 CUSTOM_RECEIVER_SERVER_URL 있으면 사용
                    serverUrl = PushUtils.getConfigString("CUSTOM_RECEIVER_SERVER_URL", context);
                }

                if (!serverUrl.endsWith("/")) {
                    serverUrl += "/";
                }

                // The URL is set on config and also stored as RECEIVER_SERVER_URL, so both hold
                // the same value.
                cfg.setReceiverServerUrl(serverUrl);
                PushUtils.setEncryptedString("RECEIVER_SERVER_URL", serverUrl, context);

                //LOG SERVER URL 설정
                String logServer;
                try {
                    pushSettingNode = root.getElementsByTagName("log-server");
                    Node seq = pushSettingNode.item(0);
                    NodeList nameList = seq.getChildNodes();
                    logServer = nameList.item(0).getNodeValue();
                } catch (Exception e) {
                    Logger.info("PushHandler", "Not exist log server tag.");
                    logServer = "";
                }

                // The log server follows the same override and slash rule. An empty result gets no
                // slash and is not set on config.
                if (!PushUtils.getStringFromStorage("CUSTOM_LOG_SERVER_URL", context, "").equals("")) {
                    logServer = PushUtils.getConfigString("CUSTOM_LOG_SERVER_URL", context);
                }

                if (!TextUtils.isEmpty(logServer)) {
                    if (!logServer.endsWith("/")) {
                        logServer += "/";
                    }

                    cfg.setLogServerUrl(logServer);
                    PushUtils.setEncryptedString("LOG_SERVER_URL", logServer, context);
                } else {
                    PushUtils.setEncryptedString("", logServer, context);
                }

                pushSettingNode = root.getElementsByTagName("timeout");
                // The timeout is kept as text in config and also parsed to an int for storage. A
                // non-numeric value throws into the outer catch.
                if (pushSettingNode != null && pushSettingNode.item(0) != null) {
                    Node ipage = pushSettingNode.item(0);
                    NodeList nameList = ipage.getChildNodes();
                    String timeout = nameList.item(0).getNodeValue();

                    cfg.setTimeout(timeout);
                    PushUtils.setEncryptedInt("KEY_RECEIVER_SERVER_TIMEOUT", Integer.parseInt(timeout), context);
                }

                // 로그정책
                pushSettingNode = root.getElementsByTagName("log");
                // The receiver-level log element overrides the document-level one read earlier.
                if (pushSettingNode.item(0) != null) {
                    String debuggable = pushSettingNode.item(0).getChildNodes().item(0).getNodeValue();

                    boolean isDebuggable = debuggable.equalsIgnoreCase("y") ? true : false;
                    Logger.setDebuggable(isDebuggable);

                    if (isDebuggable) {
                        Logger.setLogFlag("Y", context);
                        Logger.debugEnabled = Logger.debugEnabled;
                    } else {
                        Logger.setLogFlag("N", context);
                    }
                }

                //기기타입
                try {
                    // Missing tags fall back to fixed defaults: device type "mobile", version
                    // "4.0", an empty customer code and policy "user".
                    pushSettingNode = root.getElementsByTagName("device-type");
                    Node seq = pushSettingNode.item(0);
                    NodeList nameList = seq.getChildNodes();
                    String deviceType = nameList.item(0).getNodeValue();

                    cfg.setDeviceType(deviceType);
                } catch (Exception e) {
                    Logger.error("PushHandler", "device-type tag default setting.");
                    cfg.setDeviceType("mobile");
                }
                //버전
                try {
                    pushSettingNode = root.getElementsByTagName("version");
                    Node seq = pushSettingNode.item(0);
                    NodeList nameList = seq.getChildNodes();
                    String version = nameList.item(0).getNodeValue();

                    cfg.setVersion(version);
                } catch (Exception e) {
                    Logger.error("PushHandler", "version tag default setting.");
                    cfg.setVersion("4.0");
                }
                //고객 코드
                try {
                    pushSettingNode = root.getElementsByTagName("customer-code");
                    Node seq = pushSettingNode.item(0);
                    NodeList nameList = seq.getChildNodes();
                    String customerCode = nameList.item(0).getNodeValue();

                    cfg.setCustomerCode(customerCode);
                } catch (Exception e) {
                    Logger.info("PushHandler", "customer-code tag default setting.");
                    cfg.setCustomerCode("");
                }
                //CUID 정책
                try {
                    // Under policy "user", Firebase registration and unregistration carry the real
                    // user. Other policies make some Firebase calls use GUEST.
                    pushSettingNode = root.getElementsByTagName("policy");
                    Node seq = pushSettingNode.item(0);
                    NodeList nameList = seq.getChildNodes();
                    String policy = nameList.item(0).getNodeValue();

                    cfg.setPolicy(policy);
                } catch (Exception e) {
                    Logger.error("PushHandler", "policy tag default setting.");
                    cfg.setPolicy("user");
                }

                // 토큰발급 실패 시 안내팝업 노출
                try {
                    // Only "y", in any case, stores true. Anything else, or a missing tag, stores
                    // false.
                    pushSettingNode = root.getElementsByTagName("show-fail-acquire-token");
                    Node seq = pushSettingNode.item(0);
                    NodeList nameList = seq.getChildNodes();
                    String information = nameList.item(0).getNodeValue();

                    information = information.toLowerCase();
                    boolean isShowTokenAcquireInfo = information.equals("y");
                    PushUtils.setEncryptedBoolean("KEY_IS_TOKEN_ACQUIRE_INFO", isShowTokenAcquireInfo, context);
                    Logger.info("PushHandler", "show token info : " + isShowTokenAcquireInfo);
                } catch (Exception e) {
                    PushUtils.setEncryptedBoolean("KEY_IS_TOKEN_ACQUIRE_INFO", false, context);
                }

                // GCM Sender ID
                if (cfg.getPushType().equals("GCM") || cfg.getPushType().equals("FCM") || cfg.getPropertyPushType().equals("ALL")) {
                    // Read only for GCM or FCM push types or property type ALL. gcm-sender-id is
                    // used when present and non-empty, otherwise fcm-sender-id. If the first
                    // lookup throws, fcm-sender-id is tried once more. The value is set on config
                    // and in PushTimeouts.senderId.
                    try {
                        pushSettingNode = root.getElementsByTagName("gcm-sender-id");

                        if (pushSettingNode == null || pushSettingNode.getLength() <= 0) {
                            pushSettingNode = root.getElementsByTagName("fcm-sender-id");
                        }
                        if (TextUtils.isEmpty(pushSettingNode.item(0).getChildNodes().item(0).getNodeValue())) {
                            pushSettingNode = root.getElementsByTagName("fcm-sender-id");
                        }
                        String senderId = pushSettingNode.item(0).getChildNodes().item(0).getNodeValue();
                        cfg.setSenderId(senderId);
                        PushTimeouts.senderId = senderId;
                    } catch (Exception e) {
                        try {
                            pushSettingNode = root.getElementsByTagName("fcm-sender-id");
                            Node seq = pushSettingNode.item(0);
                            NodeList nameList = seq.getChildNodes();
                            String senderId = nameList.item(0).getNodeValue();
                            cfg.setSenderId(senderId);
                            PushTimeouts.senderId = senderId;
                        } catch (Exception ex) {
                            Logger.debug("Not declared SENDER ID");
                        }
                    }
                }

                // 전화번호 사용 설정
                try {
                    // use-phone_number "y" enables PushUtils.setUseDummy. Anything else, or a
                    // missing tag, disables it.
                    pushSettingNode = root.getElementsByTagName("use-phone_number");
                    NodeList nameList = pushSettingNode.item(0).getChildNodes();
                    String usePnumber = nameList.item(0).getNodeValue();
                    boolean use = usePnumber.toLowerCase().equals("y") ? true : false;
                    PushUtils.setUseDummy(context, use);
                } catch (Exception e) {
                    Logger.error("PushHandler", "use-p_number tag default setting. = false");
                    PushUtils.setUseDummy(context, false);
                }

                /** Receive Permission **/
                try {
                    // use-permission accepts "Y" in any case. A missing tag means false.
                    pushSettingNode = root.getElementsByTagName("use-permission");
                    Node seq = pushSettingNode.item(0);
                    NodeList nameList = seq.getChildNodes();
                    String usePermission = nameList.item(0).getNodeValue();
                    config.setUseReceivePermission("Y".equalsIgnoreCase(usePermission));

                    Logger.debug("PushHandler", "useReceivePermission: " + usePermission);
                } catch (Exception e) {
                    Logger.debug("PushHandler", "use-permission tag default setting. useReceivePermission: N");
                    config.setUseReceivePermission(false);
                }

            }

            // UMPC 설정
            NodeList umpcList = document.getElementsByTagName("umpc");
            // For each umpc element, the server URL gets a trailing slash and is stored as
            // UMPC_SERVER_URL. The timeout is parsed after trimming and falls back to 30000 when
            // the tag is missing or not a number.
            for (int i = 0; i < umpcList.getLength(); i++) {
                Element umpc = (Element) umpcList.item(i);
                try {
                    String umpcUrl;
                    try {
                        umpcUrl = umpc.getElementsByTagName("server").item(0).getChildNodes().item(0).getNodeValue();
                    } catch (Exception e) {
                        Logger.error("PushHandler", "Not exist umpc server tag.");
                        umpcUrl = "";
                    }

                    if (!TextUtils.isEmpty(PushUtils.getStringFromStorage("CUSTOM_UMPC_SERVER_URL", context, ""))) {
                        umpcUrl = PushUtils.getConfigString("CUSTOM_RECEIVER_SERVER_URL", context);
                    }

                    if (!umpcUrl.endsWith("/")) {
                        umpcUrl += "/";
                    }

                    if (!TextUtils.isEmpty(umpcUrl)) {
                        PushUtils.setEncryptedString("UMPC_SERVER_URL", umpcUrl, context);
                        Logger.info("PushHandler", "umpc url : " + umpcUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    PushUtils.setEncryptedInt("UMPC_UMPC_TIMEOUT",
                            Integer.parseInt(umpc.getElementsByTagName("timeout").item(0).getChildNodes().item(0).getNodeValue().trim()), context);
                } catch (Exception e) {
                    PushUtils.setEncryptedInt("UMPC_UMPC_TIMEOUT", 30000, context);
                }
            }

            // The resolved app ID, from project-id, app-id or the package name, is stored and set
            // on config.
            PushUtils.setEncryptedString("PACKAGE_NAME", packageName, context);
            cfg.setAppId(packageName);

            // UPNS 에이전트 설정
            if (!cfg.getPushType().equals("GCM")) {
                // UPNS agent settings are read only for non-GCM push types. As with receivers,
                // later upns elements overwrite earlier ones.
                NodeList upnsList = document.getElementsByTagName("upns");
                for (int i = 0; i < upnsList.getLength(); i++) {
                    Element upns = (Element) upnsList.item(i);
                    if (upns == null) {
                        continue;
                    }

                    // agent-service-type chooses between "inapp", where registerUpnsService starts
                    // the service itself, and "agent". Under "agent", the agent APK, package and
                    // class path are read, and getActionPrefix switches to the agent package.
                    pushSettingNode = upns.getElementsByTagName("agent-service-type");
                    if (pushSettingNode != null) {
                        cfg.setAgentServiceType(pushSettingNode.item(0).getChildNodes().item(0).getNodeValue());
                    }

                    if ("agent".equals(cfg.getAgentServiceType())) {
                        pushSettingNode = upns.getElementsByTagName("agent-apk-name");
                        if (pushSettingNode != null) {
                            cfg.setAgentApkName(pushSettingNode.item(0).getChildNodes().item(0).getNodeValue());
                        }
                        pushSettingNode = upns.getElementsByTagName("agent-package-name");
                        if (pushSettingNode != null) {
                            cfg.setAgentPackageName(pushSettingNode.item(0).getChildNodes().item(0).getNodeValue());
                        }
                        pushSettingNode = upns.getElementsByTagName("agent-classpath");
                        if (pushSettingNode != null) {
                            cfg.setAgentClasspath(pushSettingNode.item(0).getChildNodes().item(0).getNodeValue());
                        }
                    }

                    if (cfg.getPushType().equals("GCM")) {
                        continue;
                    }

                    // agent-server-url 태그 존재 여부만 확인
                    try {
                        upns.getElementsByTagName("agent-server-url").item(0).getChildNodes().item(0).getNodeValue();
                    } catch (Exception e) {
                        Logger.debug("PushHandler", "Not exist agent-server-url tag.");
                    }

                    if (!PushUtils.getStringFromStorage("CUSTOM_UPNS_SERVER_URL", context, "").equals("")) {
                        PushUtils.getConfigString("CUSTOM_UPNS_SERVER_URL", context);
                    }

                    // agent-restart-interval is given in seconds. A missing tag gives "60" and a
                    // 60000 ms keepalive, and "120" gives 120000 ms. A non-numeric value is still
                    // stored as RESTART_INTERVAL but leaves the keepalive unchanged. The MQTT
                    // keepalive wait is set to 10 in both cases.
                    pushSettingNode = upns.getElementsByTagName("agent-restart-interval");
                    if (pushSettingNode == null || pushSettingNode.item(0) == null) {
                        PushUtils.setEncryptedString("RESTART_INTERVAL", "60", context);
                        Logger.info("restart interval (default setting) :60");
                        PushUtils.setKeepaliveInterval(60000L, context);
                        PushUtils.setMqttKeepaliveWaitSecs(10L, context);
                    } else {
                        String restartInterval = pushSettingNode.item(0).getChildNodes().item(0).getNodeValue();
                        cfg.setRestartInterval(restartInterval);
                        try {
                            long interval = Long.parseLong(restartInterval);
                            Logger.debug("restart interval : " + interval);
                            PushUtils.setKeepaliveInterval(interval * 1000L, context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        PushUtils.setEncryptedString("RESTART_INTERVAL", restartInterval, context);
                        PushUtils.setMqttKeepaliveWaitSecs(10L, context);
                    }

                    // The receive-confirm type is set and stored only when the tag is present.
                    pushSettingNode = upns.getElementsByTagName("agent-receive-confirm");
                    if (pushSettingNode != null && pushSettingNode.item(0) != null) {
                        String receiveConfirm = pushSettingNode.item(0).getChildNodes().item(0).getNodeValue();
                        cfg.setReceiveConfirmType(receiveConfirm);
                        PushUtils.setEncryptedString("KEY_RECEIVE_CONFIRM_TYPE", receiveConfirm, context);
                    }

                    // 재접속 간격 (하나 또는 세 개의 초 단위 값)
                    try {
                        // Takes one value or at least three comma-separated values, in seconds.
                        // "5" sets all three to 5000 ms, and "5,10,30" sets 5000, 10000 and 30000
                        // ms. Values after the third are ignored. Exactly two values, or a missing
                        // tag, leave the current PushTimeouts values.
                        String reconnect = upns.getElementsByTagName("reconnect-interval").item(0).getChildNodes().item(0).getNodeValue();
                        String[] intervals = reconnect.split(",");
                        if (intervals != null && intervals.length == 1) {
                            long interval = Integer.parseInt(intervals[0].trim()) * 1000;
                            PushTimeouts.reconnectInterval1 = interval;
                            PushTimeouts.reconnectInterval2 = interval;
                            PushTimeouts.reconnectInterval3 = interval;
                        } else if (intervals != null && intervals.length > 2) {
                            int interval1 = Integer.parseInt(intervals[0].trim());
                            int interval2 = Integer.parseInt(intervals[1].trim());
                            int interval3 = Integer.parseInt(intervals[2].trim());
                            PushTimeouts.reconnectInterval1 = interval1 * 1000;
                            PushTimeouts.reconnectInterval2 = interval2 * 1000;
                            PushTimeouts.reconnectInterval3 = interval3 * 1000;
                        }
                        Logger.debug("PushHandler", "reconnect-interval:  reconnect-interval1: "
                                + PushTimeouts.reconnectInterval1 + " reconnect-interval2: "
                                + PushTimeouts.reconnectInterval2 + " reconnect-interval3: "
                                + PushTimeouts.reconnectInterval3);
                    } catch (Exception e) {
                        Logger.debug("PushHandler", "reconnect-interval tag default setting:  reconnect-interval1: "
                                + PushTimeouts.reconnectInterval1 + " reconnect-interval2: "
                                + PushTimeouts.reconnectInterval2 + " reconnect-interval3: "
                                + PushTimeouts.reconnectInterval3);
                    }

                    // 재할당 간격 (하나 또는 세 개의 초 단위 값)
                    try {
                        // Follows the same one-or-three rule as reconnect-interval, e.g. "20" sets
                        // all three reallocate intervals to 20000 ms.
                        String reallocate = upns.getElementsByTagName("reallocate-interval").item(0).getChildNodes().item(0).getNodeValue();
                        String[] intervals = reallocate.split(",");
                        if (intervals != null && intervals.length == 1) {
                            int interval = Integer.parseInt(intervals[0].trim()) * 1000;
                            PushTimeouts.reallocateInterval1 = interval;
                            PushTimeouts.reallocateInterval2 = interval;
                            PushTimeouts.reallocateInterval3 = interval;
                        } else if (intervals != null && intervals.length > 2) {
                            int interval1 = Integer.parseInt(intervals[0].trim());
                            int interval2 = Integer.parseInt(intervals[1].trim());
                            int interval3 = Integer.parseInt(intervals[2].trim());
                            PushTimeouts.reallocateInterval1 = interval1 * 1000;
                            PushTimeouts.reallocateInterval2 = interval2 * 1000;
                            PushTimeouts.reallocateInterval3 = interval3 * 1000;
                        }
                        Logger.debug("PushHandler", "reallocate-interval:  reallocate-interval1: "
                                + PushTimeouts.reallocateInterval1 + " reallocate-interval2: "
                                + PushTimeouts.reallocateInterval2 + " reallocate-interval3: "
                                + PushTimeouts.reallocateInterval3);
                    } catch (Exception e) {
                        Logger.debug("PushHandler", "reallocate-interval tag default setting:  reallocate-interval1: "
                                + PushTimeouts.reallocateInterval1 + " reallocate-interval2: "
                                + PushTimeouts.reallocateInterval2 + " reallocate-interval3: "
                                + PushTimeouts.reallocateInterval3);
                    }

                    try {
                        // Kept as text. A missing tag leaves the current PushTimeouts value.
                        PushTimeouts.retryRegistCount = upns.getElementsByTagName("retry-regist-count").item(0).getChildNodes().item(0).getNodeValue();
                    } catch (Exception e) {
                        Logger.debug("PushHandler", "retry-regist-count tag default setting. retry-regist-count: "
                                + PushTimeouts.retryRegistCount);
                    }

                    try {
                        // The MQTT timeout has a minimum of 4, so "2" stores 4. Empty text or a
                        // missing tag stores 10.
                        String mqttTimeout = upns.getElementsByTagName("mqtt-timeout").item(0).getChildNodes().item(0).getNodeValue();
                        if (TextUtils.isEmpty(mqttTimeout)) {
                            mqttTimeout = String.valueOf(10);
                        }
                        int timeout = Integer.parseInt(mqttTimeout);
                        if (timeout <= 4) {
                            timeout = 4;
                        }
                        PushUtils.setEncryptedInt("KEY_MQTT_TIMEOUT", timeout, context);
                        Logger.debug("PushHandler", "mqtt-timeout: " + mqttTimeout);
                    } catch (Exception e) {
                        Logger.debug("PushHandler", "mqtt-timeout tag default setting. mqtt-timeout: 10");
                        PushUtils.setEncryptedInt("KEY_MQTT_TIMEOUT", 10, context);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The asset stream is closed whether or not parsing succeeded.
            if (appXML != null) {
                try {
                    appXML.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Set whether or not parsing succeeded, so the manifest is not parsed again until
        // clearConfig.
        configLoaded = true;
    }

    /**
     * 메시지 타입에 따라 푸시 수신 확인을 전송한다
     *
     * @param context
     */
    public void sendReceiveConfirm(Context context, PushMessage pushMessage) {
        Intent GcmIntent;
        // Only PNSID "GCM" uses the Firebase action. UPNS, UPNC and any other value go to the UPNS
        // action, with the message attached as receive_msg_info.
        if (pushMessage.getPnsId().equals("GCM")) {
            String eventname = context.getPackageName();
            GcmIntent = new Intent(eventname + ".ACTION_GCM");
            GcmIntent.putExtra("BUNDLE", ".GCM_RECEIVE_CONFIRM");
        } else {
            String eventname = context.getPackageName();
            GcmIntent = new Intent(eventname + ".ACTION_UPNS");
            GcmIntent.putExtra("BUNDLE", ".UPNS_RECEIVE_CONFIRM");
        }

        GcmIntent.putExtra("receive_msg_info", pushMessage);
        PushUtils.sendPushBroadcast(context, GcmIntent);
    }

    /**
     * 등록된 푸시 서비스에 사용자를 등록한다
     * 기기의 푸시 수신을 위해서 반드시 호출되야 한다
     *
     * @param context
     * @param userId
     * @param info
     */
    public void registerGcmUser(final Context context, final String userId, final String info) {

        if (config == null) {
            this.initConfig(context);
        }

        // RegisterUserCallback reads PushHandler.config, which is why the config is loaded first.
        // Token fetching and the broadcast happen in RegisterUserTask on the thread pool, so this
        // returns before the user is registered.
        new RegisterUserTask(this, context, userId, info).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Permission 체크과 함께 푸시서비스 시작한다
     *
     * @param context
     */
    public void requestPushServiceWithPermission(final Context context) {
        // As in registerUserWithPermission, both outcomes continue, here with device-only
        // registration through registerPushService.
        final PermissionCallback listener = new PermissionCallback() {
            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                registerPushService(context);
            }

            @Override
            public void onPermissionGranted() {
                registerPushService(context);
            }
        };

        if (Build.VERSION.SDK_INT >= 33) {
            requestPostNotificationPermission(context, listener);
        } else {
            registerPushService(context);
        }
    }

    /**
     * Does nothing more once configLoaded is true, until clearConfig resets it.
     */
    public void initConfig(Context context) {
        // Passes null, so the custom URL block is skipped and any stored custom URLs stay as they
        // are.
        loadPushConfig(context, null);
    }
}
