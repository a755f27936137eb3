/*
 * Common view of every parsed bridge message: its command, its kind and its flat string data.
 */
package app.message;

import app.settings.AppSettings;

import java.util.Map;

public interface BridgeMessage {
    AppSettings.BridgeCommand getFunctionType();
    AppSettings.MessageType getMessageType();
    Map<String, String> getDataMap();
}
