package mqtt;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;

import java.nio.charset.StandardCharsets;

/**
 * The MQTT connection to the UPNS server (Paho).
 */
public class UpnsConnection extends MqttClient {

    public UpnsConnection(String serverUrl, String clientId, MqttClientPersistence store) throws MqttException {
        super(serverUrl, clientId, store);
    }

    /**
     * With manualAck the app confirms each message itself (agent-receive-confirm "manual").
     */
    public UpnsConnection(String serverUrl, String clientId, MqttClientPersistence store, boolean manualAck) throws MqttException {
        super(serverUrl, clientId, store);
        // Must be set before connect. Paho then waits for messageArrivedComplete before it
        // acknowledges a message.
        setManualAcks(manualAck);
    }

    /**
     * Publishes this client's id on the topic, QoS 1: the receive confirm of the message the topic names.
     */
    public void publish(String topic) throws MqttException {
        // The payload is the client id in UTF-8. The message is not retained, so a later
        // subscriber won't get it.
        publish(topic, getClientId().getBytes(StandardCharsets.UTF_8), 1, false);
    }

    /**
     * Paho pings the server at the keep-alive interval itself; a link found down is connected again.
     */
    public void checkConnection() throws MqttException {
        if (!isConnected()) {
            // reconnect works only after an earlier connect, and it reuses those options.
            reconnect();
        }
    }
}
