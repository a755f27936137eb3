package naverlogin;

import android.content.Context;

import naver.NaverSdk;
import naverapi.DeleteTokenListener;
import naverapi.NaverState;
import snsstub.TestAccount;

/**
 * Stand-in for the Naver login SDK (not served): the log-in, which signs in snsstub.TestAccount
 * (or is cancelled by the user when TestAccount.cancel is set), its state and the log-out.
 */
public final class NaverIdLogin {
    public static final NaverIdLogin INSTANCE = new NaverIdLogin();
    private String accessToken;

    public NaverState getState() {
        if (!NaverSdk.getInstance().isInitialized()) {
            return NaverState.NEED_INIT;
        }
        return accessToken == null ? NaverState.NEED_LOGIN : NaverState.OK;
    }

    public void authenticate(Context context, DeleteTokenListener callback) {
        if (getState() == NaverState.NEED_INIT) {
            callback.onError(-1, "sdk is not initialized");
        } else if (TestAccount.cancel) {
            callback.onFailure(-1, "user_cancel");
        } else {
            accessToken = "naver-token-" + TestAccount.id;
            callback.onSuccess();
        }
    }

    public void logout() {
        accessToken = null;
    }
}
