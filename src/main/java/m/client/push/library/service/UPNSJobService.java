/*
 * Keeps one MQTT connection to the push server alive inside a job-dispatcher service, and retries
 * with stepped or randomized delays when it drops. Entry points such as onStartJob, actionStart,
 * onConfigChanged, the reconnect Timer and the connectivity receiver all lead to
 * reconnectIfNecessary. That method either checks a live connection, runs connect on a new thread,
 * hands off to reallocation, or schedules a Timer retry. connect builds the broker URL and options
 * from stored settings, connects on a pooled AsyncTask and subscribes 3.5 seconds later. The
 * connection, context, client id, receivers and wake lock are static, so every instance shares
 * them, and each action stores its Context into appContext first because helpers read that field.
 */
package m.client.push.library.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.firebase.jobdispatcher.JobService;

import callback.UpnsCallback;

import app.logging.Logger;
import common.PushConfig;
import common.PushTimeouts;

import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.firebase.jobdispatcher.JobParameters;


import m.client.push.library.receiver.ServiceHandleReceiver;

import org.eclipse.paho.client.mqttv3.MqttException;
import mqtt.HashUtil;
import mqtt.UpnsConnection;

import network.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import push.PushHandler;
import push.PushManager;

import app.push.UpnsPushService;

import push.util.PushUtils;

public class UPNSJobService extends JobService {

    private final String logTag = UPNSJobService.class.getSimpleName();

    // instance
    static UPNSJobService instance;

    // context
    private static Context appContext;

    // mqtt connection
    public static UpnsConnection mqttConnection;

    // 접속 아이디
    public static String clientId = "";

    // connect task
    public AsyncTask<Void, Void, Void> connectTask = null;

    private PushConfig pushConfig;

    // connecting flag
    private boolean connecting = false;

    // reconnect flag
    private boolean reconnectEnabled = true;

    // service start flag key.
    private final String keyIsStarted = "isStarted";

    // reconnect interval keys
    private final String keyRetryInterval = "retryInterval";
    /**
     * Stored value cycles through PushTimeouts.reallocateInterval1, 2 and 3 on each reallocation
     * and is set back to interval 1 after a successful subscribe.
     */
    private final String keyRetryReallocateInterval = "retryReallocateInterval";

    // reconnect first attempt time
    private long firstAttemptTime = 0;

    // reconnect count
    private int reconnectCount = 0;

    // Timer
    Timer reconnectTimer = null;

    /**
     * Shared by all instances; every connect task runs here rather than on AsyncTask's default
     * serial executor.
     */
    static Executor connectExecutor;

    static {
        // With an unbounded LinkedBlockingQueue the pool never grows past its five core threads;
        // further tasks wait in the queue, so the maximum of 50 is not reached.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 50, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Lets even core threads end after 10 idle seconds, so an idle service holds no pool
        // threads.
        executor.allowCoreThreadTimeOut(true);
        connectExecutor = executor;
    }

    /**
     * Reacts to a changed setting: for a new client id or server URL the live connection is
     * dropped so the reconnect below opens one with the new values; any other key only triggers
     * the usual reconnect check.
     */
    public void onConfigChanged(Context context, String key, String value) {
        appContext = context;
        // Without network nothing is torn down; reconnectIfNecessary then takes its no-network
        // branch and schedules a retry in 180 s.
        if (!PushUtils.checkNetwork(context)) {

        } else {
            if (!TextUtils.isEmpty(key)) {
                if (mqttConnection != null && mqttConnection.isConnected()) {
                    try {
                        // Disconnect with timeout 0 does not wait for in-flight work; resetting
                        // reconnectCount keeps the next attempt on the plain connect path instead
                        // of reallocation.
                        if (key.equals("CHANGED_PSID") || key.equals("CHANGED_UPNS_URL")) {
                            mqttConnection.disconnect(0);
                            mqttConnection = null;
                            reconnectCount = 0;
                        }
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        reconnectIfNecessary(context);
    }

    /**
     * Opens the connection asynchronously. It returns early when stopped, already connecting,
     * offline, missing a client id, or already connected; otherwise it runs one AsyncTask on
     * connectExecutor and waits up to 6 s for it.
     */
    private void connect(final Context context) {

        appContext = context;

        // The UPNS_STOP setting wins over every other path: the connection is closed and the
        // service asked to stop before any attempt.
        if(PushUtils.getBooleanSetting("UPNS_STOP", context, false)) {
            Logger.info("UPNS SERVICE already stopped");
            try {
                UPNSJobService.disconnect();
                this.stopSelf();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            return;
        }

        // Lazily loads the push configuration once per instance through PushHandler.
        if (pushConfig==null) {
            PushHandler.getInstance().initConfig(appContext);
            pushConfig = PushHandler.getInstance().getConfig(appContext);
        }

        Logger.debug(logTag,"[UPNSService] Connecting...");

        if (connecting) {
            Logger.debug(logTag, "[UPNSService] isConnecting..." +connecting);
            return;
        }

        // When offline the method returns without scheduling anything; a later connectivity
        // broadcast or timer retry brings control back here.
        if (isNetworkAvailable()) {

            // 앱 접속 아이디
            clientId = PushUtils.getConfigString("UPNS_PSID", appContext);
            Logger.debug(logTag,"[UPNSService] connect mMqttClientId: " + clientId);

            // An empty PSID means no registration yet, so no connection is attempted and
            // connecting stays false.
            if (TextUtils.isEmpty(clientId)) {
                Logger.error(logTag,"[UPNSService] psid is null");
                return;
            }

            /**
             * already connected.
             */
            if (mqttConnection!=null && mqttConnection.isConnected()) {
                connecting = false;
                Logger.debug("is connect [ connected ]");
                return;
            }

            // connect 시작 flag
            connecting = true;

            // connect task 생성
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {

                }

                // Runs on a pool thread: reads URL, ports and confirm type from settings, builds
                // the connection, connects, and on success posts the subscribe step to the main
                // thread.
                @Override
                protected Void doInBackground(Void... args) {
                    try {

                        // via server info. get UPNS App server url.
                        boolean isUPNSSSL = PushUtils.getBooleanSetting("KEY_IS_UPNS_SSL", appContext, false);

                        String mUPNSUrl = PushUtils.getConfigString("UPNS_SERVER_URL", appContext);
                        String sslPort = PushUtils.getConfigString("KEY_SSL_PORT", context);
                        String tcpPort = PushUtils.getConfigString("KEY_TCP_PORT", context);

                        if (isUPNSSSL) {
                            mUPNSUrl = mUPNSUrl.replaceAll("tcp", "ssl");
                            if (!TextUtils.isEmpty(sslPort) && !TextUtils.isEmpty(tcpPort)) {
                                mUPNSUrl = mUPNSUrl.replaceAll(tcpPort, sslPort);
                            }
                        } else { // ssl -> tcp 로 변환
                            mUPNSUrl = mUPNSUrl.replaceAll("ssl", "tcp");
                            if (!TextUtils.isEmpty(sslPort) && !TextUtils.isEmpty(tcpPort)) {
                                mUPNSUrl = mUPNSUrl.replaceAll(sslPort, tcpPort);
                            }
                        }
                        // The receive-confirm type, default "auto", chooses which UpnsConnection
                        // constructor is used below.
                        String rcvType = PushUtils.getStringFromStorage("KEY_RECEIVE_CONFIRM_TYPE", appContext, "auto");

                        // Re-applies the logger switches from Logger.debugEnabled on each connect
                        // attempt.
                        Logger.setConsoleEnabled(Logger.debugEnabled);
                        Logger.setLevel(Logger.debugEnabled?"Y":"N", appContext);
                        Logger.debug(logTag, "[UPNSService] Request upns server url:" + mUPNSUrl);

                        // client 생성
                        if (!TextUtils.isEmpty(mUPNSUrl)) {

                            // Only the exact value "manual" selects the four-argument constructor
                            // with true; any other or empty value uses the default one.
                            if (!TextUtils.isEmpty(rcvType) && rcvType.equals("manual")) {
                                mqttConnection = new UpnsConnection(mUPNSUrl, clientId, new MemoryPersistence(), true);
                            } else {
                                mqttConnection = new UpnsConnection(mUPNSUrl, clientId, new MemoryPersistence());
                            }

                            // callback 등록
                            mqttConnection.setCallback(new UpnsCallback(appContext));

                            // set options.
                            HashUtil options = new HashUtil();

                            // Requests a session that is not cleaned on connect, with
                            // MemoryPersistence above as the client-side store.
                            options.setCleanSession(false);

                            PushUtils.getStringFromStorage("KEY_RECEIVE_CONFIRM_TYPE", appContext, "auto");

                            // Falls back to 10 seconds when the setting read throws; the value is
                            // logged in seconds.
                            int timeout = 10;

                            try {
                                timeout = PushUtils.getSettingInt("KEY_MQTT_TIMEOUT", context, 10);
                                Logger.info("mqtt timeout : " + timeout + " sec");

                            } catch(Exception e) {}

                            options.setConnectionTimeout(timeout);
                            options.setKeepAliveInterval((int)PushUtils.getMqttKeepaliveInterval(appContext));
                            options.setKeepAliveWaitSecs((int)PushUtils.getMqttKeepaliveWaitSecs(appContext));

                            // The password is the client id's String.hashCode in hex, for example
                            // "abc" hashes to 96354, giving "17862"; a negative hash yields eight
                            // hex digits from its two's-complement form.
                            String password = Integer.toHexString(clientId.hashCode());
                            options.setUserName(clientId);
                            options.setPassword(password.toCharArray());
                            // When the ROLLBACK_CON flag is "Y", the user name sent is that
                            // literal instead of the client id; the flag is set back to "N" only
                            // after a successful subscribe.
                            if("Y".equals(PushUtils.getStringFromStorage("ROLLBACK_CON", appContext, "N"))) {
                                options.setUserName("ROLLBACK_CON");
                            }

                            // Blocks this pool thread until the connect finishes or throws; a
                            // throw lands in the catch below and skips the subscribe step.
                            mqttConnection.connect(options);

                            final String serverUrlCopy = mUPNSUrl;

                            // Subscribing waits 3500 ms on the main looper, so it runs after
                            // onPostExecute; the topic is the client id at QoS 1.
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // subscribe
                                        mqttConnection.subscribe(clientId, 1);

                                        // reset values.
                                        firstAttemptTime = 0;
                                        // A successful subscribe resets the failure counters and
                                        // both stored retry intervals to their first step, so the
                                        // next outage starts the back-off from the beginning.
                                        reconnectCount = 0;
                                        Logger.debug(logTag, "[UPNSService] 접속 성공!! upns server url:" + serverUrlCopy);
                                        Logger.debug(logTag, "[UPNSService] 접속 성공!! 접속아이디:" + clientId + " ::: 구독정보:" + clientId);
                                        Logger.debug(logTag, "[UPNSService] 접속 성공!! Keep alive time:" + (int)PushUtils.getMqttKeepaliveInterval(appContext));
                                        Logger.debug(logTag, "[UPNSService] 접속 성공!! Keep alive wait secs:" + (int)PushUtils.getMqttKeepaliveWaitSecs(appContext));
                                        PushUtils.setEncryptedString("ROLLBACK_CON", "N", appContext);
                                        PushUtils.setEncryptedLong(keyRetryInterval, PushTimeouts.reconnectInterval1, appContext);
                                        PushUtils.setEncryptedInt(keyRetryReallocateInterval, PushTimeouts.reallocateInterval1, appContext);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 3500);
                        }

                    } catch (Exception e) {
                        // failure. update connecting flag
                        connecting = false;

                        // connection exception
                        if (e instanceof MqttException) {
                            // get exception obj.
                            MqttException me = (MqttException) e;
                            if(me.getReasonCode() == 6) {
                                Logger.debug(logTag, "[UPNSService] ResponseCode: 6 (접속할 다른 서버를 알아내는 로직 구현해야함.)");
                            } else if (me.getReasonCode() == 2) {
                                Logger.debug(logTag, "[UPNSService] ResponseCode: 2 (해당 클라이언트아이디 허용하지 않음.)");
                            }
                            Logger.debug(logTag, "[UPNSService] ResponseCode: " + me.getReasonCode());
                            Logger.error(Logger.getStackTraceString(e));
                        } else {
                            Logger.error(Logger.getStackTraceString(e));
                        }
                    }
                    // AsyncTask needs a Void result; the outcome is read from mqttConnection in
                    // onPostExecute.
                    return null;
                }

                // Runs on the main thread after the background work: if not connected it schedules
                // a stepped retry, and if also offline a 60 s retry that cancels and replaces that
                // timer, since scheduleReconnect clears any pending one.
                @Override
                protected void onPostExecute(Void v) {
                    connecting = false;
                    if (mqttConnection==null || !mqttConnection.isConnected()) {
                        scheduleDefaultReconnect(context);
                    }
                    if (!isNetworkAvailable()) {
                        scheduleReconnect(context, 60000);
                    }
                }
            };

            Logger.debug(task.getStatus().toString());
            if (task.getStatus() != AsyncTask.Status.PENDING) {
                task.executeOnExecutor(connectExecutor);
            }

            // Starts the task and blocks the calling thread up to 6000 ms for it; a timeout or
            // failure goes to the catch below.
            try {
                Logger.debug(logTag, "[UPNSService] Start 상태:" + task.getStatus());
                if (task.getStatus() == AsyncTask.Status.PENDING) {
                    task.executeOnExecutor(connectExecutor).get(6000, TimeUnit.MILLISECONDS);
                }
            } catch (Exception e) {
                Logger.error(logTag, "[UPNSService] Connection Error: " + e.getMessage() + "::: mConnectTask.getStatus(): " + task.getStatus() + " :::mConnection: " + mqttConnection);
                // Only when no usable connection exists is the running task cancelled, the flag
                // and connection cleared, and a stepped retry scheduled.
                if (mqttConnection == null || !mqttConnection.isConnected()) {

                    if (task.getStatus() == AsyncTask.Status.RUNNING) {
                        task.cancel(true);

                        task = null;
                    }

                    connecting = false;
                    mqttConnection = null;

                    Logger.debug("scheduleReconnt 01");
                    scheduleDefaultReconnect(context);
                }
            }
            // Keeps the last task for callers; it is null if a running task was cancelled above.
            connectTask = task;
        }
    }

    /**
     * Lazily creates a shared instance with the plain constructor; callers pass a Context into
     * each action method, which is stored in appContext.
     */
    public static UPNSJobService getInstance() {
        if (instance == null) {
            Logger.error("UPNSJOBSERVIE", "CREATE UPNSJOBSERVICE");
            instance = new UPNSJobService();
        }
        return instance;
    }
    /**
     * 네트워크 상태 확인하기
     * @return 사용여부
     */
    public static boolean isNetworkAvailable() {
        // Reads the static appContext, so some earlier call must have set it.
        NetworkChecker networkConnection = new NetworkChecker(appContext);
        if (networkConnection.isConnected(appContext) == true ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Publishes to the given topic only while connected; otherwise the call does nothing and
     * reports nothing.
     */
    private void publishMessage(String topic) {
        try {
            if( mqttConnection!=null&& mqttConnection.isConnected()) {
                mqttConnection.publish(topic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-subscribes to the client-id topic when connected, and otherwise starts a full connect
     * with the stored context.
     */
    private void subscribeTopic() {
        try {
            if( mqttConnection!=null&& mqttConnection.isConnected()) {
                mqttConnection.subscribe(clientId, 1);
                Logger.info("subscribe [" + clientId + "]");
            } else {
                connect(appContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 서버 설정정보 가져오기
     * @param context
     */
    private void fetchServerInfo(final Context context) {
        final String TAG = "RECONNECT_SERVERINFO";
        String mUPNSUrl = PushUtils.getConfigString("UPNS_SERVER_URL", context);

        // Fetches fresh server settings only with network and a stored server URL; the other two
        // branches only log which condition failed.
        if (PushUtils.checkNetwork(appContext) && !TextUtils.isEmpty(mUPNSUrl)) {
            // When the settings arrive the current connection is dropped and the reconnect check
            // runs, so the new server values are used.
            UpnsPushService serverTask = new UpnsPushService() {
                @Override
                public void onResult(Map<String, String> resultMap) {
                    Logger.debug(logTag, logTag + " " + TAG + " task Completed! resultCode:: " + resultMap.toString());
                    // 접속 종료
                    if (mqttConnection!=null && mqttConnection.isConnected()) {
                        try {
                            mqttConnection.disconnect(0);
                            mqttConnection = null;
                            reconnectCount = 0;
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                    }
                    // 재접속 시도
                    reconnectIfNecessary(context);
                }
            };
            serverTask.onServerConfigChanged(appContext);
        } else if (TextUtils.isEmpty(mUPNSUrl)) {
            Logger.debug("UPNS SERVER INFO( Url ) is NULL");
        } else if (!PushUtils.checkNetwork(appContext)) {
            Logger.debug("Network Error: Not connected.");
        }
    }

    /**
     * 재접속 로직
     *
     * @param context
     */
    private synchronized void reconnectIfNecessary(Context context) {

        // A stopped service disconnects, stops and returns; if disconnect throws, control falls
        // through to the reconnect logic.
        if(PushUtils.getBooleanSetting("UPNS_STOP", context, false)) {
            try {
                UPNSJobService.disconnect();
                this.stopSelf();
                Logger.info("UPNS STOP");
                return;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        appContext = context;

        // Registers one ServiceHandleReceiver per process, static, for screen on/off and
        // package-restart broadcasts, on the application context so it outlives this call.
        if (screenReceiver == null) {
            screenReceiver = new ServiceHandleReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
            appContext.getApplicationContext().registerReceiver(screenReceiver, filter);
        }

        // 재접속
        Logger.debug(logTag, "[UPNSService] reconnectIfNecessary Reconnecting...");
        // A live connection is only checked, never replaced.
        if (mqttConnection!=null && mqttConnection.isConnected()) {
            Logger.debug(logTag, "[UPNSService] reconnectIfNecessary else.");
            try {
                mqttConnection.checkConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (isNetworkAvailable()) {
            Logger.debug(logTag, "[UPNSService] Reconnecting...isNetworkAvailable");
            Logger.debug(logTag, "[UPNSService] Reconnecting...mReconnectCount: " + reconnectCount);

            String mUPNSUrl = PushUtils.getConfigString("UPNS_SERVER_URL", appContext);

            //4.0 이상버전 계속 실패일 경우 리얼로케이션 접속분산처리
            if (PushUtils.isVersionAbove4(appContext) && !TextUtils.isEmpty(mUPNSUrl) && reconnectCount >= 3) {
                // After three plain attempts without success, for example counts 0, 1, 2 becoming
                // 3, the next call with network, a server URL and version 4 or above spreads load
                // by reallocating after a random delay.
                Random rand = new Random();
                // The stored bound must be positive, since Random.nextInt throws for zero or less.
                int timeout = PushUtils.getSettingInt(keyRetryReallocateInterval, appContext, PushTimeouts.reallocateInterval1);
                int interval = PushTimeouts.reallocateInterval1;

                // Advances the stored bound one step, 1 to 2 and 2 to 3, with any other value
                // going back to 1, while the delay is drawn from the current bound: stored
                // interval 1 gives a delay in 1..interval1 and stores interval 2.
                if (timeout == PushTimeouts.reallocateInterval1) {
                    timeout = PushTimeouts.reallocateInterval1;
                    interval = PushTimeouts.reallocateInterval2;
                } else if (timeout == PushTimeouts.reallocateInterval2) {
                    timeout = PushTimeouts.reallocateInterval2;
                    interval = PushTimeouts.reallocateInterval3;
                }

                PushUtils.setEncryptedInt(keyRetryReallocateInterval, interval, appContext);
                interval = rand.nextInt(timeout) + 1;

                System.currentTimeMillis();
                // Resetting the count means the next reconnect check tries plain connects again
                // before another reallocation.
                reconnectCount = 0;
                Logger.debug(logTag, "[UPNSService] Reconnecting...interval: " + interval);

                Intent rcv = new Intent();
                rcv.setClass(appContext, ServiceHandleReceiver.class);
                rcv.setAction(appContext.getPackageName() + ".RESTART_PUSHSERVICE");
                rcv.putExtra("ACTION", ".REALLOCATE_PUSHSERVICE");
                rcv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Handler handler = new Handler(Looper.getMainLooper());
                // actionReallocate then draws a second random delay from the already advanced
                // bound before fetching server info.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        actionReallocate(appContext);
                    }
                }, interval);

            } else {
                // Each plain attempt counts toward the reallocation threshold; connect runs on a
                // new thread because it blocks up to 6 s waiting for its task.
                reconnectCount += 1;
                Thread reconnectionService = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // reconnect.
                        connect(appContext);
                    }
                });
                reconnectionService.start();
            }

        } else {
            // With no network the retry waits a fixed 180 s rather than the stepped interval.
            Logger.info("isNetworkAvailable : false");
            // 네트워크가 연결안됨.
            scheduleReconnect(appContext, 180000);
        }
    }

    /**
     * Starts a fresh connection cycle: clears a stale connecting flag, connects unless already
     * connected, then re-registers the connectivity receiver.
     */
    private synchronized void startConnection(Context context) {

        appContext = context;
        Logger.debug(logTag, "[UPNSService] Starting service...");
        // reset flag.
        connecting = false;

        if (mqttConnection!=null && mqttConnection.isConnected()) {
            Logger.debug(logTag, "[UPNSService] Attempt to start connection that is already active");
            return;
        }

        // service start
        connect(context);

        // connectivity_change broadcast receivier register.
        try {
            // 브로드캐스트 리시버 찾기
            if (mConnectivityReceiver != null) {
                // Unregistering first avoids a duplicate registration; Android throws
                // IllegalArgumentException when the receiver is not registered, which is ignored
                // here.
                try {
                    appContext.getApplicationContext().unregisterReceiver(mConnectivityReceiver);
                } catch (IllegalArgumentException e) {
                }
            }
            // From here on, network changes are delivered to mConnectivityReceiver.
            appContext.getApplicationContext().registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        } catch (Exception e) {
        }
    }

    /**
     * upns service destroyed
     *
     */
    public static void disconnect() throws MqttException {
        // Any exception from disconnect is swallowed, so callers' MqttException handlers are not
        // reached from this body; the reference is cleared only after a successful disconnect.
        try {
            if (mqttConnection != null) {
                mqttConnection.disconnect(0);
                mqttConnection = null;
            }
        } catch (Exception e) {
        }
    }

    // -- for reconnect timer --
    private void cancelReconnectTimer() {
        // Timer.cancel also ends the timer's thread; a fresh Timer is created for every schedule.
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
    }

    /**
     * 접속분산 액션
     * @param ctx
     */
    public void actionReallocate(Context ctx) {
        // Waits a random 1..stored-bound milliseconds before fetchServerInfo, spreading
        // reconnecting clients over time.
        appContext = ctx;

        Random rand = new Random();
        int timeInterval = PushUtils.getSettingInt(keyRetryReallocateInterval, appContext, PushTimeouts.reallocateInterval1);
        int interval = rand.nextInt(timeInterval) + 1;

        Logger.debug(logTag, "[UPNSService] actionReallocate...interval: " + interval);

        final Context context = ctx;
        Handler mHandler = new Handler(ctx.getMainLooper());
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                fetchServerInfo(context);
            }
        }, interval);
    }

    /**
     * 푸시 시작 액션
     * @param ctx
     * @param intent
     */
    public void actionStart(final Context ctx, final Intent intent) {

        // Loads push configuration from the intent extra if present, persists parts of it, and
        // either asks the server for registration status or starts connecting directly.
        appContext = ctx;
        Logger.debug(logTag, logTag + " upnsservice actionStart");
        final Context context = ctx;

        if (intent.getSerializableExtra("push_config_info")!=null) {
            pushConfig = (PushConfig) intent.getSerializableExtra("push_config_info");

            if (pushConfig!=null) {
                PushUtils.setEncryptedString("RESTART_INTERVAL", pushConfig.getRestartInterval(), ctx);
                PushUtils.setEncryptedString("API_TYPE", pushConfig.getApiType(), ctx);
                PushUtils.setEncryptedString("KEY_RECEIVE_CONFIRM_TYPE", pushConfig.getReceiveConfirmType(), ctx);

                try {
                    // RESTART_INTERVAL is in seconds, so "30" becomes 30000 ms; a non-numeric
                    // value uses 60000 and reloads the configuration from PushHandler.
                    PushTimeouts.restartInterval = (Integer.parseInt(pushConfig.getRestartInterval()) * 1000);
                } catch (Exception e) {
                    PushTimeouts.restartInterval = (60000);

                    // 없는 정보일 경우
                    try {
                        PushHandler.getInstance().initConfig(appContext);
                        pushConfig = PushHandler.getInstance().getConfig(appContext);
                    } catch(Exception ee) {

                    }

                }
            }
        }

        if (pushConfig==null) {
            PushHandler.getInstance().initConfig(appContext);
            pushConfig = PushHandler.getInstance().getConfig(appContext);
            if (pushConfig!=null) {
                if (pushConfig.isDebugMode()) {
                    Logger.setDebugMode(appContext, "Y", true);
                }
            }
        }

        // A missing configuration or the "GCM" api type means this MQTT service is not used, so
        // nothing starts.
        if (pushConfig==null || pushConfig.getApiType().equals("GCM")) {
            Logger.error("UPNSService", "[UPNSService] UPNS SERVICE ActionStop.");

            return;
        }

        // 서버정보얻기
        if (PushUtils.checkNetwork(appContext)) {
            Logger.info(" [upnsservice actionStart] network true.");
            UpnsPushService upnsPushService = new UpnsPushService() {
                @Override
                public void onResult(Map<String, String> resultMap) {
                    try {
                        if (resultMap == null) {
                            Logger.info("result is null");

                        } else {
                            Logger.debug(logTag, "SERVER CONFIG task Completed! resultCode:: " + resultMap.toString());
                            if (!resultMap.isEmpty() && resultMap.containsKey("RESULT_CODE")) {
                                // Only result code "200" starts the connection; "500" re-registers
                                // service and user when a CUID is stored; other codes are just
                                // logged.
                                if (resultMap.get("RESULT_CODE").equals("200")) {
                                    // 연결 200 성공 접속 시작
                                    startConnection(context);
                                    Logger.info("start");

                                } else {
                                    Logger.info("result code :" + resultMap.get("RESULT_CODE"));
                                    if (resultMap.get("RESULT_CODE").equals("500")) {
                                        // 재등록
                                        String cuid = PushUtils.getConfigString("CUID", context);
                                        if (!TextUtils.isEmpty(cuid)) {
                                            String cname = PushUtils.getConfigString("CNAME", context);
                                            PushManager.getInstance().registerServiceAndUser(context, cuid, cname);
                                        }

                                    }
                                }

                            } else {
                                Logger.info("result key is null");
                            }
                        }

                    } catch (Exception e) {
                    }
                }
            };
            upnsPushService.onUnregistered(appContext);
        } else {
            // Without network the connection is still started, which registers the connectivity
            // receiver that reconnects once a network appears.
            startConnection(context);
        }
    }

    /**
     * Despite its name this re-subscribes, or reconnects when no connection is live.
     */
    public void onServiceStop(Context ctx) {
        appContext = ctx;

        subscribeTopic();
    }

    /**
     * cancel to reconnect
     *
     * @param ctx
     */
    public void cancelReconnect(Context ctx) {

        // Forces a fresh connection: drops a live one and resets the count before the reconnect
        // check.
        appContext = ctx;

        Logger.debug(logTag, "[UPNSService] cancelReconnect...");

        if (mqttConnection!=null&& mqttConnection.isConnected()) {
            try {
                mqttConnection.disconnect(0);
                mqttConnection = null;
                reconnectCount = 0;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        reconnectIfNecessary(ctx);
    }

    /**
     * Schedules one reconnect through a new Timer; timeout -1 uses the stepped interval, any other
     * value is a fixed delay in ms.
     */
    public void scheduleReconnect(Context ctx, int timeout) {

        appContext = ctx;

        Logger.debug(logTag, "[UPNSService] scheduleReconnect...");

        // The first attempt time is only used for the elapsed-time log and is reset after a
        // successful subscribe.
        if (firstAttemptTime == 0) {
            firstAttemptTime = System.currentTimeMillis();
        }

        long currentTimeMillis = System.currentTimeMillis();
        long timeElapsed = currentTimeMillis - firstAttemptTime;

        Logger.debug(logTag, "[UPNSService] (현재시간-시작시간) = 경과시간: (" + currentTimeMillis + "-" + firstAttemptTime + ") =" + timeElapsed + "ms.");

        // The keyRetryInterval setting steps 1 to 2 to 3, with any other value back to 1; after a
        // success it holds interval 1, so the first default retry waits reconnectInterval2.
        long storedInterval = PushUtils.getStoredLong(keyRetryInterval, appContext, PushTimeouts.reconnectInterval1);
        long interval = PushTimeouts.reconnectInterval1;

        if (storedInterval == PushTimeouts.reconnectInterval1) {
            interval = PushTimeouts.reconnectInterval2;
        } else if (storedInterval == PushTimeouts.reconnectInterval2) {
            interval = PushTimeouts.reconnectInterval3;
        }

        // The step is stored even when a fixed timeout is used, so fixed retries also advance the
        // back-off.
        PushUtils.setEncryptedLong(keyRetryInterval, interval, appContext);

        try {
            // Cancelling first keeps at most one pending retry timer per instance.
            cancelReconnectTimer();

            TimerTask _timerTask = createReconnectTask();

            reconnectTimer = new Timer();
            if (timeout == -1) {
                Logger.verbose("[UPNSService] scheduleReconnect: " + interval + "ms.");
                reconnectTimer.schedule(_timerTask, interval); // 한번 실행. 반복 안함.
            } else {
                Logger.verbose("[UPNSService] scheduleReconnect: " + timeout + "ms.");
                reconnectTimer.schedule(_timerTask, timeout); // 한번 실행. 반복 안함.
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TimerTask createReconnectTask() {

            final TimerTask timerTask = new TimerTask() {

                public void run() {
                    Intent rcv = new Intent();
                    rcv.setClass(appContext, ServiceHandleReceiver.class);
                    rcv.setAction(appContext.getPackageName() + ".RESTART_PUSHSERVICE");
                    rcv.putExtra("ACTION", ".RESTART_PUSHSERVICE");
                    rcv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Runs on the Timer thread; reconnectNow is subject to the 3 s throttle in
                    // reconnect.
                    reconnectNow(appContext);
                }
            };
        return timerTask;

    }

    /**
     * The context is ignored and the message string is used as the topic.
     */
    public void sendMessage(Context ctx, String message) {
        publishMessage(message);
    }

    public void reconnectNow(Context ctx) {
        reconnect(ctx, true);
    }

    /**
     * -1 tells scheduleReconnect to use the stepped interval.
     */
    public void scheduleDefaultReconnect(Context ctx) {
        scheduleReconnect(ctx, -1);
    }

    /**
     * Static, so setRunning on any instance changes what isRunning returns on every instance.
     */
    static boolean running;
    public boolean isRunning() {
      return running;
    }
    public void setRunning(boolean running) {
      UPNSJobService.running = running;
    }

    /**
     * Records the last acquire or release request from setScreenLock, even if no wake lock could
     * be created.
     */
    static boolean wakeLockHeld = false;

    public boolean isWakeLockHeld() {
      return wakeLockHeld;
    }

    /**
     * Static time of the last accepted reconnect, shared across instances; its start value 0 lets
     * the first call through.
     */
    static long lastReconnectTime = 0;

    /**
     * 접속 (접속,재접속)
     * [Restart , Retry]
     * @param ctx
     * @param reconnect
     */
    public void reconnect(Context ctx, boolean reconnect) {

        // Throttles and then runs the reconnect check, fetching server status once per process
        // first when reconnect is true.
        appContext = ctx;

        long cur = System.currentTimeMillis();
        // Calls within 3000 ms of the last accepted one are dropped, for example last at 10000 ms:
        // a call at 12500 returns, one at 13001 proceeds.
        if ((cur - lastReconnectTime) <= 3000) {
            Logger.warn("not yet time to reconnect.");
            return;
        }
        lastReconnectTime = cur;

        if (pushConfig==null) {
            PushHandler.getInstance().initConfig(appContext);
            pushConfig = PushHandler.getInstance().getConfig(appContext);
            if (pushConfig!=null) {
                if (pushConfig.isDebugMode()) {
                    Logger.setDebugMode(appContext, "Y", true);
                }
            }
        }

        // The server status result here is only logged; the flag is set right after the request,
        // so later calls skip it whatever the outcome.
        if (!serverConfigFetched && reconnect) {

            new UpnsPushService() {
                @Override
                public void onResult(Map<String, String> result) {

                    try {
                        Logger.info(new JSONObject(result).toString(2));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.onUnregistered(appContext);

            serverConfigFetched = true;
        }

        reconnectIfNecessary(ctx);
    }


    /**
     * Static so reconnectIfNecessary registers it only once per process.
     */
    static ServiceHandleReceiver screenReceiver;

    /**
     * Shared wake lock; it is nulled after release, so the next acquire creates a new one.
     */
    static PowerManager.WakeLock wakeLock = null;

    /**
     * Acquires or releases a screen wake lock unless KEY_USE_SCREEN_LOCK is false; all exceptions
     * are swallowed.
     */
    public void setScreenLock(boolean aquire, Context ctx) {
        try {
            if (appContext == null && ctx != null) {
                appContext = ctx;
            }

            if (!PushUtils.getBooleanSetting("KEY_USE_SCREEN_LOCK", appContext, true)) {
                return;
            }

            // Set before the lock exists, so it reflects the request, not whether the lock is
            // held.
            wakeLockHeld = aquire;

            if (wakeLock == null) {
                if (appContext != null) {
                    PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                    // SCREEN_DIM with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, and
                    // ON_AFTER_RELEASE keeps it on a little after release.
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MPUSH:POWER");
                }
            }

            // Acquire has no timeout, so the lock stays held until a later call with false.
            if (aquire) {
                if (wakeLock != null && !wakeLock.isHeld()) {
                    wakeLock.acquire();
                }

            } else {
                // release 500 ms 후에 실행.
                Handler h = new Handler();
                // Release runs 500 ms later on the calling thread's Looper; a thread without a
                // Looper makes new Handler() throw, which the catch swallows.
                h.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (wakeLock != null) {
                            if (wakeLock.isHeld()) {
                                wakeLock.release();
                            }
                            wakeLock = null;
                        }

                    }
                }, 500);

            }

        } catch (Exception e) {

        }

    }

    /**
     * Stops the MQTT service when the push status says FCM or GCM; otherwise runs the reconnect
     * check, and returns false so the dispatcher treats the job as finished.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            Logger.info("UPNS start job service ["+params.getTag()+"]");

            Logger.info(PushManager.getInstance().getStatus(this).getApiType());
            // If reading the status throws, the exception is ignored and the reconnect check still
            // runs.
            if (PushManager.getInstance().getStatus(this).getApiType().equals("FCM")
                || PushManager.getInstance().getStatus(this).getApiType().equals("GCM")) {
                PushHandler.getInstance().stopPushService(getApplicationContext());
                return false;
            }
        } catch( Exception e) {

        }

        reconnectIfNecessary(getApplicationContext());
        return false;
    }

    /**
     * Closes the connection and drops the connectivity receiver; returning false asks the
     * dispatcher not to retry the job.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.debug("stop job");
        try {
            UPNSJobService.disconnect();

            // connectivity_change broadcast receivier unregister.
            if (mConnectivityReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException if the receiver was never
                // registered; the catch below logs it.
                appContext.getApplicationContext().unregisterReceiver(mConnectivityReceiver);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 브로드캐스트 리시버를 위한 값 추가
    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {

        // Offline, the connection reference is cleared without a disconnect so the next check
        // builds a new one; online, the reconnect check runs and then the topic is re-subscribed,
        // or connect is called if still disconnected.
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(logTag, "[UPNSService] 네트워크 상태:" + isNetworkAvailable() + " :: 브로커 연결상태 :" + mqttConnection);
            if (!isNetworkAvailable()) {
                try {
                    if (mqttConnection != null) {
                        mqttConnection = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    reconnectIfNecessary(context);
                    subscribeTopic();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Static, so the status request in reconnect is made at most once per process.
     */
    private static boolean serverConfigFetched = false;

    ConnectivityManager.NetworkCallback networkCallback;

    NetworkRequest networkRequest = null;

    boolean networkCallbackRegistered = false;

}
