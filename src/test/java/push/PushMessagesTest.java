/*
 * Exercises push registration and delivery through PushManager against a push receiver test server
 * and an FCM test server. setUp clears the push code's statics and grants notifications. It then
 * sets an ANDROID_ID, creates the permission content provider, starts the receiver server, and
 * listens on the local broadcast manager for image-refresh messages and ACTION_COMPLETED results.
 * Tests cover FCM and UPNS delivery with notification, tap and ack, the recent message through the
 * JS bridge, unregistration, auth key renewal, guest registration and token refresh, SDK commands,
 * a failing server and an unreadable registration check. await() alternates looper idling with
 * real sleeps so work on other threads can progress.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.melvirio.mcare.PushMessageActivity;
import com.mcore.permission.provider.MCorePermissionProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.mcare.MCareUrls;
import app.push2.PushRegistrationReceiver;
import app.push.PushMessagingService;
import app.settings.AppSettings;
import app.web.JsBridge;
import common.MessageRegistInfo;
import common.PushMessage;
import m.client.push.library.service.UPNSConnectService;
import m.client.push.library.service.UPNSJobService;
import push.util.PushUtils;
import pushserver.FcmServer;
import pushserver.PushReceiverServer;
import start.Phone;
import stubserver.StubServer;

/**
 * Push registration and delivery against the stand-in push receiver server, as WebViewActivity and
 * the bridge call PushManager.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * Action suffixes whose receivers and local paths PushUtils keeps in statics; forgetPushState
     * nulls each one.
     */
    private static final String[] ACTIONS = {".UPNS_MESSAGE_ARRIVED", ".GCM_MESSAGE_ARRIVED", ".ACTION_COMPLETED", ".ACTION_GCM", ".ACTION_UPNS"};
    private Application app;
    /**
     * The "message" extra of each refreshPushImage broadcast, one per message the app stores.
     */
    private final List<String> refreshed = new ArrayList<>();
    /**
     * The BUNDLE extra of each ACTION_COMPLETED broadcast, such as a ".REG_" result after
     * registration or ".REG_GROUP".
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Runs before anything else, so the receivers below go onto a new LocalBroadcastManager
        // instance for this test's application.
        forgetPushState();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A device ID the push code can read.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c8e1a9b3d4067");
        Robolectric.setupContentProvider(MCorePermissionProvider.class); // created with the process on a phone
        // Started before any registration, so the first requests already find it.
        PushReceiverServer.start();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("refreshPushImage"));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getStringExtra("BUNDLE"));
            }
        }, new IntentFilter(app.getPackageName() + ".ACTION_COMPLETED"));
    }

    @After
    public void tearDown() throws Exception {
        PushReceiverServer.stop();
        // Cleared again so no receiver or config outlives this test.
        forgetPushState();
    }

    /** The push code and LocalBroadcastManager keep state in statics, which outlive a test's application. */
    private static void forgetPushState() throws Exception {
        // The private static singleton is nulled so that the next getInstance builds one for the
        // current application instead of keeping an earlier test's receivers.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        for (String action : ACTIONS) {
            PushUtils.setActionReceivers(action, null);
            PushUtils.setLocalPaths(action, null);
        }
        PushUtils.getLocalReceivers().clear();
        PushUtils.getReceiverPaths().clear();
        // The storage cache goes too, so values saved by an earlier test aren't read back.
        PushUtils.storageCache.clear();
        PushHandler.config = null;
        // With configLoaded false and a null config, the next use reads the configuration again
        // from this test's app.
        PushHandler.configLoaded = false;
        PushHandler.lastRegisterTime = 0;
        PushHandler.lastServiceRegisterTime = 0;
    }

    @Test
    public void fcmMessageToRegisteredPatientIsShownAndAcknowledged() throws Exception {
        // The device key the server stores, the FCM token, is what later lookups use.
        PushManager.getInstance().registerServiceAndUser(app, "P123", "홍길동");
        String token = awaitRegistration("P123");
        // The device is registered with PNSID "GCM" and the user's name as CNAME.
        assertEquals("GCM", PushReceiverServer.devices.get(token).get("PNSID"));
        assertEquals("홍길동", PushReceiverServer.devices.get(token).get("CNAME"));

        // send answers how many devices it reached, here the one registered device.
        assertEquals(1, PushReceiverServer.send("P123", "검사 결과가 나왔습니다.", ""));
        // Delivery goes through the messaging service that the FCM server's send started.
        deliverFcm();

        assertMessageShownAndAcknowledged("검사 결과가 나왔습니다.", "GCM");
    }

    @Test
    public void fcmMessageWithoutMpsIsDroppedAsMalformed() throws Exception {
        // A payload without the "mps" part; getToken's result is read directly, which needs the
        // task already complete.
        FcmServer.send(FirebaseMessaging.getInstance().getToken().getResult(), "7", Map.of("message", "{\"aps\":{\"alert\":\"안내\"},\"appid\":\"a\",\"seqno\":\"7\"}"));
        deliverFcm();
        // A malformed message posts no notification.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void receivedMessageIsThePatientsRecentMessageForThePage() throws Exception {
        PushManager.getInstance().registerServiceAndUser(app, "P1001", "홍길동");
        awaitRegistration("P1001");
        PushReceiverServer.send("P1001", "검사 결과가 나왔습니다.", "");
        deliverFcm();
        // A refresh broadcast means the app has stored the message.
        await(() -> !refreshed.isEmpty());

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(page);
        // The answer is a javascript:cb(...) URL; dropping "javascript:cb(" and the last ")"
        // leaves the JSON.
        String answer = recentMessage(page, webView, "P1001");
        // Its "message" is itself a JSON string, parsed again to reach aps.alert.
        JSONObject message = new JSONObject(new JSONObject(answer.substring("javascript:cb(".length(), answer.length() - 1)).getString("message"));
        assertEquals("검사 결과가 나왔습니다.", message.getJSONObject("aps").getString("alert"));
        // A patient with no stored message gets success "true" with an empty message.
        assertEquals("javascript:cb({\"success\":\"true\",\"message\":\"\"})", recentMessage(page, webView, "P2002"));
    }

    @Test
    public void upnsMessageArrivesOverMqtt() throws Exception {
        // The push type is set in the config preferences before registering, so the device
        // registers with PNSID "UPNS" under its psid.
        app.getSharedPreferences(app.getPackageName() + ".PUSH_CONFIG_40", 0).edit().putString("EDIT_PUSH_TYPE", "UPNS").commit();
        PushManager.getInstance().registerServiceAndUser(app, "P123", "홍길동");
        String psid = awaitRegistration("P123");
        assertEquals("UPNS", PushReceiverServer.devices.get(psid).get("PNSID"));
        // Sending only after the subscription is seen avoids a message published before anyone
        // listens.
        await(() -> PushReceiverServer.subscribed.contains(psid));

        assertEquals(1, PushReceiverServer.send("P123", "진료 예약이 확정되었습니다.", ""));
        // No deliverFcm here: the message arrives over the open connection.
        assertMessageShownAndAcknowledged("진료 예약이 확정되었습니다.", "UPNS");

        // doze wake-up: an FCM "DOZ_DUMMY" message has a foreground service restore the connection
        FcmServer.send(FirebaseMessaging.getInstance().getToken().getResult(), "1", Map.of("message", "DOZ_DUMMY"));
        // The FCM delivery started the messaging service; running it makes it start the connect
        // service.
        Robolectric.buildService(PushMessagingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle(100);
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(UPNSConnectService.class.getName(), restart.getComponent().getClassName());
        UPNSConnectService connect = Robolectric.buildService(UPNSConnectService.class, restart).create().startCommand(0, 1).get();
        // The connect service runs in the foreground on the "notifi" channel, and the job service
        // is running afterwards.
        assertEquals("notifi", shadowOf(connect).getLastForegroundNotification().getChannelId());
        assertTrue(UPNSJobService.getInstance().isRunning());

        // after a reboot the keep-alive job is scheduled again, and the connection is made anew with
        // a receiver for network changes
        UPNSJobService.disconnect();
        // Disconnecting, clearing subscriptions and cancelling jobs means anything seen after the
        // boot broadcast was made anew.
        PushReceiverServer.subscribed.clear();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        jobs.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        // The first pending job after boot runs UPNSJobService.
        assertEquals(UPNSJobService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        await(() -> PushReceiverServer.subscribed.contains(psid));
        // The new connection comes with a receiver registered for CONNECTIVITY_ACTION.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));
        // Disconnected so the connection doesn't carry into the next test.
        UPNSJobService.disconnect();
    }

    @Test
    public void unregisteredDeviceGetsNoMoreMessages() throws Exception {
        PushManager.getInstance().registerServiceAndUser(app, "P123", "홍길동");
        awaitRegistration("P123");

        PushManager.getInstance().unregisterPushService(app);
        // Unregistering empties the server's devices and the stored GCM_PSID.
        await(() -> PushReceiverServer.devices.isEmpty() && PushUtils.getConfigString("GCM_PSID", app).isEmpty());
        // With no device left, a send reaches none.
        assertEquals(0, PushReceiverServer.send("P123", "안내", ""));
    }

    @Test
    public void expiredAuthKeyIsRenewedAndTheRequestSentOnceMore() throws Exception {
        PushManager.getInstance().registerServiceAndUser(app, "P123", "홍길동");
        String token = awaitRegistration("P123");
        // All keys the server issued are now expired; the authorization count before the badge
        // request is kept.
        PushReceiverServer.expireAuthKeys();
        long asked = count("asking_authorization.ctl");

        PushManager.getInstance().setBadgeCount(app, "0");
        await(() -> "0".equals(PushReceiverServer.devices.get(token).get("BADGENO")));
        // Exactly one new key request, and the badge request twice: once with the expired key and
        // once after renewal.
        assertEquals(asked + 1, count("asking_authorization.ctl"));
        assertEquals(2L, count("rcv_init_badgeNo.ctl"));
    }

    @Test
    public void guestRegistrationLogoutAndTokenRefresh() throws Exception {
        // No user is given, so the device registers with CUID "GUEST".
        PushManager.getInstance().registerPushService(app);
        String token = awaitRegistration("GUEST");
        PushManager.getInstance().registerPushService(app);
        // Across both calls the server sees one get_service and one appAlive request.
        await(() -> count("rcv_get_service.ctl") == 1 && count("rcv_appAlive.ctl") == 1);
        // The second call doesn't register the service again.
        assertEquals(1L, count("rcv_register_service.ctl"));

        // Cleared so awaitRegistration waits for a new ".REG_" result.
        results.clear();
        PushManager.getInstance().registerServiceAndUser(app, "P123", "홍길동");
        awaitRegistration("P123");
        PushManager.getInstance().setUserTag(app, "P123", "홍길동");
        // The guest registration's device must show CUID "GUEST" again.
        await(() -> "GUEST".equals(PushReceiverServer.devices.get(token).get("CUID")));

        // Deleting the token and handing the service a new one leads to a second device entry.
        FirebaseMessaging.getInstance().deleteToken();
        Robolectric.buildService(PushMessagingService.class).create().get().onNewToken("new");
        await(() -> PushReceiverServer.devices.size() == 2);
    }

    @Test
    public void sdkCommandsJoinGroupSendMessageAndConfirmReading() throws Exception {
        PushManager.getInstance().registerServiceAndUser(app, "P123", "홍길동");
        awaitRegistration("P123");
        // Each SDK command is an ACTION_GCM broadcast whose BUNDLE names the command and whose
        // other extra carries its payload.
        String action = app.getPackageName() + ".ACTION_GCM";
        PushUtils.sendPushBroadcast(app, new Intent(action).putExtra("BUNDLE", ".GCM_REG_GROUP").putExtra("group_info", "G1"));
        MessageRegistInfo message = new MessageRegistInfo();
        message.setServerUrl("https://push.example/");
        message.setPnsid("GCM");
        message.setCuid("P123");
        message.setMessage("외래 진료 안내");
        PushUtils.sendPushBroadcast(app, new Intent(action).putExtra("BUNDLE", ".GCM_SEND_MESSAGE").putExtra("send_msg_info", message));
        PushMessage read = new PushMessage();
        read.setPushType("GCM");
        read.setSeqno("101");
        read.setCuid("P123");
        PushUtils.sendPushBroadcast(app, new Intent(action).putExtra("BUNDLE", ".GCM_READ_CONFIRM").putExtra("read_msg_info", read));

        // Waits for one group-user request, one receipt and a started service.
        await(() -> count("rcv_register_usergroup_user.ctl") == 1 && PushReceiverServer.receipts.size() == 1
                && shadowOf(app).peekNextStartedService() != null);
        // The single receipt is a send result.
        assertEquals("rcv_register_send_result.ctl", PushReceiverServer.receipts.get(0).get("ctl"));
        // The message text must reach the server in the register_message request.
        assertEquals("외래 진료 안내", PushReceiverServer.requests.stream().filter(r -> "rcv_register_message.ctl".equals(r.get("ctl")))
                .findFirst().get().get("MESSAGE"));
    }

    @Test
    public void groupJoinReportsItsResultWhileTheReceiverServerIsDown() throws Exception {
        PushManager.getInstance().registerServiceAndUser(app, "P123", "홍길동");
        awaitRegistration("P123");
        // Every request to the receiver host now gets a 503.
        StubServer.handle(PushReceiverServer.HOST, exchange -> StubServer.respond(exchange, 503, ""));
        // An empty auth key forces a new key request, which fails against the 503.
        PushUtils.saveStringToStorage(app, "GCM_AUTHKEY", "");
        results.clear();

        PushUtils.sendPushBroadcast(app, new Intent(app.getPackageName() + ".ACTION_GCM").putExtra("BUNDLE", ".GCM_REG_GROUP").putExtra("group_info", "G1"));
        // The group join still reports ".REG_GROUP" through ACTION_COMPLETED.
        await(() -> results.contains(".REG_GROUP"));
    }

    @Test
    public void registrationCheckWithAnUnreadableResultDoesNotCrashThePage() throws Exception {
        Phone.playServices();
        // The receiver is tied to a set-up activity, as on a page.
        PushRegistrationReceiver receiver = new PushRegistrationReceiver(Robolectric.buildActivity(Activity.class).setup().get());
        receiver.register();

        // the check's result map as text, as GcmActionReceiver sends it; a failed check's message is no JSON
        Intent completed = new Intent(app.getPackageName() + ".ACTION_COMPLETED").putExtra("API_TYPE", "GCM").putExtra("BUNDLE", ".IS_REGISTERED_SERVICE");
        // RESULT is map-like text, not JSON; idle(0) runs what the broadcast posted.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(completed).putExtra("RESULT", "{RESULT_CODE=400, RESULT_MSG=인증키 요청 오류: HTTP 503}"));
        idle(0);
        // A second broadcast carries no RESULT at all; the test passes if neither broadcast
        // throws.
        LocalBroadcastManager.getInstance(app).sendBroadcast(completed);
        idle(0);
        receiver.unregister();
    }

    /** The FCM stand-in's delivery starts the manifest's messaging service: run it. */
    private void deliverFcm() throws Exception {
        // The next started service is the one the FCM delivery started; its class is taken from
        // the component name and must extend FirebaseMessagingService.
        Intent delivered = shadowOf(app).getNextStartedService();
        Robolectric.buildService(Class.forName(delivered.getComponent().getClassName()).asSubclass(FirebaseMessagingService.class), delivered)
                .create().startCommand(0, 1);
    }

    /** The page's getRecentMessage command through the JS interface; answers the javascript: URL loaded in reply. */
    private static String recentMessage(Activity page, WebView webView, String pId) {
        // idle(0) lets the bridge post its javascript: reply before the last loaded URL is read.
        new JsBridge(page, webView).postMessage("{\"type\":\"command\",\"functionType\":\"getRecentMessage\",\"value\":{\"callbackFn\":\"cb\",\"pId\":\"" + pId + "\"}}");
        idle(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Waits for the server to hold the user's device and the app to report the registration done. */
    private String awaitRegistration(String cuid) throws InterruptedException {
        // Both must hold: the server has a device with this CUID and the app has broadcast a
        // ".REG_" result.
        await(() -> PushReceiverServer.devices.values().stream().anyMatch(d -> cuid.equals(d.get("CUID")))
                && results.stream().anyMatch(result -> result.startsWith(".REG_")));
        // The key of the first matching device, the FCM token or UPNS psid.
        return PushReceiverServer.devices.entrySet().stream().filter(d -> cuid.equals(d.getValue().get("CUID"))).findFirst().get().getKey();
    }

    private void assertMessageShownAndAcknowledged(String text, String pnsid) throws InterruptedException {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Exactly one notification may be posted.
        await(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("notifi", notification.getChannelId());
        assertEquals(text, shadowOf(notification).getContentText());
        // Tapping opens PushMessageActivity, which must start the message list page with the fixed
        // path.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushMessageActivity.class.getName(), tap.getComponent().getClassName());
        Intent list = shadowOf(Robolectric.buildActivity(PushMessageActivity.class, tap).create().get()).getNextStartedActivity();
        assertEquals(MCareUrls.getMessageUrl() + "11100800?nameKey=", list.getStringExtra(AppSettings.BridgeKey.BROWSING_URL.toString()));
        // Exactly one refresh broadcast, carrying this message's text.
        assertEquals(List.of(text), refreshed);
        // The acknowledgement names the push type and the user.
        await(() -> !PushReceiverServer.receipts.isEmpty());
        Map<String, String> receipt = PushReceiverServer.receipts.get(0);
        assertEquals("rcv_register_sent_ack.ctl", receipt.get("ctl"));
        assertEquals(pnsid, receipt.get("PNSID"));
        assertEquals("P123", receipt.get("CUID"));
    }

    private long count(String ctl) {
        // Counts the server requests with this ctl value.
        return PushReceiverServer.requests.stream().filter(r -> ctl.equals(r.get("ctl"))).count();
    }

    private static void idle(long millis) {
        // idle(0) runs only work due now; a positive value also moves the looper clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 50 ms looper time and 50 ms real sleep, about 15 s in all.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(50);
        }
        // A condition still false after the last round fails the test here.
        assertTrue(done.getAsBoolean());
    }
}
