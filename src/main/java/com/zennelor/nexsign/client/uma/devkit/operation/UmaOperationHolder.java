/*
 * Static registry that lets a caller hand a listener and a message converter to the operation
 * activity as intent strings. Each add stores the object under a random UUID key and returns that
 * key, and each get or take returns the entry and removes it, so a key works once and an unknown
 * or reused key gives null.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UmaOperationHolder {

    private static Map<String, UmaDevKit.UmaOperationListener> operationListeners = new HashMap<>();
    private static Map<String, MessageConverter> messageConverters = new HashMap<>();
    /**
     * The activity's listener wrapper clears this on each result.
     */
    private static boolean operating = false;

    static MessageConverter takeMessageConverter(String mcName) {
        MessageConverter returnValue = messageConverters.get(mcName);
        messageConverters.remove(mcName);
        return returnValue;
    }

    public static String addMessageConverter(MessageConverter mc) {
        String mcName = UUID.randomUUID().toString();
        messageConverters.put(mcName, mc);
        return mcName;
    }

    public static String addOperationListener(UmaDevKit.UmaOperationListener listener) {
        String listenerName = UUID.randomUUID().toString();
        operationListeners.put(listenerName, listener);
        return listenerName;
    }

    public static UmaDevKit.UmaOperationListener getOperationListener(String listenerName) {
        UmaDevKit.UmaOperationListener returnValue = operationListeners.get(listenerName);
        operationListeners.remove(listenerName);
        return returnValue;
    }

    public static boolean isOperating() {
        return operating;
    }

    public static void setOperating(boolean op) {
        operating = op;
    }
}
