package mqtt;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * Options of the UPNS MQTT connection.
 */
public class HashUtil extends MqttConnectOptions {

    /**
     * Paho waits for the server's ping reply within the keep-alive interval; it has no separate wait.
     */
    public void setKeepAliveWaitSecs(int seconds) {
    }
}
