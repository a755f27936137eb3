package pushserver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for Google's FCM servers: knows the tokens the FirebaseMessaging stand-in handed out and
 * delivers a data message sent to a token to the app's service for com.google.firebase.MESSAGING_EVENT
 * (as its manifest declares it), as FCM does.
 */
public final class FcmServer {

    private static final Map<String, Context> devices = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong();

    private FcmServer() {
    }

    public static void register(String token, Context context) {
        devices.put(token, context.getApplicationContext());
    }

    public static void unregister(String token) {
        if (token != null) {
            devices.remove(token);
        }
    }

    /**
     * Sends a data message; false when the token is unknown (FCM's "NotRegistered").
     */
    public static boolean send(String token, String collapseKey, Map<String, String> data) {
        Context context = devices.get(token);
        if (context == null) {
            return false;
        }
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // Data keys are not checked; FCM rejects reserved ones such as from or those starting with
        // google.
        for (Map.Entry<String, String> e : data.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        intent.putExtra("collapse_key", collapseKey);
        intent.putExtra("from", "push.example");
        intent.putExtra("google.message_id", "0:" + ids.incrementAndGet());
        intent.putExtra("google.sent_time", System.currentTimeMillis());
        intent.putExtra("google.to", token);
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        if (service == null) {
            return false;
        }
        context.startService(intent.setClassName(context, service.serviceInfo.name));
        return true;
    }
}
