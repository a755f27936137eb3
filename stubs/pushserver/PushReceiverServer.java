package pushserver;

import com.sun.net.httpserver.HttpExchange;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/**
 * Stand-in for the push receiver server (the ".ctl" form API at https://push.example/) and its UPNS
 * MQTT broker (moquette, on port 1883 of the stand-in address). It issues AUTHKEYs and UPNS PSIDs,
 * keeps the devices' registrations and delivers a message sent to a user to each of that user's
 * devices: over FCM (FcmServer) for PNSID GCM, over MQTT (topic = PSID) for UPNS and UPNC.
 */
public final class PushReceiverServer {

    public static final String HOST = "push.example";
    public static final int MQTT_PORT = 1883;

    /** PSID -> the registration's fields (PNSID, CUID, CNAME, APP_ID, DEVICE_ID, BADGENO). */
    public static final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** Every request: the endpoint under "ctl" and its decoded form fields. */
    public static final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    /** The MQTT topics (UPNS PSIDs) devices have subscribed to. */
    public static final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    /** Delivery (rcv_register_sent_ack) and read (rcv_register_send_result) receipts. */
    public static final List<Map<String, String>> receipts = new CopyOnWriteArrayList<>();
    private static final Set<String> authKeys = ConcurrentHashMap.newKeySet();
    private static final Map<String, Set<String>> groups = new ConcurrentHashMap<>();
    private static final AtomicInteger seqnos = new AtomicInteger(100);
    private static Server broker;

    private PushReceiverServer() {
    }

    public static synchronized void start() throws IOException {
        StubServer.handle(HOST, PushReceiverServer::handle);
        if (broker == null) {
            Properties config = new Properties();
            config.setProperty("host", System.getProperty("stub.ip", "127.0.0.1"));
            config.setProperty("port", String.valueOf(MQTT_PORT));
            config.setProperty("websocket_port", "disabled");
            config.setProperty("persistence_enabled", "false");
            config.setProperty("allow_anonymous", "true");
            config.setProperty("telemetry_enabled", "false");
            broker = new Server();
            broker.startServer(new MemoryConfig(config), List.of(new AbstractInterceptHandler() {
                @Override
                public String getID() {
                    return "pushserver";
                }

                @Override
                public void onSubscribe(InterceptSubscribeMessage message) {
                    subscribed.add(message.getTopicFilter());
                }

                @Override
                public void onSessionLoopError(Throwable error) {
                }
            }));
        }
    }

    public static synchronized void stop() {
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
        devices.clear();
        requests.clear();
        receipts.clear();
        subscribed.clear();
        authKeys.clear();
        groups.clear();
    }

    /** Forgets every AUTHKEY issued, so the next request that brings one gets 40100. */
    public static void expireAuthKeys() {
        authKeys.clear();
    }

    /**
     * Sends a message to every device registered for the user; returns the number of devices it
     * went to.
     */
    public static int send(String cuid, String alert, String ext) throws JSONException {
        int sent = 0;
        for (Map.Entry<String, Map<String, String>> device : devices.entrySet()) {
            if (!device.getValue().get("CUID").equals(cuid)) {
                continue;
            }
            String psid = device.getKey();
            String seqno = String.valueOf(seqnos.incrementAndGet());
            String sendDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            JSONObject aps = new JSONObject().put("alert", alert);
            if ("GCM".equals(device.getValue().get("PNSID"))) {
                JSONObject mps = new JSONObject().put("appid", device.getValue().get("APP_ID")).put("seqno", seqno)
                        .put("sender", "pushserver").put("senddate", sendDate).put("db_in", "Y")
                        .put("messageuniquekey", "M" + seqno).put("enc", "").put("ext", ext);
                Map<String, String> data = new HashMap<>();
                data.put("message", new JSONObject().put("aps", aps).put("mps", mps).toString());
                if (FcmServer.send(psid, seqno, data)) {
                    sent++;
                }
            } else {
                JSONObject payload = new JSONObject().put("aps", aps).put("SEQNO", seqno).put("SENDERCODE", "pushserver")
                        .put("SENDDATE", sendDate).put("DB_IN", "Y").put("MESSAGEID", "M" + seqno)
                        .put("PSID", psid).put("CUID", cuid).put("EXT", ext);
                broker.internalPublish(MqttMessageBuilders.publish().topicName(psid).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                        .payload(Unpooled.copiedBuffer(payload.toString().getBytes(StandardCharsets.UTF_8))).build(), "pushserver");
                sent++;
            }
        }
        return sent;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String ctl = exchange.getRequestURI().getPath().substring(exchange.getRequestURI().getPath().lastIndexOf('/') + 1);
        Map<String, String> form = new HashMap<>();
        for (String pair : StubServer.body(exchange).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        for (String encoded : new String[]{"CUID", "CNAME", "MESSAGE"}) {
            if (form.containsKey(encoded)) {
                // the client URL-encodes these before its form encoding
                form.put(encoded, URLDecoder.decode(form.get(encoded), "UTF-8"));
            }
        }
        Map<String, String> logged = new HashMap<>(form);
        logged.put("ctl", ctl);
        requests.add(logged);
        try {
            StubServer.respond(exchange, 200, reply(ctl, form).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject reply(String ctl, Map<String, String> form) throws JSONException {
        String psid = form.getOrDefault("PSID", "");
        if (ctl.equals("asking_authorization.ctl")) {
            String key = UUID.randomUUID().toString().replace("-", "");
            authKeys.add(key);
            return result("0000", "OK", new JSONArray().put(new JSONObject().put("AUTHKEY", key)));
        }
        if (ctl.equals("rcv_register_sent_ack.ctl") || ctl.equals("rcv_register_send_result.ctl")) {
            Map<String, String> receipt = new HashMap<>(form);
            receipt.put("ctl", ctl);
            receipts.add(receipt);
            return result("0000", "OK", new JSONArray());
        }
        if (!authKeys.contains(form.getOrDefault("AUTHKEY", ""))) {
            return result("40100", "auth expired", new JSONArray().put(new JSONObject()));
        }
        Map<String, String> device = devices.get(psid);
        switch (ctl) {
            case "rcv_register_service.ctl":
            case "new_rcv_register_service_and_user.ctl": {
                String pnsid = form.get("PNSID");
                if (!"GCM".equals(pnsid) && psid.isEmpty()) {
                    psid = "U" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                }
                Map<String, String> registration = new HashMap<>();
                for (String field : new String[]{"PNSID", "CUID", "CNAME", "APP_ID", "DEVICE_ID"}) {
                    registration.put(field, form.getOrDefault(field, ""));
                }
                devices.put(psid, registration);
                return result("0000", "OK", new JSONArray().put(broker(new JSONObject(), "UPNSIP", "PORT")
                        .put("AUTHKEY", form.get("AUTHKEY")).put("PSID", psid)));
            }
            case "rcv_get_service.ctl": {
                String state = device == null ? "N" : device.get("CUID").equals(form.get("CUID")) ? "Y" : "C";
                return result("0000", "OK", new JSONArray().put(new JSONObject().put("ISREGISTERED", state)));
            }
            case "rcv_delete_service.ctl":
                devices.remove(psid);
                return result("0000", "OK", new JSONArray());
            case "rcv_register_user.ctl":
                if (device == null) {
                    return result("0001", "not registered", new JSONArray());
                }
                device.put("CUID", form.get("CUID"));
                device.put("CNAME", form.getOrDefault("CNAME", ""));
                return result("0000", "OK", new JSONArray().put(broker(new JSONObject(), "UPNSIP", "PORT")));
            case "rcv_register_usergroup_user.ctl":
                groups.computeIfAbsent(form.get("GROUPSEQ"), g -> new HashSet<>()).add(form.get("CUID"));
                return result("0000", "OK", new JSONArray());
            case "rcv_delete_usergroup_user.ctl":
                groups.getOrDefault(form.get("GROUPSEQ"), new HashSet<>()).remove(form.get("CUID"));
                return result("0000", "OK", new JSONArray());
            case "rcv_register_message.ctl":
                return result("0000", "OK", new JSONObject().put("SENT", send(form.get("CUID"), form.get("MESSAGE"), form.get("EXT"))));
            case "rcv_init_badgeNo.ctl":
                if (device != null) {
                    device.put("BADGENO", form.get("BADGENO"));
                }
                return result("0000", "OK", new JSONArray());
            case "rcv_appAlive.ctl":
                return result("0000", "OK", new JSONArray());
            case "rcv_comm_configuration.ctl":
                return result("0000", "OK", broker(new JSONObject().put("RECONNECT_PERIOD", 5).put("KEEPALIVE_PERIOD", 3)
                        .put("SERVICE_STOP", "N"), "CONNECT_IP", "CONNECT_PORT"));
            case "reAllocateUpns.ctl":
                return result("0000", "OK", broker(new JSONObject(), "UPNSIP", "PORT"));
            default:
                return result("9999", "unknown request " + ctl, new JSONArray());
        }
    }

    private static JSONObject broker(JSONObject body, String hostKey, String portKey) throws JSONException {
        return body.put(hostKey, HOST).put(portKey, String.valueOf(MQTT_PORT));
    }

    private static JSONObject result(String code, String message, Object body) throws JSONException {
        return new JSONObject().put("HEADER", new JSONObject().put("RESULT_CODE", code).put("RESULT_BODY", message)).put("BODY", body);
    }
}
