/*
 * Receives MQTT messages for UPNS, drops those whose SEQNO was already recorded, and records and
 * rebroadcasts new ones locally. A lost connection only logs and asks UPNSJobService to schedule a
 * reconnect.
 */
package callback;

import android.content.Context;
import android.content.Intent;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import app.logging.Logger;
import m.client.push.library.service.UPNSJobService;
import push.util.PushUtils;

/**
 * Hands each UPNS (MQTT) message on as the local broadcast <package>.UPNS_MESSAGE_ARRIVED, once per
 * SEQNO, and reconnects when the connection drops.
 */
public class UpnsCallback implements MqttCallback {

    private final Context context;

    public UpnsCallback(Context context) {
        this.context = context;
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        // A payload that isn't a JSON object throws JSONException, which leaves messageArrived
        // before anything is saved or sent.
        String seqno = new JSONObject(payload).optString("SEQNO");
        if (PushUtils.isUpnsSeqnoExists(context, seqno)) {
            Logger.info("UPNS is already received : " + seqno);
            return;
        }
        // Saving comes before the broadcast, so a redelivered message with this SEQNO is dropped
        // by the check above.
        PushUtils.saveUpnsSeqno(context, seqno);
        Intent intent = new Intent(context.getPackageName() + ".UPNS_MESSAGE_ARRIVED");
        // The decoded text goes out twice, as JSON and ORIGINAL_PAYLOAD_STRING, and the raw bytes
        // as ORIGINAL_PAYLOAD_BYTES; PSID carries the MQTT topic.
        intent.putExtra("JSON", payload);
        intent.putExtra("PSID", topic);
        intent.putExtra("ORIGINAL_PAYLOAD_STRING", payload);
        intent.putExtra("ORIGINAL_PAYLOAD_BYTES", message.getPayload());
        PushUtils.sendLocalBroadcast(context, ".UPNS_MESSAGE_ARRIVED", intent);
    }

    @Override
    public void connectionLost(Throwable cause) {
        Logger.warn("[UpnsCallback] connection lost: " + cause);
        UPNSJobService.getInstance().scheduleDefaultReconnect(context);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
