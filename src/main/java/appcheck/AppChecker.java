package appcheck;

import android.app.Activity;
import android.os.Handler;

import com.ixvivia.appiron.android.AppIron;
import com.ixvivia.appiron.android.AppIronResult;

/**
 * App-integrity check against the AppIron server. It runs off the main thread (AppIron refuses
 * the main thread) and posts to the handler the token when the app is genuine, the Throwable when
 * the check could not be made, or the result itself when it holds no token.
 */
public class AppChecker {

    private static final String ENDPOINT = "https://appiron.example/appiron/auth";
    private static final int TIMEOUT_MS = 10000;
    private static final AppChecker instance = new AppChecker();

    public static AppChecker getInstance() {
        return instance;
    }

    /**
     * A new thread runs each check; nothing stops two checks from running at once.
     */
    public void check(Activity activity, Handler handler) {
        new Thread(() -> {
            Object obj;
            try {
                AppIronResult result = AppIron.getInstance(activity).authenticateApp(ENDPOINT, TIMEOUT_MS);
                // A result without a token is posted whole, so the handler can tell it apart from
                // a token string and from a Throwable.
                obj = result.getToken() != null ? result.getToken() : result;
            } catch (Throwable t) {
                obj = t;
            }
            // Every outcome uses what 0, so the handler tells them apart by the object's type.
            handler.obtainMessage(0, obj).sendToTarget();
        }).start();
    }
}
