/*
 * Static helpers for a push client: they keep settings in SharedPreferences (string values
 * optionally encrypted with PrefCrypto), route push intents to local receivers or system
 * broadcasts, record delivered sequence numbers to spot duplicates, derive a device id and
 * re-register a refreshed FCM token. Every settings read and write first checks the
 * "KEY_IS_ENCRYPTION" flag in the ".USER_PUSH_CONFIG" file, which defaults to true. When it is
 * false, the plain user file is used. When it is true, ".PUSH_CONFIG_40" is used, and reads fall
 * back to the older ".PUSH_CONFIG" file. Routing state lives in process-wide static maps that
 * sendPushBroadcast, sendToReceivers and sendLocalBroadcast fill lazily, registering each receiver
 * once. Token refresh runs requestFcmToken, then fetchFcmToken, then a GCM_PSID write, then
 * GcmPushService, and ends in an ".ACTION_COMPLETED" broadcast through sendPushBroadcast.
 */
package push.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import app.logging.Logger;
import common.PushConfig;
import common.PushRegistInfo;

import callback.TokenCallback;

import app.push.ErrorLogUploader;
import app.push.GcmPushService;

import push.PushHandler;
import push.PushManager;

import network.NetworkChecker;

import m.client.push.library.receiver.GcmActionReceiver;

import fcm.FirebaseInit;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import m.client.push.library.receiver.ServiceHandleReceiver;
import m.client.push.library.receiver.UpnsActionReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PushUtils {
    static String upnsPrefix = ".UPNS_";
    static String gcmPrefix = ".GCM_";
    /**
     * Maps an action suffix such as ".ACTION_COMPLETED" or ".ACTION_UPNS" to receiver class names
     * set through setLocalPaths. sendToReceivers and sendLocalBroadcast create instances of these
     * classes by reflection, so each name must be a BroadcastReceiver with a no-argument
     * constructor.
     */
    static HashMap<String, ArrayList<String>> localPaths = new HashMap<String, ArrayList<String>>();
    /**
     * Receivers that sendLocalBroadcast has already registered, keyed by action. Once a list is
     * non-empty for an action, later calls reuse it and no longer look at localPaths for that
     * action.
     */
    static HashMap<String, List<BroadcastReceiver>> actionReceivers = new HashMap<String, List<BroadcastReceiver>>();
    /**
     * In-memory store that only saveStringToStorage writes and only getDecryptedString reads;
     * nothing here persists it. When security is on, both its keys and its values are held in
     * encrypted form.
     */
    public static HashMap<String, String> storageCache = new HashMap<>();
    /**
     * One registered receiver per routing type ("upns-action-receiver-path",
     * "fcm-action-receiver-path", "service-handler-path"). sendToReceivers registers a new
     * receiver only when its type is absent from this map.
     */
    private static HashMap<String, BroadcastReceiver> localReceivers = new HashMap<String,BroadcastReceiver>();
    /**
     * Routing type to receiver class name. registerReceiverPaths fills in defaults only for keys
     * that are still missing, so a name placed here earlier through getReceiverPaths takes
     * precedence.
     */
    private static HashMap<String, String> receiverPaths = new HashMap<String, String>();
    public static String token;

    /**
     * Returned as the device id when the config's device type is "stb"; it stays null until some
     * code assigns it.
     */
    public static String stbDeviceId;
    /**
     * When true, token failures and exceptions in requestFcmToken are also reported through
     * ErrorLogUploader.
     */
    public static boolean debug = false;


    /**
     * Returns the live map rather than a copy, so callers that add entries change how
     * sendPushBroadcast routes intents.
     */
    public static HashMap<String, String> getReceiverPaths() {
        return receiverPaths;
    }

    /**
     * Writes only to storageCache and not to SharedPreferences; use setEncryptedString to persist
     * a value. With security enabled, the key and value are encrypted first so they match what
     * getDecryptedString looks up.
     */
    public static void saveStringToStorage(Context context, String key, String value) {
        if (context == null) {
            return;
        }

        if (isSecurityEnabled(context)) {
            PrefCrypto prefCrypto = PrefCrypto.getInstance(context);
            try {
                key = prefCrypto.encrypt(key);
                value = prefCrypto.encrypt(value);

            } catch (Exception e) {
                Logger.log("setStringToStorage", "setStringToStorage packge: " + " - key: " + key + " - value: " + value);
            }
        }

        // storageCache is public and non-final, so it is recreated here if other code has set it
        // to null.
        if (storageCache == null) {
            storageCache = new HashMap<>();
        }
        storageCache.put(key, value);
    }

    /**
     * Called from the catch block in requestFcmToken.
     */
    public static void showTokenAcquireFailure(final Context context) {
        if (context == null) {
            return;
        }
        // When this flag is true, the toast is posted to the main looper, because the caller may
        // be a worker thread without one.
        boolean isTokenAcquireInfo = getBooleanSetting("KEY_IS_TOKEN_ACQUIRE_INFO", context, false);
        if (isTokenAcquireInfo) {
            try {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Failed to acquire fcm token", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                Logger.stackTrace(e);
            }

        }
    }

    public static String getStbDeviceId() {
        // Logs and returns the static field unchanged; the result is null until it has been set.
        Logger.log("mStbDeviceId", "getStbDeviceId: " + stbDeviceId);
        return stbDeviceId;
    }

    /**
     * The key "KEY_DUMY" is special: it reads as "" unless isUseDummy is true (the USE_DUMY
     * setting, default true). Any other key reads through getStringFromStorage with a default of
     * "", and any exception also yields "".
     */
    public static String getConfigString(String key, Context context) {
        try {
            if (!TextUtils.isEmpty(key) && key.equals("KEY_DUMY") && !PushUtils.isUseDummy(context)) {
                return "";
            }
            return getStringFromStorage(key, context, "");

        } catch (Exception e) {
            Logger.stackTrace(e);
        }
        return "";
    }

    /**
     * Lookup order is the user file when KEY_IS_ENCRYPTION is false. Otherwise it is
     * ".PUSH_CONFIG_40", then ".PUSH_CONFIG", each by the encrypted key when KEY_IS_SECURITY is
     * true (the default) or by the plain key when it is false. A null context returns defaultValue
     * at once.
     */
    public static String getStringFromStorage(String key, Context context, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        // With encryption turned off, values are read as plain strings from ".USER_PUSH_CONFIG"
        // and are never passed to decrypt.
        boolean isPreferenceContext = getUserBoolean("KEY_IS_ENCRYPTION", context, true);
        if (!isPreferenceContext) {
            return getUserString(key, context, defaultValue);
        }

        try {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
            // Security off: the key is used as it is, and ".PUSH_CONFIG_40" wins when both files
            // hold it.
            if (!isSecurityEnabled(context)) {
                if (prefs.contains(key)) {
                    return prefs.getString(key, defaultValue);

                }
                return getPushConfigPrefs(context).getString(key, defaultValue);
            }

            // Security on: setEncryptedString stored both key and value encrypted, so the key is
            // encrypted to find the entry and the value is decrypted. When neither file holds the
            // encrypted key, defaultValue itself is what reaches decrypt.
            try {
                PrefCrypto prefCrypto = PrefCrypto.getInstance(context);
                String encryptedKey = prefCrypto.encrypt(key);
                if (prefs.contains(encryptedKey)) {
                    return prefCrypto.decrypt(prefs.getString(encryptedKey, defaultValue));
                }
                return prefCrypto.decrypt(getPushConfigPrefs(context).getString(encryptedKey, defaultValue));
            } catch (Exception e) {
                Logger.log("getStringFromStorage", "getStringFromStorage packge: " + context.getPackageName() + " - key: " + key + " - value: " + defaultValue);
            }

            // Fall back to the plain key when the encrypted lookup fails
            if (prefs.contains(key)) {
                return prefs.getString(key, defaultValue);
            }
            return getPushConfigPrefs(context).getString(key, defaultValue);

        } catch (Exception e) {
            Logger.stackTrace(e);
        }
        return defaultValue;
    }

    public static String getJsonStringOrEmpty(JSONObject jsonObject, String key) {
        return getJsonStringOrDefault(jsonObject, key, "");
    }

    /**
     * Returns defaultValue when the key is absent or getString throws JSONException. Only
     * JSONException is caught, so a null jsonObject still throws NullPointerException.
     */
    public static String getJsonStringOrDefault(JSONObject jsonObject, String key, String defaultValue) {
        String result = defaultValue;
        try {
            if (jsonObject.has(key)) {
                result = jsonObject.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null context yields true, the same as the USE_DUMY setting's default.
     */
    public static boolean isUseDummy(Context context) {
        if (context == null) {
            return true;

        }
        boolean isUseDummy = getBooleanSetting("USE_DUMY", context, true);
        return isUseDummy;
    }

    /**
     * These four getters read ".USER_PUSH_CONFIG" directly, with no encryption and no fallback
     * file. A null context or a value of another type throws inside the try block, and
     * defaultValue is returned instead.
     */
    public static boolean getUserBoolean(String key, Context context, boolean defaultValue) {
        try {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            boolean result = prefs.getBoolean(key, defaultValue);
            return result;
        } catch (Exception e) {
            Logger.stackTrace(e);
        }
        return defaultValue;
    }

    public static int getUserInt(String key, Context context, int defaultValue) {
        try {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            int result = prefs.getInt(key, defaultValue);
            return result;
        } catch (Exception e) {
            Logger.stackTrace(e);
        }
        return defaultValue;
    }

    public static long getUserLong(String key, Context context, long defaultValue) {
        try {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            long result = prefs.getLong(key, defaultValue);
            return result;
        } catch (Exception e) {
            Logger.stackTrace(e);
        }
        return defaultValue;
    }

    /**
     * getStringFromStorage uses this when KEY_IS_ENCRYPTION is false, and
     * readProjectIdFromManifest uses it for the asset path.
     */
    public static String getUserString(String key, Context context, String defaultValue) {
        try {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            String result = prefs.getString(key, defaultValue);
            return result;
        } catch (Exception e) {
            Logger.stackTrace(e);
        }
        return defaultValue;
    }

    /**
     * Reads only storageCache, and the value argument is the fallback when the key is not cached.
     * With security on, the plain key is encrypted to match what saveStringToStorage stored, and
     * the cached value is decrypted. A crypto exception leaves value as it was passed. A null
     * context returns "" rather than value.
     */
    public static String getDecryptedString(Context context, String key, String value) {
        if (context == null) {
            return "";
        }

        if (isSecurityEnabled(context)) {
            PrefCrypto prefCrypto = PrefCrypto.getInstance(context);

            try {
                key = prefCrypto.encrypt(key);
                if (storageCache != null && storageCache.containsKey(key)) {
                    value = prefCrypto.decrypt(storageCache.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (storageCache != null && storageCache.containsKey(key)) {
                value = (storageCache.get(key));
            }
        }
        return value;
    }

    /**
     * Compares the release string as a float prefix, e.g. "10.0.1" gives "10." -> 10.0 and "3.1"
     * gives 3.1. A string of length 2 to 4 is parsed whole, so "12" and "11.0" work but a release such as
     * "8" (length 1) returns false.
     */
    public static boolean isAndroid31OrLater() {
        String version = Build.VERSION.RELEASE;

        // A release that is not numeric in the parsed part makes Float.parseFloat throw
        // NumberFormatException, which is not caught here.
        if (version != null && version.length() >= 5) {
            float versionFloat = Float.parseFloat(version.substring(0, 3));
            if (versionFloat >= 3.1f) {
                return true;

            }
        } else if (version != null && version.length() >= 2) {
            float versionFloat = Float.parseFloat(version.substring(0, version.length()));
            if (versionFloat >= 3.1f) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called from sendPushBroadcast on every broadcast. Because present keys are never
     * overwritten, repeat calls change nothing. When isOnlyGcm is true, only the FCM receiver path
     * is filled, so UPNS intents and service-handler intents have no default route.
     */
    private static void registerReceiverPaths(Context context, boolean isOnlyGcm) {
        if (context == null) {
            return;

        }
        if (!isOnlyGcm) {


            String[] keys = new String[]{"service-handler-path", "fcm-action-receiver-path", "upns-action-receiver-path"};
            String[] fullPaths = new String[]{ServiceHandleReceiver.class.getCanonicalName(), GcmActionReceiver.class.getCanonicalName(), UpnsActionReceiver.class.getCanonicalName()};
            for (int i = 0; i < keys.length; i++) {
                if (!getReceiverPaths().containsKey(keys[i])) {
                    getReceiverPaths().put(keys[i], fullPaths[i]);
                    Logger.verbose(fullPaths[i]);
                }
            }

        } else {
            String[] keys = new String[]{"fcm-action-receiver-path"};
            String[] fullPaths = new String[]{GcmActionReceiver.class.getCanonicalName()};
            if (!getReceiverPaths().containsKey(keys[0])) {
                getReceiverPaths().put(keys[0], fullPaths[0]);
                Logger.verbose(fullPaths[0]);
            }
        }
    }

    /**
     * Builds the config on first use and then checks stored registration ids. In "ALL" mode
     * isRegisteredForType ignores apiType, so the apiType passed only matters in the other modes.
     */
    public static boolean isRegistered(Context context) {
        if (context == null) {
            return false;
        }
        if (PushHandler.getInstance().getConfig(context) == null) {
            PushHandler.getInstance().initConfig(context);
        }
        return isRegisteredForType(context, !(PushHandler.getInstance().getConfig(context).getPropertyPushType().equals("ALL")) ? PushHandler.getInstance().getConfig(context).getApiType() : "ALL");
    }

    /**
     * Registration needs a stored CUID plus the PSID for the transport in use. In "ALL" mode both
     * UPNS_PSID and GCM_PSID must be non-empty. Otherwise apiType "GCM" checks GCM_PSID and any
     * other value checks UPNS_PSID. Example: CUID "u1", GCM_PSID "t", empty UPNS_PSID and apiType
     * "GCM" gives true.
     */
    public static boolean isRegisteredForType(Context context, String apiType) {
        if (context == null) {
            return false;
        }
        String cuid = getStringFromStorage("CUID", context, "");
        String upns_psid = getStringFromStorage("UPNS_PSID", context, "");
        String gcm_psid = getStringFromStorage("GCM_PSID", context, "");
        if (PushHandler.getInstance().getConfig(context).getPropertyPushType().equals("ALL")) {
            if (cuid.equals("") || upns_psid.equals("") || gcm_psid.equals("")) {
                return false;
            }
        } else {
            if (apiType.equals("GCM")) {
                if (cuid.equals("") || gcm_psid.equals("")) {
                    return false;
                }
            } else {
                if (cuid.equals("") || upns_psid.equals("")) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The flag is stored as a string, so " TRUE " counts as true after trimming and lowercasing,
     * and any other text counts as false.
     */
    public static boolean isForKids(Context context) {
        String s_is_for_kids = getStringFromStorage("KEY_IS_FOR_KIDS", context, "false");
        if (TextUtils.isEmpty(s_is_for_kids)) {
            return false;

        }
        boolean is_for_kids = Boolean.parseBoolean(s_is_for_kids.toLowerCase().trim());
        return is_for_kids;
    }

    /**
     * Looks only at the data field "message". It is true when that field contains "DOZ_DUMMY", or
     * contains both "appid" and "seqno". An absent field gives false.
     */
    public static boolean isMorpheusPush(RemoteMessage message) {

        String dozeDummyMsg = message.getData().get("message");
        try {
            if (!TextUtils.isEmpty(dozeDummyMsg) && (dozeDummyMsg.contains("DOZ_DUMMY") || (dozeDummyMsg.contains("appid") && dozeDummyMsg.contains("seqno")))) {
                Logger.info("morpheus push : true");
                return true;
            }
        } catch (Exception e) {

        }

        return false;

    }

    /**
     * timestampInsec is compared with currentTimeMillis, so it must be in milliseconds; interval
     * is in whole hours, and integer division truncates. Example: a timestamp 23 h 59 min old
     * gives diff 23, which is not expired for interval 24. A timestamp of 0 is always expired, and
     * a future timestamp never is.
     */
    public static boolean isExpired(int interval, long timestampInsec) {
        long timespan = System.currentTimeMillis() - timestampInsec;
        int diff = (int) (timespan / (1000 * 60 * 60));

        if (diff >= interval) {
            return true;
        } else
            return false;
    }

    public static boolean isRefreshTokenRegistered(Context context) {
        return getBooleanSetting("KEY_REFRESH_TOKEN_REGIST", context, false);
    }

    /**
     * Duplicate check against the JSON array of {"id","time"} objects that saveFcmSeqno writes. An
     * empty seqno or "0" is never reported as seen. Unparseable stored text is logged and counts
     * as not seen.
     */
    public static boolean isFcmSeqnoExists(Context context, String seqno) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(seqno) || seqno.equals("0")) {
            return false;

        }
        String savedSeqnos = getStringFromStorage("KEY_FCM_SEQNOS", context, "");

        try {
            if (TextUtils.isEmpty(savedSeqnos)) {
                return false;
            }
            JSONArray jsonSeqnos = new JSONArray(savedSeqnos);

            for (int i = 0; i < jsonSeqnos.length(); i++) {
                JSONObject seqnoObj = jsonSeqnos.optJSONObject(i);
                if (seqnoObj != null) {
                    String savedSeqno = seqnoObj.optString("id");
                    if (seqno.equals(savedSeqno)) {
                        return true;
                    }
                }

            }
        } catch (Exception e) {
            Logger.stackTrace(e);
        }


        return false;
    }

    /**
     * Duplicate check against the comma-separated list that saveUpnsSeqno writes, using exact
     * string equality. An empty seqno or "0" is never reported as seen.
     */
    public static boolean isUpnsSeqnoExists(Context context, String seqno) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(seqno) || seqno.equals("0")) {
            return false;

        }
        String savedSeqnos = getStringFromStorage("KEY_UPNS_SEQNOS", context, "");

        try {
            if (!TextUtils.isEmpty(savedSeqnos)) {
                String[] upnsSeqnos = savedSeqnos.split(",");
                ArrayList<String> seqnos = new ArrayList<String>(Arrays.asList(upnsSeqnos));
                if (seqnos.contains(seqno)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.stackTrace(e);
        }


        return false;
    }

    /**
     * Defaults to true, so string values are encrypted unless KEY_IS_SECURITY is stored as false.
     * Only string values and their keys are ever encrypted; the boolean, int and long setters
     * store plain values.
     */
    private static boolean isSecurityEnabled(Context context) {
        return getBooleanSetting("KEY_IS_SECURITY", context, true);
    }

    /**
     * Strictly greater than 4: "4.0" and "4.0EE" give false and "4.1" gives true. A null or
     * non-numeric version throws inside the try block and gives false.
     */
    public static boolean isVersionAbove4(Context context) {
        boolean result = false;
        if (context == null) {
            return false;
        }
        try {
            String version = PushHandler.getInstance().getConfig(context).getVersion();
            if ("4.0EE".equals(version)) {
                version = "4.0";
            }
            double versionDouble = Double.parseDouble(version);
            if (versionDouble > 4) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * When there is no connection, it reports the failure as an ".ACTION_COMPLETED" broadcast with
     * RESULT_CODE "600" and BUNDLE ".NETWORK_CHECK" before returning false. An exception while
     * checking is logged and the method returns true.
     */
    public static boolean checkNetwork(Context context) {
        NetworkChecker nc;
        try {
            nc = new NetworkChecker(context);
            boolean checkResult = nc.isConnected(context);
            if (!checkResult) {
                Logger.log("checkNetwork", "Network Error: Not connected.");
                JSONObject errorResult = new JSONObject();
                try {
                    errorResult.put("RESULT_CODE", "600");
                    errorResult.put("RESULT_MSG", "\"" + "Network Error : Not Connected" + "\"");
                    final Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                    intent.putExtra("BUNDLE", ".NETWORK_CHECK");
                    intent.putExtra("RESULT", errorResult.toString());
                    intent.putExtra("API_TYPE", PushHandler.getInstance().getConfig(context).getApiType());
                    sendPushBroadcast(context, intent);
                    return false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        } catch (Exception e) {
            Logger.stackTrace(e);
        }

        return true;
    }

    /**
     * Any exception, such as from a null context, leaves the result false.
     */
    public static boolean isUpnsServiceRunning(Context context) {
        boolean isUpnsRunning = false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first 100 running services are inspected, and the fully qualified class
            // name must end in ".UPNSService".
            List<ActivityManager.RunningServiceInfo> runningServiceList = manager.getRunningServices(100);

            for (int i = 0; i < runningServiceList.size(); i++) {
                ActivityManager.RunningServiceInfo serviceInfo = runningServiceList.get(i);
                if (serviceInfo.service.getPackageName().equals(context.getPackageName())) {
                    if (serviceInfo.service.getClassName().endsWith(".UPNSService")) {
                        isUpnsRunning = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.stackTrace(e);
        }

        return isUpnsRunning;
    }

    /**
     * Accepts only a completion intent meant for the configured transport. The API_TYPE extra must
     * equal the config's api type, with "UPNC" counted as "UPNS", a BUNDLE extra must be present,
     * and the action must contain ".ACTION_COMPLETED". The intent must carry extras, because
     * getExtras() is dereferenced without a check.
     */
    public static boolean isValidRegisterIntent(Intent intent, Context context) {
        Logger.log("MainActivity", "[MainActivity] register action:: " + intent.getAction());
        if (context == null) {
            return false;
        }

        Logger.debug(PushHandler.getInstance().getConfig(context).getApiType());

        String eventApiType = intent.getExtras().getString("API_TYPE");
        String apiType = PushHandler.getInstance().getConfig(context).getApiType();

        apiType = !TextUtils.isEmpty(apiType) && "UPNC".equals(apiType) ? "UPNS" : apiType;


        if (eventApiType != null && eventApiType.equals(apiType)) {
            if (intent.getStringExtra("BUNDLE") == null) {
                Logger.info("Not Support Bundle ");
                return false;
            } else if (!intent.getAction().contains(".ACTION_COMPLETED")) {
                Logger.info("worng packege name");
                return false;
            }
            return true;
        } else {
            Logger.info("worng push type");

        }

        return false;
    }


    /**
     * Only the UPNS transport has a server configuration (rcv_comm_configuration.ctl) to apply.
     */
    public static boolean shouldFetchConfig(Context context, String apiType) {
        return !"GCM".equals(apiType) && !"FCM".equals(apiType);
    }

    public static boolean isUpnsOrUpnc(String type) {
        return type.equals("UPNS") || type.equals(("UPNC"));
    }

    // Strips escaping from a doubly serialized JSON string while keeping \n and \r escapes
    public static String cleanJsonString(String jsonString) {
        // Escaped \n and \r are swapped for placeholder tokens first, so the removal of every
        // backslash does not destroy them, and are restored at the end. Quotes around braces are
        // then dropped. Example: "{\"b\":1}" loses its backslashes to become "{"b":1}", then the
        // leading quote and trailing quote go, leaving {"b":1}.
        return jsonString.replace("\\n", "^$n^!").replace("\\r", "^$r^!").replace("\\", "").replace("\"{", "{").replace("}\",", "},").replace("}\"", "}").replace("^$n^!", "\\n").replace("^$r^!", "\\r");

    }

    /**
     * Runs on the AsyncTask thread pool and does nothing without a stored CUID. doInBackground
     * returns as soon as the token listener is attached, so its catch block and the failure toast
     * only cover errors before or during that step, not inside the callback.
     */
    public static void requestFcmToken(final Context context) {
        if(context == null){
            return ;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    Log.d("Push Utils", "new Token");
                    PushHandler.getInstance().initConfig(context);
                    String cuid = getConfigString("CUID", context);
                    if (TextUtils.isEmpty(cuid)) {
                        Logger.warn("CUID IS NULL");
                        return null;

                    }
                    FirebaseInit.initialize(context);
                    fetchFcmToken(context, new TokenCallback() {
                        @Override
                        public void onToken(String fcmToken) {
                            final String refreshedToken = fcmToken;
                            // An empty token ends the refresh here, so the later isEmpty check on
                            // refreshedToken is always false when reached.
                            if (TextUtils.isEmpty(fcmToken)) {
                                if (PushUtils.debug) {
                                    ErrorLogUploader.getInstance(context).logError(Logger.format("gcm token is null"));
                                }
                                Logger.debug("Refreshed token: " + fcmToken);
                                return;
                            } else {
                                Logger.debug("Refreshed token: " + refreshedToken);
                            }
                            String currentToken = getStringFromStorage("GCM_PSID", context, "");
                            // An unchanged token is not sent to the server again.
                            if (!TextUtils.isEmpty(currentToken) && currentToken.equals(refreshedToken)) {
                                Logger.warn("TOKEN IS SAME");
                                return;
                            }
                            final PushConfig config = PushManager.getInstance().getStatus(context);
                            if (config == null) {
                                return;
                            }
                            final String apiType = "GCM";
                            if (TextUtils.isEmpty(refreshedToken)) {
                                if (PushUtils.debug) {
                                    ErrorLogUploader.getInstance(context).logError(Logger.format("gcm goken is null"));
                                }
                            } else {
                                // This check runs for every token that reaches it. With no
                                // previous GCM_PSID stored, the method returns, so this path only
                                // replaces an existing PSID and never creates the first one.
                                String oldFcmPsid = getConfigString("GCM_PSID", context);
                                if (TextUtils.isEmpty(oldFcmPsid)) {
                                    Logger.info("old psid : " + oldFcmPsid);
                                    return;
                                }
                            }
                            // Stored before the server call, so the next refresh already sees this
                            // token as current whatever the server result.
                            setEncryptedString("GCM_PSID", refreshedToken, context);


                            PushRegistInfo info = new PushRegistInfo();
                            info.setCuid(getStringFromStorage("CUID", context, "GUEST"));
                            info.setCname(getStringFromStorage("CNAME", context, "GUEST"));

                            // In "ALL" mode with user type "device", the identity sent with the
                            // token is forced to "GUEST" even when a CUID is stored.
                            if (PushManager.getInstance().getStatus(context).getPropertyPushType().equals("ALL") && config.getUserType().trim().equals("device")) {
                                info.setCuid("GUEST");
                                info.setCname("GUEST");
                            }

                            info.setPackageName(getAppPackageName(context));
                            info.setDeviceId(getDeviceId(context));
                            info.setApiType("GCM");
                            info.setPsid(refreshedToken);

                            // In default mode the token goes through onServiceUnregistered and is
                            // reported with BUNDLE ".REG_PUSHSERVICE". In any other mode it goes
                            // through onUserRegistered with ".REG_SERVICE_AND_USER". Both paths
                            // broadcast ".ACTION_COMPLETED" with API_TYPE "GCM" through
                            // sendPushBroadcast.
                            if (PushHandler.pushMode == PushHandler.MODE_DEFAULT) {

                                new GcmPushService() {

                                    @Override

                                    public void onResult(Map<String, String> resultMap) {
                                        Logger.log("GCMInstanceIDListenerService", "[GCMInstanceIDListenerService] task Completed! taskNo : " + resultMap.toString());
                                        Intent completeIntent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                                        completeIntent.putExtra("API_TYPE", "GCM");
                                        completeIntent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
                                        completeIntent.putExtra("RESULT", resultMap.toString());
                                        PushUtils.sendPushBroadcast(context, completeIntent);
                                    }
                                }.onServiceUnregistered(context, info);

                            } else {
                                new GcmPushService() {
                                    @Override

                                    public void onResult(Map<String, String> resultMap) {
                                        Logger.info("GCMInstanceIDListenerService" + "[GCMInstanceIDListenerService] task Completed! taskNo : " + resultMap.toString());
                                        Intent completeIntent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                                        completeIntent.putExtra("API_TYPE", apiType);
                                        completeIntent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
                                        completeIntent.putExtra("RESULT", resultMap.toString());
                                        PushUtils.sendPushBroadcast(context, completeIntent);
                                    }
                                }.onUserRegistered(context, info);
                            }

                        }

                    });
                } catch (Exception e) {

                    e.printStackTrace();
                    if (PushUtils.debug) {
                        ErrorLogUploader.getInstance(context).logError(Logger.stackTrace(e));
                    }
                    showTokenAcquireFailure(context);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }


    /**
     * Builds a name-based UUID from the device's ANDROID_ID and logs it.
     */
    public static String createMobileDeviceUuid(Context context) {
        if (context == null) {
            return "";
        }

        final String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        String id = "";
        try {
            // nameUUIDFromBytes builds a version 3 (MD5-based) UUID, so the same ANDROID_ID always
            // maps to the same id. If UTF-8 were unsupported, the raw ANDROID_ID would be returned
            // instead.
            id = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
        } catch (UnsupportedEncodingException e) {
            id = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
            e.printStackTrace();
        }

        Logger.info("createMobileDeviceUUID: " + id);
        return id;

    }

    /**
     * Gives the same result as createMobileDeviceUuid but without the null check or the logging,
     * so a null context throws.
     */
    public static String createAndroidIdUuid(Context context) {
        final String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        String id = "";
        try {
            id = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
        } catch (UnsupportedEncodingException e) {
            id = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Builds a name-based UUID from the device's ANDROID_ID and logs it.
     */
    public static String createDeviceUuid(Context context) {
        if (context == null) {
            return "";
        }

        final String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        String id = "";
        try {
            id = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
        } catch (UnsupportedEncodingException e) {
            id = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
            e.printStackTrace();
        }

        Logger.info("createMobileDeviceUUID: " + id);
        return id;

    }

    /**
     * On the first call for an action, it creates each class in localPaths for that action,
     * registers it with LocalBroadcastManager for package name plus action, and caches the list;
     * later calls reuse that cache. It returns true only when at least one local receiver exists
     * and the intent was sent locally. With no paths configured, iterating the null list throws,
     * the exception is logged and false is returned.
     */
    public static boolean sendLocalBroadcast(Context context, String action, Intent intent) {

        if (context == null) {
            return false;
        }
        try {
            // Called only for its side effect of loading config state; the returned value is
            // discarded.
            PushManager.getInstance().getStatus(context);
            ArrayList<String> localPath = getLocalPaths(action);
            List<BroadcastReceiver> receiverArrays = getActionReceivers(action);

            if (receiverArrays == null) {
                receiverArrays = new ArrayList<BroadcastReceiver>();
            }

            Logger.verbose("localpath : " + localPath);
            Logger.verbose("action : " + action);
            if (receiverArrays.size() <= 0) {
                for (String path : localPath) {
                    try {
                        BroadcastReceiver receiver = ((BroadcastReceiver) Class.forName(path).newInstance());
                        if (!receiverArrays.contains(receiver)) {
                            IntentFilter filters = new IntentFilter();
                            filters.addAction(context.getPackageName() + action);
                            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filters);
                            Logger.info(receiver.getClass().getName());
                            receiverArrays.add(receiver);
                            setActionReceivers(action, receiverArrays);
                        }
                    } catch (ClassNotFoundException cnfe) {
                        Logger.warn("wrong localpath & fail : " + path);
                    }
                }
            }

            if (receiverArrays.size() > 0) {
                Logger.info("send localbroadcast data");
                // Marks the intent so receivers can tell a local delivery from a system broadcast.
                intent.putExtra("LOCAL_BROADCAST", "TRUE");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                return true;
            } else {
                // For ".ACTION_COMPLETED" the caller, sendPushBroadcast, does its own fallback, so
                // it only gets false here; this also keeps the two methods from calling each other
                // in a loop. Other actions are forwarded to sendPushBroadcast, and false is still
                // returned.
                if (action.contains(".ACTION_COMPLETED")) {
                    return false;
                }
                sendPushBroadcast(context, intent);

            }
        } catch (Exception e) {
            Logger.stackTrace(e);
        }

        return false;

    }

    /**
     * Returns the raw ANDROID_ID and logs it.
     */
    public static String getAndroidIdLegacy(Context context) {
        if (context == null) {
            return "";
        }
        String id = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        Logger.info("createMobileDeviceUUID_OLD: " + id);
        return id;

    }

    /**
     * actions[0] selects the configured local receiver classes. When there are any, they take
     * precedence over the default path for this type. A new instance is created on every call, but
     * only the first one is registered, since the type key is then present. The intent is sent
     * once per configured path, so two paths mean two broadcasts. Without local paths, the default
     * class is registered once per type and reused. Every exception is caught here, despite the
     * throws clause.
     */
    public static void sendToReceivers(Context context, Intent intent, String type, String[] actions) throws Exception {
        try {
            PushManager.getInstance().getStatus(context);
            String path = getReceiverPaths().get(type);
            Logger.verbose(type + " path: " + path);
            intent.putExtra("LOCAL_BROADCAST", "TRUE");
            ArrayList<String> localPath = getLocalPaths(actions[0]);
            if (localPath != null && localPath.size() > 0) {
                for (String lp : localPath) {
                    BroadcastReceiver lr = ((BroadcastReceiver) Class.forName(lp).newInstance());
                    IntentFilter filters = new IntentFilter();
                    for (String action : actions) {
                        // LocalBroadcastManager matches actions exactly, so the intent is
                        // delivered only when its action equals the package name plus one of these
                        // suffixes.
                        filters.addAction(context.getPackageName() + action);
                    }
                    if (!getLocalReceivers().containsKey(type)) {
                        LocalBroadcastManager.getInstance(context).registerReceiver(lr, filters);
                        getLocalReceivers().put(type, lr);
                    }
                    Logger.verbose(lr.getClass().getName());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            } else { // default push receiver

                if (getLocalReceivers().containsKey(type)) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    // When no receiver is registered for the type and it has no default path,
                    // nothing is sent.
                    if (!TextUtils.isEmpty(path)) {
                        BroadcastReceiver receiver = getLocalReceivers().get(type);
                        if (receiver == null) {
                            receiver = ((BroadcastReceiver) Class.forName(path).newInstance());
                            IntentFilter filters = new IntentFilter();

                            for (String action : actions) {
                                filters.addAction(context.getPackageName() + action);
                            }
                            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filters);
                            Logger.verbose(receiver.getClass().getName());
                            getLocalReceivers().put(type, receiver);
                        }

                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            }
        } catch (Exception e) {
            Logger.stackTrace(e);
        }

    }

    /**
     * Resolution order is PACKAGE_NAME_REPLACE, returned as it is and never cached, then the
     * stored PACKAGE_NAME, then AppInfo, then the manifest asset's project-id or app-id. The
     * derived value is written back under PACKAGE_NAME, even when it is empty, so later calls skip
     * the lookup chain.
     */
    public static String getAppPackageName(Context context) {
        String packageName = getConfigString("PACKAGE_NAME_REPLACE", context);
        if (TextUtils.isEmpty(packageName)) {
            packageName = getConfigString("PACKAGE_NAME", context);
        } else {
            return packageName;
        }
        if (TextUtils.isEmpty(packageName)) {
            packageName = AppInfo.getPackageName(context);
            if (TextUtils.isEmpty(packageName)) {
                packageName = readProjectIdFromManifest(context);
            }
            setEncryptedString("PACKAGE_NAME", packageName, context);
        }
        return packageName;
    }

    /**
     * Routes by substring of the action, in this order: ".ACTION_UPNS", ".ACTION_GCM",
     * ".ACTION_COMPLETED", then the service handler for anything else. The config must already
     * exist, because its api type is read outside any try block.
     */
    public static void sendPushBroadcast(Context context, Intent intent) {
        if(context == null){
            return;
        }

        try {
            // Only for logging; an intent without extras skips the log line.
            String bundle = intent.getExtras().getString("BUNDLE");
            String apiType = intent.getExtras().getString("API_TYPE");
            Logger.debug("action : [" + intent.getAction() + "] bundle [" + bundle + "]event type [" + apiType + "]");
        } catch (Exception e) {

        }

        PushConfig config = PushHandler.getInstance().getConfig(context);
        registerReceiverPaths(context, config.getApiType().equals("GCM") || config.getApiType().equals("FCM"));
        try {
            if (intent.getAction().contains(".ACTION_UPNS")) {
                sendToReceivers(context, intent, "upns-action-receiver-path", new String[]{".ACTION_UPNS"});
            } else if (intent.getAction().contains(".ACTION_GCM")) {
                sendToReceivers(context, intent, "fcm-action-receiver-path", new String[]{".ACTION_GCM"});
            } else if (intent.getAction().contains(".ACTION_COMPLETED")) {
                // A completion result goes to local receivers configured for ".ACTION_COMPLETED",
                // and always as a system broadcast (an ordered broadcast needing the MPUSH
                // permission when the config asks for one). It is sent on LocalBroadcastManager
                // only when no local receiver took it.
                boolean isLocal = sendLocalBroadcast(context, ".ACTION_COMPLETED", intent);

                if (config.isOrderedBroadcast())
                    context.sendOrderedBroadcast(intent, context.getPackageName() + ".permission.MPUSH_PERMISSION");
                else context.sendBroadcast(intent);
                if (!isLocal) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            } else if (!TextUtils.isEmpty(getReceiverPaths().get("service-handler-path"))) {
                sendToReceivers(context, intent, "service-handler-path", new String[]{".START_PUSHSERVICE", ".STOP_PUSHSERVICE", ".RESTART_PUSHSERVICE"});
            }
        } catch (Exception e) {
            // Reached when routing throws, for example on a null action; the intent is then sent
            // as a system broadcast, ordered or not as the config says.
            if (config.isOrderedBroadcast()) {
                try {
                    context.sendOrderedBroadcast(intent, context.getPackageName() + ".permission.MPUSH_PERMISSION");
                } catch (Exception e2) {
                    Logger.stackTrace(e2);
                }
            } else {
                try {
                    context.sendBroadcast(intent);
                } catch (Exception e2) {
                    Logger.stackTrace(e2);
                }
            }
        }
    }

    /**
     * Reads an XML asset, whose path is taken from KEY_MANIFEST_FILE or defaults to
     * "res/Manifest.xml". It returns the text of the first <project-id> element, or failing that
     * of the first <app-id>. A missing asset or a parse error yields "".
     */
    public static String readProjectIdFromManifest(Context context) {
        String projectId = "";
        final String MANIFEST_PATH = "res/Manifest.xml";
        InputStream is = null;
        try {
            String manifestPath = getUserString("KEY_MANIFEST_FILE", context, MANIFEST_PATH);
            if (TextUtils.isEmpty(manifestPath)) {
                manifestPath = MANIFEST_PATH;
            }
            is = context.getAssets().open(manifestPath);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(is));
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("project-id");
            if (nList != null) {
                try {
                    if (nList.item(0) != null) {
                        // An element present but empty has no child node, so getNodeValue throws
                        // and the warning path runs.
                        projectId = nList.item(0).getChildNodes().item(0).getNodeValue();
                        Logger.info("project id : " + nList);
                    }
                } catch (Exception e) {
                    Logger.warn("project number is empty");
                    // The toast is posted to the main looper because this method may run off the
                    // main thread, for example from getDeviceId via getAppPackageName inside the
                    // token callback.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "project number is empty", Toast.LENGTH_LONG).show();

                        }
                    }, 100);
                }
            }
            if (TextUtils.isEmpty(projectId)) {
                nList = doc.getElementsByTagName("app-id");
                if (nList != null) {

                    try {
                        if (nList.item(0) != null) {
                            projectId = nList.item(0).getChildNodes().item(0).getNodeValue();
                            Logger.info("app id : " + nList);
                        }
                    } catch (Exception e2) {
                        Logger.warn("app-id is empty");

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "app-id is empty", Toast.LENGTH_LONG).show();

                            }
                        }, 100);
                    }

                }

            }


        } catch (SAXException | IOException | ParserConfigurationException e) {
            e.printStackTrace();

        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return projectId;
    }

    /**
     * "UNKNOWN" is returned only when this package cannot be found; versionName itself may still
     * be null.
     */
    public static String getVersionNameOrUnknown(Context context) {
        String versionName = "UNKNOWN";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
             versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * The boolean is stored plainly, with no encryption despite the method name: in
     * ".PUSH_CONFIG_40", or in the user file when KEY_IS_ENCRYPTION is false. commit writes
     * synchronously.
     */
    public static void setEncryptedBoolean(String key, boolean value, Context context) {
        boolean isPreferenceContext = getUserBoolean("KEY_IS_ENCRYPTION", context, true);
        if (!isPreferenceContext) {
            setUserBoolean(key, value, context);
            return;
        }
        try {
            SharedPreferences.Editor editConfigPrefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS).edit();
            editConfigPrefs.putBoolean(key, value);
            editConfigPrefs.commit();
        } catch (Exception e) {
            Logger.stackTrace(e);
            return;
        }
    }

    public static boolean getBooleanOrTrue(String key, Context context) {
        try {
            return getBooleanSetting(key, context, true);
        } catch (Exception e) {
            Logger.stackTrace(e);
            return true;
        }

    }

    public static void setBroadcastFcm(Context context, boolean value) {
        Logger.info("setBroadcastFcm : " + value);
        setEncryptedBoolean("KEY_BROADCAST_FCM", value, context);
    }

    /**
     * Reads booleans using the same file order as getStringFromStorage but without any decryption.
     * Example: KEY_IS_SECURITY absent from every file gives the passed default, true.
     */
    public static boolean getBooleanSetting(String key, Context context, boolean defaultValue) {
        boolean isPreferenceContext = getUserBoolean("KEY_IS_ENCRYPTION", context, true);
        if (!isPreferenceContext) {
            return getUserBoolean(key, context, defaultValue);
        }
        try {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);

            if (prefs.contains(key)) {
                return prefs.getBoolean(key, defaultValue);

            } else {
                return getPushConfigPrefs(context).getBoolean(key, defaultValue);
            }

        } catch (Exception e) {
            Logger.stackTrace(e);
        }
        return defaultValue;
    }


    /**
     * Rebuilds the stored list with the new seqno first, followed by earlier entries under 24
     * hours old. Empty ids and copies of the new id are left out. Example: stored [{"id":"5",1 h
     * old},{"id":"3",30 h old}] and seqno "7" gives [{"id":"7"},{"id":"5"}].
     */
    public static void saveFcmSeqno(Context context, String seqno) {
        if(context == null){
            return  ;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", seqno);
            // Milliseconds, which is the unit isExpired compares against.
            jo.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String savedSeqnos = getStringFromStorage("KEY_FCM_SEQNOS", context, "");

            JSONArray jsonSeqnos = null;

            Logger.log("get fcm seqnos ", savedSeqnos);

            if (!TextUtils.isEmpty(savedSeqnos)) {
                jsonSeqnos = new JSONArray(savedSeqnos);
            } else {
                jsonSeqnos = new JSONArray();
            }
            JSONArray array = new JSONArray();
            array.put(jo);

            // Keep other seqnos younger than 24 hours
            for (int i = 0; i < jsonSeqnos.length(); i++) {
                // getJSONObject throws on an element that is not an object, which aborts the save
                // and leaves the stored list unchanged.
                JSONObject savedSeqno = jsonSeqnos.getJSONObject(i);
                long seqTime = savedSeqno.optLong("time");
                String seq = savedSeqno.optString("id");
                if (!PushUtils.isExpired(24, seqTime)) {
                    if (!TextUtils.isEmpty(seq) && !seq.equals(seqno)) {
                        array.put(savedSeqno);
                    }
                }
            }


            Logger.log("fcm seqnos", array.toString());

            setEncryptedString("KEY_FCM_SEQNOS", array.toString(), context);


        } catch (Exception e) {
            Logger.stackTrace(e);
        }

    }

    /**
     * In "ALL" mode with any user type other than "user", GCM and FCM registrations use "GUEST".
     * Otherwise the stored CUID is returned, with configCuid as the fallback when none is stored.
     */
    public static String getCuid(Context context, String configCuid, String type) {
        PushConfig config = PushHandler.getInstance().getConfig(context);
        String cuid = "";
        if (config.getPropertyPushType().equals("ALL") && !config.getUserType().equals("user")) {
            if (type.equals("GCM") || type.equals("FCM")) {
                cuid = "GUEST";
                return cuid;
            }
        }

        cuid = getStringFromStorage("CUID", context, configCuid);
        return cuid;

    }

    /**
     * Ints are stored unencrypted, in ".PUSH_CONFIG_40" or in the user file when KEY_IS_ENCRYPTION
     * is false.
     */
    public static void setEncryptedInt(String key, int value, Context context) {
        boolean isPreferenceContext = getUserBoolean("KEY_IS_ENCRYPTION", context, true);

        if (!isPreferenceContext) {
            setUserInt(key, value, context);
            return;
        }

        try {
            SharedPreferences.Editor editConfigPrefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS).edit();
            editConfigPrefs.putInt(key, value);
            editConfigPrefs.commit();
        } catch (Exception e) {
            Logger.stackTrace(e);
            return;
        }
    }


    /**
     * In kids mode the id is always recomputed from ANDROID_ID and never stored. Otherwise a
     * stored DEVICE_ID wins. On first use the id is derived from the config's device type and then
     * stored, so later calls return the same value even if the device type changes.
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }

        if (PushUtils.isForKids(context)) {
            return createDeviceUuid(context);
        }

        String deviceType = PushHandler.getInstance().getConfig(context).getDeviceType();

        String deviceId = PushUtils.getConfigString("DEVICE_ID", context);
        if (TextUtils.isEmpty(deviceId)) {
            // For "mobile" and for unknown types, both SDK branches produce the same name-based
            // UUID from ANDROID_ID; they differ only in logging and null handling.
            if (deviceType.equals("mobile")) {
                if (Build.VERSION.SDK_INT < 28) {
                    deviceId = PushUtils.createMobileDeviceUuid(context);
                } else {
                    deviceId = PushUtils.createAndroidIdUuid(context);
                }
            } else if (deviceType.equals("mobile_old")) {
                deviceId = PushUtils.getAndroidIdLegacy(context);
            } else if (deviceType.equals("stb")) {
                deviceId = PushUtils.getStbDeviceId();
            } else {
                if (Build.VERSION.SDK_INT < 28) {
                    deviceId = PushUtils.createMobileDeviceUuid(context);
                } else {
                    deviceId = PushUtils.createAndroidIdUuid(context);
                }
            }
            setEncryptedString("DEVICE_ID", deviceId, context);
        }

        Logger.info("getDeviceId: " + deviceId);
        return deviceId;
    }

    public static void setKeepaliveInterval(long interval, Context context) {
        setEncryptedLong("KEEPALIVE_INTERVAL", interval, context);
    }


    /**
     * The callback runs on the task's completion thread with task.getResult(); a failed task
     * delivers null to the callback instead.
     */
    public static void fetchFcmToken(final Context context, final TokenCallback callback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                String result = task.isSuccessful() ? task.getResult() : null;
                Logger.debug(result);
                callback.onToken(result);
            }
        });


    }

    public static void setCbsLastConnectionInterval(long interval, Context context) {
        setEncryptedLong("CBS_LASTCONNECTION_INTERVAL", interval, context);
    }

    /**
     * Same file order as getBooleanSetting, for int values.
     */
    public static int getSettingInt(String key, Context context, int defaultValue) {
        boolean isPreferenceContext = getUserBoolean("KEY_IS_ENCRYPTION", context, true);
        if (!isPreferenceContext) {
            return getUserInt(key, context, defaultValue);
        }
        try {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
            if (prefs.contains(key)) {
                return prefs.getInt(key, defaultValue);

            } else {
                return getPushConfigPrefs(context).getInt(key, defaultValue);
            }

        } catch (Exception e) {
            Logger.stackTrace(e);
        }
        return defaultValue;
    }


    /**
     * Longs are stored unencrypted; saveTimestamp and the interval setters all write through here.
     */
    public static void setEncryptedLong(String key, long value, Context context) {
        boolean isPreferenceContext = getUserBoolean("KEY_IS_ENCRYPTION", context, true);

        if (!isPreferenceContext) {
            setUserLong(key, value, context);
            return;
        }

        try {
            SharedPreferences.Editor editConfigPrefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS).edit();
            editConfigPrefs.putLong(key, value);
            editConfigPrefs.commit();
        } catch (Exception e) {
            Logger.stackTrace(e);
            return;
        }
    }

    /**
     * pkey is normally a key written by saveTimestamp. A missing value reads as 0, so the result
     * is true. Example: a timestamp stored 25 hours ago is more than DAY_IN_MILLIS in the past,
     * which gives true.
     */
    public static boolean isOlderThanOneDay(Context context, String pkey) {
        if (context == null) {
            return false;
        }
        long lastTime = getStoredLong(pkey, context, 0);

        return System.currentTimeMillis() > (lastTime + (DateUtils.DAY_IN_MILLIS));
    }

    public static void setMqttKeepaliveInterval(long interval, Context context) {
        setEncryptedLong("KEY_MQTT_KEEPALIVE_INTERVAL", interval, context);
    }

    /**
     * Unlike getJsonStringOrDefault, this also accepts a null json and returns defaultValue for
     * it.
     */
    public static String getJsonValue(JSONObject json, String key, String defaultValue) {
        if (json != null && json.has(key)) {
            String value = defaultValue;
            try {
                value = json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return value;
        } else {
            return defaultValue;
        }
    }

    public static void setMqttKeepaliveWaitSecs(long secs, Context context) {
        setEncryptedLong("KEY_MQTT_KEEPALIVE_WAITSECS", secs, context);
    }

    /**
     * Returns the first launcher activity found in this package, or null when there is none or the
     * context is null.
     */
    public static String getLauncherActivityName(Context context) {
        if (context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : activities) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName()))
                return resolveInfo.activityInfo.name;
        }
        return null;
    }

    /**
     * Stores a comma-separated list with the newest seqno last, and ignores a seqno that is
     * already present. Example: stored "1,2,...,10" and seqno "11" gives "2,...,11" once the
     * oldest entry is dropped.
     */
    public static void saveUpnsSeqno(Context context, String seqno) {
        if (context == null) {
            return;

        }
        try {
            String savedSeqnos = getStringFromStorage("KEY_UPNS_SEQNOS", context, "");
            StringBuffer newSeqnos = new StringBuffer();

            if (TextUtils.isEmpty(savedSeqnos)) {
                newSeqnos.append(seqno);
            } else {
                String[] upnsSeqnos = savedSeqnos.split(",");
                ArrayList<String> seqnos = new ArrayList<String>(Arrays.asList(upnsSeqnos));
                // Keep only the 10 most recent seqnos
                if (!seqnos.contains(seqno)) {
                    seqnos.add(seqno);
                    if (seqnos.size() > 10) {
                        seqnos.remove(0);
                    }

                }
                for (int i = 0; i < seqnos.size() - 1; i++) {
                    newSeqnos.append(seqnos.get(i));
                    newSeqnos.append(",");
                }
                newSeqnos.append(seqnos.get(seqnos.size() - 1));
            }
            setEncryptedString("KEY_UPNS_SEQNOS", newSeqnos.toString(), context);
        } catch (Exception e) {
            Logger.stackTrace(e);
        }
    }

    /**
     * Missing values and read failures both give 0, which the MQTT getters below replace with
     * their defaults.
     */
    public static long getLongSafe(String key, Context context) {
        long value = 0;
        try {
            value = getStoredLong(key, context, value);
        } catch (Exception e) {
            Logger.stackTrace(e);
        }
        return value;
    }

    public static void setRefreshTokenRegistered(Context context, boolean b) {
        Logger.info("refresh token : " + b);
        setEncryptedBoolean("KEY_REFRESH_TOKEN_REGIST", b, context);
    }

    /**
     * Same file order as getBooleanSetting, for long values.
     */
    public static long getStoredLong(String key, Context context, long defaultValue) {
        boolean isPreferenceContext = getUserBoolean("KEY_IS_ENCRYPTION", context, true);

        if (!isPreferenceContext) {
            return getUserLong(key, context, defaultValue);
        }
        try {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
            if (prefs.contains(key)) {
                return prefs.getLong(key, defaultValue);

            } else {
                return getPushConfigPrefs(context).getLong(key, defaultValue);
            }

        } catch (Exception e) {
            Logger.stackTrace(e);
        }


        return defaultValue;
    }

    /**
     * With security on, both the key and the value are encrypted, so only getStringFromStorage
     * with security still on can find the entry. Entries written with one KEY_IS_SECURITY value
     * are stored under a different key than with the other.
     */
    public static void setEncryptedString(String key, String value, Context context) {
        boolean isPreferenceContext = getUserBoolean("KEY_IS_ENCRYPTION", context, true);
        if (!isPreferenceContext) {
            setUserString(key, value, context);
            return;
        }

        try {
            SharedPreferences.Editor editConfigPrefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS).edit();
            if (isSecurityEnabled(context)) {
                PrefCrypto prefCrypto = PrefCrypto.getInstance(context);
                try {
                    key = prefCrypto.encrypt(key);
                    value = prefCrypto.encrypt(value);
                } catch (Exception ce) {
                    Logger.log("setStringToStorage", "setStringToStorage packge: " + " - key: " + key + " - value: " + value);
                }

            }
            editConfigPrefs.putString(key, value);
            editConfigPrefs.commit();
        } catch (Exception e) {
            Logger.stackTrace(e);
            return;
        }
    }

    public static long getMqttKeepaliveInterval(Context context) {
        long interval = getLongSafe("KEY_MQTT_KEEPALIVE_INTERVAL", context);
        // A stored 0 cannot be told apart from a missing value, so both give 180.
        interval = interval == 0 ? 180L : interval;
        return interval;
    }

    public static void setUseDummy(Context context, boolean use) {
        if(context == null){
            return ;
        }

        setEncryptedBoolean("USE_DUMY", use, context);
    }

    public static long getMqttKeepaliveWaitSecs(Context context) {
        long interval = getLongSafe("KEY_MQTT_KEEPALIVE_WAITSECS", context);
        // As with the keepalive interval, a stored 0 or a missing value both give 10.
        interval = interval == 0 ? 10L : interval;
        return interval;
    }

    public static void setUserBoolean(String key, boolean value, Context context) {
        try {
            SharedPreferences.Editor editConfigPrefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS).edit();
            editConfigPrefs.putBoolean(key, value);
            editConfigPrefs.commit();
        } catch (Exception e) {
            Logger.stackTrace(e);
            return;
        }
    }

    public static void setUserInt(String key, int value, Context context) {
        try {
            SharedPreferences.Editor editConfigPrefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS).edit();
            editConfigPrefs.putInt(key, value);
            editConfigPrefs.commit();
        } catch (Exception e) {
            Logger.stackTrace(e);
            return;
        }
    }

    public static void setUserLong(String key, long value, Context context) {
        try {
            SharedPreferences.Editor editConfigPrefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS).edit();
            editConfigPrefs.putLong(key, value);
            editConfigPrefs.commit();
        } catch (Exception e) {
            Logger.stackTrace(e);
            return;
        }
    }


    /**
     * The older ".PUSH_CONFIG" file, used only as a read fallback; no method here writes it.
     * Callers reach it only after using the context themselves, so the null return is not hit on
     * their paths.
     */
    private static SharedPreferences getPushConfigPrefs(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
        return prefs;
    }

    public static void setUserString(String key, String value, Context context) {
        try {
            SharedPreferences.Editor editConfigPrefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS).edit();
            editConfigPrefs.putString(key, value);
            editConfigPrefs.commit();
        } catch (Exception e) {
            Logger.stackTrace(e);
            return;
        }
    }


    /**
     * Null when nothing has been configured for the action.
     */
    public static ArrayList<String> getLocalPaths(String action) {
        return localPaths.get(action);
    }

    /**
     * sendToReceivers reads this map on every call, but sendLocalBroadcast reads it only until it
     * has registered receivers for the action, so later changes are ignored there.
     */
    public static void setLocalPaths(String action, ArrayList<String> paths) {
        PushUtils.localPaths.put(action, paths);
    }


    public static String getToken() {
        return token;
    }

    /**
     * Stores the current time in milliseconds under the key given as type; isOlderThanOneDay reads
     * it back.
     */
    public static void saveTimestamp(Context context, String type) {
        if (context == null) {
            return;
        }
        setEncryptedLong(type, System.currentTimeMillis(), context);
    }


    /**
     * Returns the list previously stored for the action, or null if there was none.
     */
    public static List<BroadcastReceiver> setActionReceivers(String action, List<BroadcastReceiver> receivers) {
        return actionReceivers.put(action, receivers);
    }

    public static List<BroadcastReceiver> getActionReceivers(String action) {
        return actionReceivers.get(action);
    }

    public static HashMap<String, BroadcastReceiver> getLocalReceivers() {
        return localReceivers;
    }

}
