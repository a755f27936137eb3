/*
 * Drives a social login on top of the SDK singletons. startLogin launches the SDK's login
 * activity, and the shared loginCallback turns its outcome into a profile fetch. fetchUserProfile
 * then reports id, name and email, or a failure, through the inherited callback. logout reports
 * success at once, while disconnect reports only after the token deletion answers. Every result
 * goes through the one results map, whose keys are added but never removed, so values from an
 * earlier call stay in later reports unless overwritten. The constructor initialises the SDK from
 * the registered config before any call.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.melvirio.mcare.framework.auth.social.naver.NaverLoginActivity;

import java.util.HashMap;
import java.util.Map;

import app.settings.StringResources;
import callback.ApiCallback;
import profile.ProfileResponse;
import naver.NaverSdk;
import sns.SnsCallback;
import sns.SignupType;
import sns.SnsKey;
import sns.SnsResult;
import app.mcare.util.AppUtil;
import app.logging.Logger;
import naverlogin.NaverIdLogin;
import naverapi.DeleteTokenListener;
import naverapi.NaverApi;
import naverapi.NaverState;

/**
 * Naver Login Handler
 */
public final class NaverLoginHandler extends BaseLoginHandler {
    /**
     * Shared by every call and every listener. FUNCTION_NAME is set at the start of each public
     * call so the callback can tell which request a result belongs to.
     */
    private Map<SnsKey, String> results = new HashMap<>();
    /**
     * Non-null while a login activity is pending; startLogin refuses a second login until a
     * loginCallback handler sets it back to null.
     */
    private Intent loginIntent = null;

    /**
     * Start Login
     * @param functionName functionName
     */
    public void startLogin(String functionName) {
        NaverIdLogin naverNaverIdLogin = NaverIdLogin.INSTANCE;
        Log.e("testLog", "NaverIdLoginSDK.INSTANCE.getState() " + naverNaverIdLogin.getState());
        // An existing session is ended first, so each login starts from a logged-out state.
        if (NaverState.OK.equals(naverNaverIdLogin.getState())) {
            naverNaverIdLogin.logout();
        }

        results.put(SnsKey.FUNCTION_NAME, functionName);

        // Without the package com.nhn.android.search installed, the SDK is switched to web login
        // before the activity starts.
        if (!AppUtil.isAppInstalled(activity.getApplicationContext(), "com.nhn.android.search")) {
            NaverSdk.getInstance().startWebLogin();
        }

        if (loginIntent == null) {
            loginIntent = new Intent(activity, NaverLoginActivity.class);
            // The callback is handed over through a static field, so it must be set before the
            // activity starts, and the callback of the handler that started last is the one used.
            NaverLoginActivity.loginCallback = loginCallback;
            activity.startActivity(loginIntent);
        } else {
            // A login already in flight is reported at once as a failure with an empty RESULT, and
            // the pending login is left untouched.
            results.put(SnsKey.RESULT, "");
            this.callback.onResult(SignupType.NAVER, SnsResult.FAILURE, results);
        }
    }

    /**
     * Logout
     * @param functionName functionName
     */
    public void logout(String functionName) {
        NaverIdLogin naverNaverIdLogin = NaverIdLogin.INSTANCE;
        naverNaverIdLogin.logout();

        results.put(SnsKey.FUNCTION_NAME, functionName);
        this.callback.onResult(SignupType.NAVER, SnsResult.SUCCESS, results);
    }

    public void disconnect(String functionName) {
        results.put(SnsKey.FUNCTION_NAME, functionName);
        // Reports success when the token is deleted; on failure or error a failure result is
        // delivered.
        deleteToken(true);
    }

    /**
     * With notifyOnSuccess false the deletion is silent both ways: neither success nor failure
     * reaches the callback, as used after a rejected profile.
     */
    private void deleteToken(final Boolean notifyOnSuccess) {
        NaverApi naverApi = new NaverApi();
        naverApi.deleteToken(activity, new DeleteTokenListener() {
            @Override
            public void onSuccess() {
                if (notifyOnSuccess) {
                    callback.onResult(SignupType.NAVER, SnsResult.SUCCESS, results);
                }
            }

            @Override
            public void onFailure(int httpStatus, String message) {
                // HTTP failures are routed into this listener's onError, so both paths share the
                // same reporting.
                onError(httpStatus, message);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (notifyOnSuccess) {
                    results.put(SnsKey.RESULT, message);
                    callback.onResult(SignupType.NAVER, SnsResult.FAILURE, results);
                }
            }
        });
    }

    private void fetchUserProfile() {
        NaverApi naverApi = new NaverApi();
        naverApi.fetchProfile(new ApiCallback<ProfileResponse>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                results.put(SnsKey.RESULT, errorMessage);
                callback.onResult(SignupType.NAVER, SnsResult.FAILURE, results);
            }

            @Override
            public void onSuccess(ProfileResponse result) {
                // A response without a profile sends no result, so the caller hears nothing for
                // that login.
                if (result.getProfile() != null) {
                    String name = result.getProfile().getNickname();
                    String email = result.getProfile().getEmail();
                    // Name is checked before email, so a profile with both empty reports only the
                    // name error. A null value is not equal to "" and passes to the success
                    // branch. Each rejection also deletes the token silently.
                    if ("".equals(name)) {
                        results.put(SnsKey.RESULT, activity.getString(StringResources.errorNameEmpty));
                        callback.onResult(SignupType.NAVER, SnsResult.FAILURE, results);
                        deleteToken(false);
                    } else if ("".equals(email)) {
                        results.put(SnsKey.RESULT, activity.getString(StringResources.errorEmailEmpty));
                        callback.onResult(SignupType.NAVER, SnsResult.FAILURE, results);
                        deleteToken(false);
                    } else {
                        results.put(SnsKey.ID, result.getProfile().getId());
                        results.put(SnsKey.NAME, name);
                        results.put(SnsKey.EMAIL, email);
                        callback.onResult(SignupType.NAVER, SnsResult.SUCCESS, results);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                results.put(SnsKey.RESULT, errorMessage);
                callback.onResult(SignupType.NAVER, SnsResult.FAILURE, results);
            }
        });
    }

    /**
     * Handlers for the login activity's outcome; every branch clears loginIntent, which lets
     * startLogin launch again.
     */
    NaverLoginCallback loginCallback = new NaverLoginCallback() {
        @Override
        public void onSuccess() {
            fetchUserProfile();
            loginIntent = null;
        }

        @Override
        public void onFailure(int httpStatus, String message) {
            Log.e("testLog", "onFailure : " + message);
            String errorCode = "" + httpStatus;
            Logger.log(NaverLoginHandler.class, "nOAuthLoginHandler errorCode: " + errorCode);
            Logger.log(NaverLoginHandler.class, "nOAuthLoginHandler errorDesc: " + message);
            // The failure detail goes only to the log; RESULT is sent empty.
            results.put(SnsKey.RESULT, "");
            callback.onResult(SignupType.NAVER, SnsResult.FAILURE, results);
            loginIntent = null;
        }

        @Override
        public void onError(int errorCode, String errorDesc) {
            String code = "" + errorCode;
            String errMsg = errorDesc;
            Logger.log(NaverLoginHandler.class, "nOAuthLoginHandler2 errorCode: " + code);
            Logger.log(NaverLoginHandler.class, "nOAuthLoginHandler2 errorDesc: " + errMsg);
            results.put(SnsKey.RESULT, "");
            callback.onResult(SignupType.NAVER, SnsResult.FAILURE, results);
            loginIntent = null;
        }
    };

    public NaverLoginHandler(Activity activity, SnsCallback callback) {
        super(activity, callback);

        // The cast needs getConfig to return a NaverConfig for this type; anything else throws
        // ClassCastException during construction.
        NaverConfig naverConfig = (NaverConfig) getConfig(SignupType.NAVER);

        NaverSdk.getInstance().init(activity,
                naverConfig.getClientId(),
                naverConfig.getClientSecret(),
                naverConfig.getClientName());
    }
}
