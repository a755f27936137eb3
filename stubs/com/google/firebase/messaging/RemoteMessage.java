package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: a message as the FCM stand-in delivers it,
 * read from the extras of the MESSAGING_EVENT intent ("google.*" and "collapse_key"/"from" are the
 * envelope, every other extra is data).
 */
public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Keys starting with "gcm." stay in the data here; FCM drops them.
            if (!key.startsWith("google.") && !key.equals("collapse_key") && !key.equals("from") && !key.equals("message_type")) {
                data.put(key, bundle.getString(key));
            }
        }
        return data;
    }

    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getMessageId() {
        return bundle.getString("google.message_id");
    }

    public String getMessageType() {
        return bundle.getString("message_type");
    }

    public String getTo() {
        return bundle.getString("google.to");
    }

    public long getSentTime() {
        return bundle.getLong("google.sent_time");
    }

    public int getTtl() {
        return bundle.getInt("google.ttl");
    }
}
