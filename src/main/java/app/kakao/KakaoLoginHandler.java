/*
 * Runs a Kakao login and user-info flow through AuthHelper and turns each asynchronous result into
 * a tracker entry under SignupType.KAKAO. fetchUser requests the user. If that fails, retryLogin
 * either refreshes a valid token, handled by handleLoginResult, or starts a full login through the
 * shared callback, handled by handleTokenResult. Both success paths end in requestUserInfo and
 * handleUserInfo. Results collect in one params map, and a "signup" preference written after each
 * user lookup is read later by checkSignup.
 */
package app.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.AuthError;
import com.kakao.sdk.common.model.AuthErrorCause;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;
import com.kakao.sdk.user.model.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.HashMap;
import java.util.Map;

import sns.SignupType;
import sns.SnsCallback;
import sns.SnsKey;
import sns.SnsResult;

import app.auth.AuthHelper;

import app.login.BaseLoginHandler;

public class KakaoLoginHandler extends BaseLoginHandler {

    /**
     * Shared by every method and never cleared in this class, so keys set by an earlier call, such
     * as ID or FUNCTION_NAME, stay in later tracker entries.
     */
    private final Map<SnsKey, String> params = new HashMap<>();
    /**
     * Built once, so both login() calls send their results to handleTokenResult. The lambda
     * returns null because a Kotlin Unit-returning function, seen from Java, must still return a
     * value.
     */
    private final Function2<OAuthToken, Throwable, Unit> callback;

    public KakaoLoginHandler(Activity activity, SnsCallback snsCallback) {
        super(activity, snsCallback);
        this.callback = (oAuthToken, throwable) -> {
            handleTokenResult(oAuthToken, throwable);
            return null;
        };
    }

    /**
     * Stores the name first so the tracker entry written by handleUserResult carries it. A failed
     * lookup falls through to retryLogin.
     */
    public void fetchUser(String functionName) {
        this.params.put(SnsKey.FUNCTION_NAME, functionName);
        AuthHelper.getInstance().me((user, throwable) -> {
            handleUserResult(user, throwable);
            return null;
        });
    }

    /**
     * Logs success directly, with an empty RESULT and no AuthHelper request.
     */
    public void reportSuccess(String functionName) {
        this.params.put(SnsKey.RESULT, "");
        this.params.put(SnsKey.FUNCTION_NAME, functionName);
        this.tracker.log(SignupType.KAKAO, SnsResult.SUCCESS, this.params);
    }

    public void checkSignup(String functionName) {
        SharedPreferences pref = activity.getSharedPreferences("signup", Context.MODE_PRIVATE);
        // Defaults to true when nothing is stored, so signup runs until a user lookup saves false.
        boolean result = pref.getBoolean("signup", true);

        if (result) {
            Map<String, String> regiMap = new HashMap<>();
            AuthHelper.getInstance().signup(regiMap, (throwable) -> {
                logSignupResult(throwable);
                return null;
            });
        }
    }

    public void unlink(String functionName) {
        // The tracker entry below is written as soon as this request is issued, not from its
        // callback, so it is logged whatever the unlink outcome. An empty functionName skips it.
        AuthHelper.getInstance().unlink((throwable) -> {
            logUnlinkResult(throwable);
            return null;
        });
        if (!"".equals(functionName)) {
            this.params.put(SnsKey.FUNCTION_NAME, functionName);
            this.tracker.log(SignupType.KAKAO, SnsResult.SUCCESS, this.params);
        }
    }

    /**
     * A valid stored token is refreshed and handled by handleLoginResult. Otherwise a full login
     * reports through callback to handleTokenResult.
     */
    private void retryLogin() {
        if (AuthHelper.getInstance().hasValidToken(activity)) {
            AuthHelper.getInstance().refreshToken(activity, (oAuthToken, throwable) -> {
                handleLoginResult(oAuthToken, throwable);
                return null;
            });
        } else {
            AuthHelper.getInstance().login(activity, callback);
        }
    }

    /**
     * Falls back to login only once, because that login reports to handleTokenResult, which logs
     * failure instead of retrying. If both token and error are null, nothing is logged.
     */
    private Unit handleLoginResult(OAuthToken token, Throwable error) {
        if (error != null) {
            // A cancel or denial by the user is reported as failure; other errors fall back to the account login
            if ((error instanceof ClientError && ((ClientError) error).c() == ClientErrorCause.Cancelled)
                    || (error instanceof AuthError && ((AuthError) error).b() == AuthErrorCause.AccessDenied)) {
                this.params.put(SnsKey.RESULT, "");
                this.tracker.log(SignupType.KAKAO, SnsResult.FAILURE, this.params);
            } else {
                AuthHelper.getInstance().login(activity, callback);
            }
        } else if (token != null) {
            requestUserInfo();
        }
        return null;
    }

    /**
     * Any error, including a user cancel, is logged as failure with no further retry.
     */
    private Unit handleTokenResult(OAuthToken token, Throwable throwable) {
        if (throwable != null) {
            this.params.put(SnsKey.RESULT, "");
            this.tracker.log(SignupType.KAKAO, SnsResult.FAILURE, this.params);
        } else if (token != null) {
            requestUserInfo();
        }
        return null;
    }

    private Unit handleUserResult(User user, Throwable throwable) {
        if (throwable != null) {
            retryLogin();
        } else if (user != null) {
            this.params.put(SnsKey.ID, String.valueOf(user.b()));
            // Email and name are logged as empty here; only handleUserInfo fills them.
            this.params.put(SnsKey.EMAIL, "");
            this.params.put(SnsKey.NAME, "");
            this.tracker.log(SignupType.KAKAO, SnsResult.SUCCESS, this.params);
            // equals treats a null value as not FALSE, so the stored flag is then false.
            boolean isSignup = Boolean.FALSE.equals(user.a());
            SharedPreferences.Editor edit = activity.getSharedPreferences("signup", Context.MODE_PRIVATE).edit();
            edit.putBoolean("signup", isSignup);
            edit.apply();
        }
        return null;
    }

    private static Unit logSignupResult(Throwable error) {
        if (error != null) {
            Log.e("testLog", "signup 실패", error);
        } else {
            Log.i("testLog", "signup 성공");
        }

        return null;
    }

    private static Unit logUnlinkResult(Throwable t) {
        if (t != null) {
            Log.e("testLog", "연결 끊기 실패", t);
        } else {
            Log.i("testLog", "연결 끊기 성공. SDK에서 토큰 삭제 됨");
        }
        return null;
    }

    /**
     * Unlike handleUserResult, an error here is only written to Log, which ends the flow without a
     * tracker entry.
     */
    private Unit handleUserInfo(User user, Throwable throwable) {
        if (throwable != null) {
            Log.e("testLog", "사용자 정보 요청 실패", throwable);
        } else if (user != null) {
            Log.e("testLog", "user.id " + user.b());
            this.params.put(SnsKey.ID, String.valueOf(user.b()));

            String email = user.c().a();
            // A null or empty value becomes the empty string; the name on the next line is stored
            // unchanged.
            this.params.put(SnsKey.EMAIL, email == null || email.isEmpty() ? "" : email);
            this.params.put(SnsKey.NAME, user.c().b());
            this.tracker.log(SignupType.KAKAO, SnsResult.SUCCESS, this.params);
            // Compares by reference with the Boolean.FALSE constant, so a null value yields false.
            boolean isSignup = user.a() == Boolean.FALSE;

            SharedPreferences.Editor edit = activity.getSharedPreferences("signup", Context.MODE_PRIVATE).edit();
            edit.putBoolean("signup", isSignup);
            edit.apply();
        }
        return null;
    }
    private void requestUserInfo() {
        AuthHelper.getInstance().me((user, throwable) -> {
            handleUserInfo(user, throwable);
            return null;
        });
    }
}
