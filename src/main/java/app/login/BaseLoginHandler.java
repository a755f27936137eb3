package app.login;

import android.app.Activity;

import sns.SignupType;
import sns.SnsCallback;
import sns.SnsConfig;
import snslogin.SnsLoginManager;

/**
 * Base of the SNS log-in handlers: the calling activity, the callback that gets the results
 * (the Kakao handler calls it tracker) and the configs registered with SnsLoginManager.
 */
public abstract class BaseLoginHandler {
    protected final Activity activity;
    protected final SnsCallback callback;
    /**
     * The same object as callback, so the two names are interchangeable.
     */
    protected final SnsCallback tracker;

    protected BaseLoginHandler(Activity activity, SnsCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.tracker = callback;
    }

    public static SnsConfig getConfig(SignupType type) {
        return SnsLoginManager.getConfig(type);
    }
}
