package appiron;

import android.content.Context;

import com.ixvivia.appiron.android.AppIron;
import com.ixvivia.appiron.android.AuthRequest;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the AppIron SDK's native library (Robolectric shadow of AppIron's native methods).
 * Loading the libraries is skipped; newAuthApp sends the app's package and version through the
 * SDK's own AuthRequest.sendRequest and turns the server's answer into the native result: "0000"
 * with a session and token, "1101"+message when the server refuses, "9001"+message when the
 * request can't be made.
 */
@Implements(AppIron.class)
public class ShadowAppIron {

    private String sessionId;
    private String token;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected String newAuthApp(Context context, String packageName, String appVersion, AuthRequest request) {
        try {
            JSONObject reply = new JSONObject(request.sendRequest(
                    new JSONObject().put("packageName", packageName).put("appVersion", appVersion).toString()));
            if (!reply.has("token")) {
                return "1101" + reply.optString("message");
            }
            sessionId = reply.getString("sessionId");
            token = reply.getString("token");
            return "0000";
        } catch (Exception e) {
            return "9001" + e;
        }
    }

    @Implementation
    protected String getSessionId() {
        return sessionId;
    }

    @Implementation
    protected String getToken() {
        return token;
    }
}
