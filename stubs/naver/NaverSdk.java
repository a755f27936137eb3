package naver;

import android.content.Context;

/**
 * Stand-in for the Naver login SDK (not served): its set-up with the app's client values and the
 * choice of the web log-in when the Naver app is missing.
 */
public final class NaverSdk {
    private static final NaverSdk instance = new NaverSdk();
    private String clientId;
    private boolean webLogin;

    public static NaverSdk getInstance() {
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    public boolean isInitialized() {
        return clientId != null;
    }

    public void startWebLogin() {
        webLogin = true;
    }
}
