/*
 * Runs bind, login and unbind requests against PassService with a fingerprint or iris
 * authenticator, and reports the results to an UmaDevKit operation listener. Construction
 * initializes the service and reports availability through AvailableCallback. requestPassOperation
 * then turns an operation type string into a numeric code. When the device has an in-display
 * fingerprint sensor, the service's own calls run the whole operation. Otherwise a prepare call
 * runs first, this class shows its own fingerprint dialog or iris preview, and a biometric match
 * triggers the final service call. The operationCode field carries the current phase between these
 * callbacks.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import com.google.common.io.BaseEncoding;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.sdk.PassService;
import com.samsung.android.authfw.pass.sdk.PassUnsupportedException;
import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager;
import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;
import com.samsung.android.authfw.pass.sdk.listener.AuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.BindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForBindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForUnbindListener;
import com.samsung.android.authfw.pass.sdk.listener.UnbindListener;
import com.zennelor.nexsign.client.uma.devkit.R;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.util.PassBizCode;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;
import com.zennelor.nexsign.spec.uma.message.component.UmaAuthenticatorData;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PassOperationManager {
    private static final String TAG = "PassOperationManager";

    /**
     * Receives one availability status code from the constructor path, coming either from
     * checkPassServiceState or from the caught initialization exceptions. A null callback makes
     * notifyStatus do nothing.
     */
    interface AvailableCallback {
        void onStatus(int errorCode);
    }

    private final Activity activity;
    private final PassService passService;
    private final PassBizCode.PassBizType passBizType;
    private final AvailableCallback availableCallback;

    /**
     * Epoch milliseconds until which fingerprint identification stays locked out; 0 or a past time
     * means unlocked. Being static, a lockout carries over to a new manager instance in the same
     * process.
     */
    private static long fingerprintLockUntil;
    /**
     * Shared by all instances and overwritten by each constructor that finds the
     * samsungpass_registered_app_id string resource. It is used as the app id in every
     * AuthenticateArgs.
     */
    private static String samsungPassAppId = "";

    private FingerprintManager fingerprintManager = null;
    private IrisManager irisManager = null;
    /**
     * Shared by the fingerprint and iris paths; both stop methods cancel it if it is not already
     * canceled.
     */
    private CancellationSignal cancellationSignal = null;
    private LinearLayout irisRootView = null;
    /**
     * Built once by showFingerprintDialog and then reused. It is set back to null only when a
     * lockout countdown finishes, so the next show builds a fresh dialog.
     */
    private AlertDialog authDialog = null;
    /**
     * Both view references point into the dialog's layout and stay null until
     * showFingerprintDialog first runs. updateFingerprintView and showHelpMessage must therefore
     * only be reached after the dialog is built.
     */
    private TextView messageView = null;
    private ImageView iconView = null;
    /**
     * At most one timer runs at a time, because startCountDown cancels the previous one before
     * creating another.
     */
    private CountDownTimer countDownTimer = null;

    /**
     * userId and accessToken are filled in by requestPassOperation and read by
     * buildAuthenticateArgs.
     */
    private String userId = "";
    private String accessToken = "";
    /**
     * Set only from the constructor's attachment: Fingerprint, Iris, or left empty. When empty,
     * initializeBiometrics reports an unsupported authenticator.
     */
    private String authenticatorName = "";
    /**
     * Holds a prepare code (0, 10 or 20) while the in-app UI is up, or a final code (1, 11 or 21)
     * on the in-display path. The biometric success callbacks read it to pick the final call,
     * which is the prepare code plus one.
     */
    private int operationCode;

    /**
     * Stays null if the package lookup in the constructor fails.
     */
    private String appVersionName;

    /**
     * Selects the biz code, so it must be set before buildAuthenticateArgs runs;
     * prepareForOperation and startOperation assign it first.
     */
    private PassBizCode.PassOperationType passOperationType;

    /**
     * Set by requestPassOperation. notifyFailure and the result listeners call it without a null
     * check, so they rely on a request having been made.
     */
    private UmaDevKit.UmaOperationListener operationListener;

    /**
     * Reads the app version and app id, picks the authenticator from the attachment string, then
     * initializes the service. For the three caught exception types, availability is reported
     * through availableCallback rather than thrown.
     */
    public PassOperationManager(Activity activity, String authenticatorAttachment, PassBizCode.PassBizType passBizType, AvailableCallback availableCallback) {
        Log.v(TAG, "create PassOperationManager");
        this.activity = activity;
        this.availableCallback = availableCallback;
        this.passBizType = passBizType;

        try {
            appVersionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Can not find App Version");
        }

        final Context context = activity;
        try {
            // Looks the app id up by resource name so the hosting app can supply it. An id of 0
            // means the resource does not exist, and the static value is left as it was.
            @SuppressLint("DiscouragedApi") int id = context.getResources().getIdentifier("samsungpass_registered_app_id", "string", context.getPackageName());
            if (id != 0) samsungPassAppId = context.getString(id);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        // Any other attachment leaves authenticatorName empty. Construction still proceeds, and
        // the failure surfaces only when an operation is requested.
        if ("SAMSUNGPASS_FINGER".equals(authenticatorAttachment)) {
            authenticatorName = "Fingerprint";
        } else if ("SAMSUNGPASS_IRIS".equals(authenticatorAttachment)) {
            authenticatorName = "Iris";
        }

        passService = PassService.getInstance(activity.getApplicationContext());

        UmaStatusCode statusError = null;
        try {
            passService.initialize();
            Log.v(TAG, "pass initialize");

            // On success the state check reports its own status, so the return skips the shared
            // notifyStatus below.
            checkPassServiceState();
            return;
        } catch (PassUnsupportedException e) {
            if (e.getErrorType() == PassUnsupportedException.VERSION_NOT_SUPPORTED) {
                Log.w(TAG, "You need to upgrade OS.. To use samsungPass service, upgrade os version");
                PassService.updateSamsungPass(activity);
                statusError = UmaStatusCode.PASS_CLIENT_NEED_TO_UPDATE_PASS_SERVICE;
            } else {
                Log.w(TAG, "not support device");
                statusError = UmaStatusCode.PASS_CLIENT_NOT_SUPPORT_DEVICE;
            }
        } catch (SecurityException e) {
            Log.w(TAG, "Permission is denied.. To use samsungPass service, add permission on to the manifest");
            statusError = UmaStatusCode.PASS_CLIENT_PERMISSION_DENIED;
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "IllegalArgumentException. activity is null");
            statusError = UmaStatusCode.PASS_CLIENT_ILLEGALARGUMENT_ERROR;
        }

        // Every catch branch assigns statusError, so exactly one error status is reported when
        // initialize throws a caught type. Any other exception propagates out of the constructor.
        notifyStatus(statusError.getCode());
    }

    /**
     * Returns the static id, which reflects the last constructor that found the resource, or its
     * initial value if none has.
     */
    static String getSamsungPassAppId() {
        return samsungPassAppId;
    }

    /**
     * Returns one unpadded base64 SHA-256 digest per signing certificate, in the order
     * PackageManager lists them. An unknown package yields an empty list, and a missing SHA-256
     * provider skips that signature instead of failing. Each entry is 43 characters, since a
     * 32-byte digest encodes to 43 base64 characters without padding.
     */
    @SuppressLint("PackageManagerGetSignatures")
    private static List<String> getSignatureHashes(Context context, String packageName) {
        List<String> certStringList = new ArrayList<>();

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "PackageManager.NameNotFoundException" + e.getMessage());
            return certStringList;
        }

        for (Signature signature : packageInfo.signatures) {
            MessageDigest messageDigest;
            try {
                messageDigest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                Log.w(TAG, "NoSuchAlgorithmException");
                continue;
            }
            messageDigest.update(signature.toByteArray());
            byte[] certHash = messageDigest.digest();
            String encoded = BaseEncoding.base64().omitPadding().encode(certHash);
            certStringList.add(encoded);
        }
        return certStringList;
    }

    /**
     * Concatenates the bytes of every per-certificate hash string and base64-encodes the result
     * again without padding. Example: one signature gives a 43-byte concatenation that encodes to
     * 58 characters. The 1024-byte buffer holds 23 hashes (989 bytes); a 24th would need 1032, and
     * ByteBuffer.put would throw BufferOverflowException.
     */
    static String computeSignatureHash(Context context) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
        for (final String hash : getSignatureHashes(context, context.getPackageName())) {
            byteBuffer.put(hash.getBytes());
        }
        // Only the filled prefix up to position() is encoded, not the whole backing array; with no
        // signatures this is an empty array.
        final byte[] overallHash = Arrays.copyOfRange(byteBuffer.array(), 0, byteBuffer.position());
        return BaseEncoding.base64().omitPadding().encode(overallHash);
    }

    /**
     * First phase of the in-app UI path: asks the service to prepare, and the matching prepare
     * listener shows the fingerprint dialog or iris view on status 0. Codes other than 0, 10 and
     * 20 fall through with no call and no callback.
     */
    private void prepareForOperation(int operation) {
        Log.v(TAG, "operation: " + operation);
        operationCode = operation;

        switch (operationCode) {
            case 0:
                // passOperationType is assigned before buildAuthenticateArgs so the args carry the
                // biz code for this operation.
                passOperationType = PassBizCode.PassOperationType.BIND;
                passService.prepareForBind(buildAuthenticateArgs(), prepareForBindListener);
                break;
            case 10:
                passOperationType = PassBizCode.PassOperationType.LOGIN;
                passService.prepareForAuthenticate(buildAuthenticateArgs(), prepareForAuthenticateListener);
                break;
            case 20:
                passOperationType = PassBizCode.PassOperationType.UNBIND;
                passService.prepareForUnbind(buildAuthenticateArgs(), prepareForUnbindListener);
                break;
        }
    }

    /**
     * The message argument is only logged; the listener receives the mapped UmaStatusCode and the
     * text of the mapped string resource. Example: notifyFailure(49, ...) delivers
     * PASS_CLIENT_BIND_NOT_SUPPORTED_AUTHNR_TYPE with pass_error_message_213049.
     */
    private void notifyFailure(int statusCode, String message) {
        Log.v(TAG, "origin pass errorcode: " + statusCode + ", message: " + message);

        int[] mappedCodeAndMessage = mapErrorCode(statusCode);
        operationListener.onFailure(mappedCodeAndMessage[0], activity.getString(mappedCodeAndMessage[1]));
    }

    /**
     * Second phase of the in-app path, reached from a biometric success callback with the final
     * code. Fingerprint calls pass null as the data argument, while iris calls forward the bytes
     * received from IrisManager.
     */
    private void executeOperation(int operationCode, byte[] wrappedObject) {
        Log.v(TAG, "operate #5: " + operationCode);
        // Replaces the prepare code with the final code, so a second success callback would land
        // in the undefined-code branch.
        this.operationCode = operationCode;

        switch (authenticatorName) {
            case "Fingerprint":
                switch (this.operationCode) {
                    case 1:
                        passService.bind(bindListener, null);
                        break;
                    case 11:
                        passService.authenticate("Fingerprint", authenticateListener, null);
                        break;
                    case 21:
                        passService.unbind(unbindListener, null);
                        break;
                    default:
                        // 255 is not listed in mapErrorCode, so the listener gets
                        // UMA_CLIENT_UNKNOWN.
                        notifyFailure(255, "not define operation");
                        break;
                }
                break;
            case "Iris":
                Log.v(TAG, wrappedObject != null ? "mWrappedData length " + wrappedObject.length : "mWrappedData is null");

                switch (this.operationCode) {
                    case 1:
                        passService.bind(bindListener, wrappedObject);
                        break;
                    case 11:
                        passService.authenticate("Iris", authenticateListener, wrappedObject);
                        break;
                    case 21:
                        passService.unbind(unbindListener, wrappedObject);
                        break;
                    default:
                        notifyFailure(255, "not define operation");
                        break;
                }
                break;
            default:
                notifyFailure(255, "not define authenticator");
                break;
        }
    }

    /**
     * Runs one of two timers. A nonzero millis shows a lockout countdown that ticks every 100 ms,
     * then dismisses and discards the dialog and restarts identification on a new one. Zero millis
     * is a one-second pause, after which identification restarts if retryIdentify is set, or the
     * normal prompt is shown again otherwise.
     */
    private void startCountDown(final TextView messageView, final long millis, final boolean retryIdentify) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (millis != 0) {
            countDownTimer = new CountDownTimer(millis, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (messageView != null) {
                        // Rounds the remaining time up to whole seconds for display: 29950 ms
                        // shows 30, and 900 ms shows 1.
                        String text = String.format(activity.getResources().getString(R.string.try_again_in_second), (millisUntilFinished / 1000) + 1);
                        messageView.setText(text);
                    }
                }

                @Override
                public void onFinish() {
                    // Dismissal is skipped when the activity is finishing or destroyed, and
                    // dismiss errors are only logged.
                    if (authDialog != null && authDialog.isShowing() && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        try {
                            authDialog.dismiss();
                        } catch (IllegalArgumentException e) {
                            Log.w(TAG, e.getMessage());
                        }
                    }
                    // Clearing the reference forces showFingerprintDialog to build a new dialog,
                    // so the restart below works on fresh views.
                    authDialog = null;
                    // The timer lasted until the lock time, so this restart normally passes the
                    // lock check and calls startIdentify.
                    startFingerprintIdentify(false);
                }
            };
        } else {
            countDownTimer = new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (retryIdentify) {
                        startFingerprintIdentify(false);
                    } else {
                        updateFingerprintView(false);
                    }
                }
            };
        }

        countDownTimer.start();
    }

    /**
     * Shows a sensor help text with the miss icon. After the one-second pause it restores the
     * normal prompt without restarting identification. Without an activity or FingerprintManager
     * it fails with code 49.
     */
    @TargetApi(23)
    private void showHelpMessage(String helpString) {
        if (activity == null || fingerprintManager == null) {
            notifyFailure(49, "not found fingerprint");
            return;
        }

        showFingerprintDialog();
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.abd_pass_fingerprint_miss);
        messageView.setText(helpString);

        startCountDown(messageView, 0L, false);
    }

    /**
     * Shows the dialog, starts fingerprint identification, then draws the dialog for the current
     * state. With isMissMatch true it only redraws the no-match state and does not start
     * identifying. A live lockout also skips the start and turns into a countdown, and start
     * errors from FingerprintManager are only logged.
     */
    @TargetApi(23)
    private void startFingerprintIdentify(boolean isMissMatch) {
        if (activity == null || fingerprintManager == null) {
            notifyFailure(49, "not found fingerprint");
            return;
        }

        showFingerprintDialog();

        long current = System.currentTimeMillis();
        // Example: a lockout at time T sets fingerprintLockUntil to T+30000. Any call before then
        // skips startIdentify, and updateFingerprintView starts the countdown instead.
        if (fingerprintLockUntil <= current && !isMissMatch) {
            try {
                cancellationSignal = new CancellationSignal();
                fingerprintManager.startIdentify(cancellationSignal, fingerprintAuthenticateListener);
                // Clears the lock once identification has started, so later calls don't compare
                // against a stale time.
                fingerprintLockUntil = 0;
            } catch (IllegalArgumentException | IllegalStateException e) {
                Log.d(TAG, e.toString());
            }
        }

        // Runs even when startIdentify threw, so the dialog always shows one of its states.
        updateFingerprintView(isMissMatch);
    }

    /**
     * In-display sensor path: the service's args-taking bind, authenticate and unbind calls run
     * the whole operation, with no prepare step and no in-app UI, and report to the same result
     * listeners.
     */
    private void startOperation(int operationCode) {
        Log.v(TAG, "operate #5: " + operationCode);
        this.operationCode = operationCode;

        switch (this.operationCode) {
            case 1:
                passOperationType = PassBizCode.PassOperationType.BIND;
                passService.bind(buildAuthenticateArgs(), bindListener);
                break;
            case 11:
                passOperationType = PassBizCode.PassOperationType.LOGIN;
                passService.authenticate(buildAuthenticateArgs(), authenticateListener);
                break;
            case 21:
                passOperationType = PassBizCode.PassOperationType.UNBIND;
                passService.unbind(buildAuthenticateArgs(), unbindListener);
                break;
            default:
                notifyFailure(255, "not define operation");
                break;
        }
    }

    /**
     * Chooses one of three dialog states in priority order: active lockout (countdown, icon
     * hidden), mismatch (miss icon and no_match text for one second, then the normal prompt), or
     * the normal prompt.
     */
    private void updateFingerprintView(boolean isMissMatch) {
        // Zero or negative once the lock time has passed, and far negative when the lock is 0.
        final long waitUntil = fingerprintLockUntil - System.currentTimeMillis();
        if (waitUntil > 0) {
            startCountDown(messageView, waitUntil, true);
            iconView.setVisibility(View.GONE);
        } else if (isMissMatch) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.abd_pass_fingerprint_miss);
            messageView.setText(R.string.no_match);
            startCountDown(messageView, 0, false);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.abd_pass_fingerprint_normal);
            messageView.setText(R.string.use_your_fingerprint);
        }
    }

    /**
     * Returns a two-element array: index 0 is the UmaStatusCode value and index 1 is a string
     * resource id for the listener's message. Example: 66 yields PASS_CLIENT_VERIFY_FAIL with
     * pass_error_message_213066. Any unlisted code, such as 255, yields UMA_CLIENT_UNKNOWN with
     * pass_error_message_213255.
     */
    private int[] mapErrorCode(int internalCode) {
        final int[] mappedCode = new int[2];
        switch (internalCode) {
            case 21:
                mappedCode[0] = UmaStatusCode.PASS_COMPLETE_FW_UPDATE.getCode();
                mappedCode[1] = R.string.pass_error_message_213071;
                break;

            case 64:
                mappedCode[0] = UmaStatusCode.PASS_CLIENT_CMP_OPERATION_ERROR.getCode();
                mappedCode[1] = R.string.pass_error_message_213064;
                break;
            case 65:
                mappedCode[0] = UmaStatusCode.PASS_CLIENT_CERTIFICATE_ERROR.getCode();
                mappedCode[1] = R.string.pass_error_message_213065;
                break;
            case 66:
                mappedCode[0] = UmaStatusCode.PASS_CLIENT_VERIFY_FAIL.getCode();
                mappedCode[1] = R.string.pass_error_message_213066;
                break;
            case 67:
                mappedCode[0] = UmaStatusCode.PASS_CLIENT_REVOKED_CERTIFICATE.getCode();
                mappedCode[1] = R.string.pass_error_message_213067;
                break;
            case 68:
                mappedCode[0] = UmaStatusCode.PASS_CLIENT_UNKNOWN_CERTIFICATE.getCode();
                mappedCode[1] = R.string.pass_error_message_213068;
                break;
            case 69:
                mappedCode[0] = UmaStatusCode.PASS_CLIENT_NOT_SUPPORTED_CA.getCode();
                mappedCode[1] = R.string.pass_error_message_213069;
                break;
            case 70:
                mappedCode[0] = UmaStatusCode.PASS_CLIENT_NOT_SUPPORTED_OPERATION.getCode();
                mappedCode[1] = R.string.pass_error_message_213070;
                break;

            case 32:
                mappedCode[0] = UmaStatusCode.PASS_CLIENT_NOT_MATCHED_USER_BIOMETRICS.getCode();
                mappedCode[1] = R.string.pass_error_message_213032;
                break;
            case 33:
                mappedCode[0] = UmaStatusCode.PASS_CLIENT_NOT_FOUND_USER_BIOMETRICS.getCode();
                mappedCode[1] = R.string.pass_error_message_213033;
                break;

            case 48:
                mappedCode[0] = UmaStatusCode.PASS_CLIENT_BIND_NOT_FOUND.getCode();
                mappedCode[1] = R.string.pass_error_message_213048;
                break;
            case 49:
                mappedCode[0] = UmaStatusCode.PASS_CLIENT_BIND_NOT_SUPPORTED_AUTHNR_TYPE.getCode();
                mappedCode[1] = R.string.pass_error_message_213049;
                break;

            case 16:
                mappedCode[0] = UmaStatusCode.PASS_CLIENT_NETWORK_STATUS_ERROR.getCode();
                mappedCode[1] = R.string.pass_error_message_213016;
                break;
            case 17:
                mappedCode[0] = UmaStatusCode.PASS_CLIENT_INTERNAL_SERVER_ERROR.getCode();
                mappedCode[1] = R.string.pass_error_message_213017;
                break;
            case 18:
                mappedCode[0] = UmaStatusCode.PASS_CLIENT_SA_ACCOUNT_EXPIRED.getCode();
                mappedCode[1] = R.string.pass_error_message_213018;
                break;
            default:
                mappedCode[0] = UmaStatusCode.UMA_CLIENT_UNKNOWN.getCode();
                mappedCode[1] = R.string.pass_error_message_213255;
        }
        return mappedCode;
    }

    /**
     * Reports exactly one status through the callback, except for state 0, where the report is
     * delayed on another thread. States 16 and 17 also ask the service to register the Fingerprint
     * authenticator, whatever attachment was chosen.
     */
    private void checkPassServiceState() {
        UmaStatusCode statusCode = UmaStatusCode.UMA_CLIENT_UNKNOWN;

        final int passServiceState = passService.getState();
        switch (passServiceState) {
            case 48:
                Log.e(TAG, "SamsungPass is updating");
                statusCode = UmaStatusCode.PASS_CLIENT_NEED_TO_UPDATE_PASS_SERVICE;
                break;
            case 16:
            case 17:
                Log.w(TAG, "SamsungPass No Activate");
                notifyStatus(UmaStatusCode.PASS_CLIENT_SA_ACCOUNT_EXPIRED.getCode());
                passService.registerAuthenticator("Fingerprint");
                return;
            case 0:
                // The activation-complete status is sent from a new background thread after about
                // 100 ms, so for this case onStatus runs on that thread and not on the caller's.
                // An interrupt drops the report.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                            notifyStatus(UmaStatusCode.PASS_CLIENT_ACTIVATION_COMPLETE.getCode());
                        } catch (InterruptedException e) {
                            Log.w(TAG, e.getMessage());
                        }
                    }
                }).start();
                return;
            default:
                Log.e(TAG, "This device do not support Samsungpass service");
                statusCode = UmaStatusCode.PASS_CLIENT_NOT_SUPPORT_DEVICE;
                break;
        }

        notifyStatus(statusCode.getCode());
    }

    private void notifyStatus(int errorCode) {
        if (availableCallback == null) return;
        availableCallback.onStatus(errorCode);
    }

    /**
     * Returns true only when the chosen authenticator is supported and enabled and its manager
     * could be obtained. If it is supported but not enabled, it asks the service to register it
     * and returns false without notifying the listener, so the request simply ends. An empty or
     * unsupported authenticator reports PASS_CLIENT_BIND_NOT_SUPPORTED_AUTHNR_TYPE directly with a
     * literal message, bypassing mapErrorCode.
     */
    @TargetApi(23)
    private boolean initializeBiometrics() {
        Log.d(TAG, "initializeBiometrics start");

        if ("Fingerprint".equals(authenticatorName) && passService.isSupportedAuthenticator("Fingerprint")) {
            if (!passService.isEnabledAuthenticator("Fingerprint")) {
                passService.registerAuthenticator("Fingerprint");
                return false;
            }

            try {
                fingerprintManager = FingerprintManager.getInstance(activity.getApplicationContext());
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.getMessage());
                notifyFailure(255, "FingerprintManager initializing failed");
                return false;
            }
            return true;
        } else if ("Iris".equals(authenticatorName) && passService.isSupportedAuthenticator("Iris")) {
            if (!passService.isEnabledAuthenticator("Iris")) {
                passService.registerAuthenticator("Iris");
                return false;
            }

            try {
                irisManager = IrisManager.getInstance(activity.getApplicationContext());
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.getMessage());
                notifyFailure(255, "IrisManager initializing failed");
                return false;
            }
            return true;
        }

        Log.e(TAG, "not supported authenticator");
        operationListener.onFailure(UmaStatusCode.PASS_CLIENT_BIND_NOT_SUPPORTED_AUTHNR_TYPE.getCode(), "not supported authenticator");

        return false;
    }

    /**
     * Reads userId, accessToken, the static app id, the app version and authenticatorName at call
     * time, so they must be set before a prepare or start call. The biz code comes from
     * passBizType and the current passOperationType.
     */
    private AuthenticateArgs buildAuthenticateArgs() {
        Log.d(TAG, "passBizType=" + passBizType + ", passOperationType=" + passOperationType + ", passBizCode=" + PassBizCode.getPassBizCode(passBizType, passOperationType));

        return AuthenticateArgs.newBuilder(samsungPassAppId, appVersionName, userId, accessToken, PassBizCode.getPassBizCode(passBizType, passOperationType), authenticatorName).setAdditionalData("").build();
    }

    /**
     * Builds the fingerprint dialog on first use and shows it if it is not already showing; later
     * calls reuse the cached dialog and views. The dialog is not cancelable, so only its cancel
     * button lets the user end it. A BadTokenException on show stops authentication and fails with
     * 255.
     */
    @TargetApi(23)
    private void showFingerprintDialog() {
        if (null == authDialog) {
            final LayoutInflater layoutInflater = activity.getLayoutInflater();
            final View authPopView = layoutInflater.inflate(R.layout.authentication_pass_finger_layout, null);

            authPopView.findViewById(R.id.abd_finger_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                }
            });

            messageView = authPopView.findViewById(R.id.abd_pass_fingerprint_message);
            iconView = authPopView.findViewById(R.id.abd_pass_fingerprint_imageicon);

            // A drawable named partner_logo in the host app is optional. An id of 0 means there is
            // none, and the logo view is left untouched.
            @SuppressLint("DiscouragedApi") int partnerFingerLogoId = activity.getResources().getIdentifier("partner_logo", "drawable", activity.getPackageName());
            if (partnerFingerLogoId != 0) {
                ImageView partnerLogoView = authPopView.findViewById(R.id.abd_partner_finger_logo);
                partnerLogoView.setScaleType(ImageView.ScaleType.FIT_START);
                partnerLogoView.setImageResource(partnerFingerLogoId);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
            builder.setCustomTitle(null);
            builder.setView(authPopView);
            builder.setCancelable(false);
            authDialog = builder.create();
        }

        if (null != authDialog && !authDialog.isShowing()) {
            try {
                authDialog.show();
            } catch (WindowManager.BadTokenException e) {
                stopAuthentication();
                notifyFailure(255, "can't make popup");
            }
        }
    }

    /**
     * Reveals an iris section that must already exist in the activity's layout
     * (abd_iris_root_view, abd_iris_preview and abd_iris_cancel_button), sizes the preview and
     * starts iris identification. It fails with 49 when there is no IrisManager or activity.
     */
    @TargetApi(23)
    private void showIrisView() {
        cancellationSignal = new CancellationSignal();

        if (irisManager == null || activity == null) {
            notifyFailure(49, "not found iris");
            return;
        }

        irisRootView = activity.findViewById(R.id.abd_iris_root_view);
        irisRootView.setVisibility(View.VISIBLE);

        @SuppressLint("DiscouragedApi") int partnerIrisLogoId = activity.getResources().getIdentifier("partner_logo", "drawable", activity.getPackageName());
        if (partnerIrisLogoId != 0) {
            ImageView partnerlogoView = irisRootView.findViewById(R.id.abd_partner_iris_logo);
            partnerlogoView.setScaleType(ImageView.ScaleType.FIT_START);
            partnerlogoView.setImageResource(partnerIrisLogoId);
        }

        final View preview = activity.findViewById(R.id.abd_iris_preview);
        // The preview gets exactly the minimum width and height reported by IrisManager.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(irisManager.getMinimumIrisViewSize().getWidth(), irisManager.getMinimumIrisViewSize().getHeight());
        preview.setLayoutParams(layoutParams);

        activity.findViewById(R.id.abd_iris_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        // startIdentify is deferred with post, so it runs on the main thread after this method has
        // returned. Its start errors are only logged, leaving the iris view shown.
        irisRootView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    irisManager.startIdentify(preview, irisAuthenticateListener);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    Log.d(TAG, e.toString());
                }
            }
        });
    }

    /**
     * Each step is guarded, so repeated calls have no further effect.
     */
    private void stopIrisIdentify() {
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }

        if (irisRootView != null && irisRootView.getVisibility() != View.GONE) {
            irisRootView.setVisibility(View.GONE);
        }
    }

    /**
     * Tears down every fingerprint artifact: the timer, the identify signal, the dialog and
     * pending handler messages. removeMessages(0) clears both retry and help messages, since both
     * are sent with what 0. The dialog object is kept for reuse.
     */
    private void dismissFingerprintDialog() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }

        if (authDialog != null && authDialog.isShowing() && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            try {
                authDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e.getMessage());
            }
        }

        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    /**
     * Any authenticator other than Iris, including an empty name, takes the fingerprint teardown.
     */
    private void stopAuthentication() {
        if (authenticatorName.equals("Iris")) {
            stopIrisIdentify();
        } else {
            dismissFingerprintDialog();
        }
    }

    /**
     * Decides which path requestPassOperation takes. Service versions at or below 30002 return
     * false, as do a null FingerprintManager and an IllegalStateException from isInDisplaySensor.
     * It uses its own PassService and FingerprintManager instances instead of the fields, which
     * are not yet set when it runs.
     */
    @TargetApi(23)
    private boolean isInDisplaySensorSupported() {
        int passVersion = PassService.getInstance(activity.getApplicationContext()).getVersion();

        /* Check if Samsung Pass  supports isInDisplaySensor() */
        if (30002 >= passVersion) {
            Log.w(TAG, "Samsung Pass do not support in-display check API");
            return false;
        }

        try {
            FingerprintManager fm = FingerprintManager.getInstance(activity.getApplicationContext());
            if (null == fm) {
                Log.w(TAG, "Samsung Pass do not support Fingerprint");
                return false;
            }

            boolean hasInDisplaySensor = fm.isInDisplaySensor();
            if (hasInDisplaySensor) {
                Log.w(TAG, "Device use in-display fingerprint sensor");
            } else {
                Log.w(TAG, "Device use normal fingerprint sensor");
            }

            return hasInDisplaySensor;
        } catch (IllegalStateException e) {
            Log.w(TAG, "Samsung Pass do not support \"isInDisplaySensor()\" api. Please update samsung pass");
        }

        return false;
    }

    /**
     * Entry point for one operation: operateType 10 is bind, 20, 21 or 22 is login, and 40 is
     * unbind. The in-display path maps these to 1, 11 and 21 and calls startOperation; the other
     * path maps them to 0, 10 and 20 and calls prepareForOperation. Example: 20 on a normal sensor
     * gives 10, then prepareForAuthenticate, the dialog, and executeOperation(11) on a match.
     * operateType must not be null, since a switch on a null String throws NullPointerException.
     */
    void requestPassOperation(String operateType, String token, String identifier, String authenticatorAttachment, UmaDevKit.UmaOperationListener operationListener) {
        Log.v(TAG, "pass operation:" + operateType);
        this.userId = identifier;
        this.accessToken = token;
        // Stored before anything else so that every later failure path has a listener to report
        // to.
        this.operationListener = operationListener;

        boolean isInDisplaySensor = isInDisplaySensorSupported();

        if (isInDisplaySensor) {
            switch (operateType) {
                case "10":
                    operationCode = 1;
                    break;
                case "20":
                case "21":
                case "22":
                    if ("Fingerprint".equals(authenticatorName) || "Iris".equals(authenticatorName)) {
                        operationCode = 11;
                    } else {
                        notifyFailure(255, "not define authenticator");
                        break;
                    }
                    break;
                case "40":
                    operationCode = 21;
                    break;
                default:
                    // Unknown types fail and return before any biometric setup.
                    notifyFailure(255, "not define operation");
                    return;
            }

            // Nothing starts when biometrics aren't ready; initializeBiometrics has already
            // reported a failure or begun registration.
            if (false != initializeBiometrics()) {
                startOperation(operationCode);
            }
        } else {
            switch (operateType) {
                case "10":
                    operationCode = 0;
                    break;
                case "20":
                case "21":
                case "22":
                    if ("Fingerprint".equals(authenticatorName) || "Iris".equals(authenticatorName)) {
                        operationCode = 10;
                    } else {
                        notifyFailure(255, "not define authenticator");
                        break;
                    }
                    break;
                case "40":
                    operationCode = 20;
                    break;
                default:
                    notifyFailure(255, "not define operation");
                    return;
            }

            if (false != initializeBiometrics()) {
                prepareForOperation(operationCode);
            }
        }
    }

    /**
     * Lists only authenticators that are both supported and enabled, with different identifiers
     * from getAuthenticatorList. Without a service it returns an empty list.
     */
    @Deprecated
    public List<UmaAuthenticatorData> getEnabledPassUmaAuthenticatorList() {
        final List<UmaAuthenticatorData> result = new ArrayList<>();

        if (passService == null) return result;

        if (passService.isSupportedAuthenticator("Fingerprint") && passService.isEnabledAuthenticator("Fingerprint")) {
            result.add(new UmaAuthenticatorData("53EC#C003", 2));
        }
        if (passService.isSupportedAuthenticator("Iris") && passService.isEnabledAuthenticator("Iris")) {
            result.add(new UmaAuthenticatorData("53EC#C004", 64));
        }

        return result;
    }

    /**
     * Lists every supported authenticator, whether enabled or not.
     */
    List<UmaAuthenticatorData> getAuthenticatorList() {
        final List<UmaAuthenticatorData> result = new ArrayList<>();

        if (passService == null) return result;

        if (passService.isSupportedAuthenticator("Fingerprint")) {
            result.add(new UmaAuthenticatorData("AUTHENTICATOR_FINGER", 2));
        }
        if (passService.isSupportedAuthenticator("Iris")) {
            result.add(new UmaAuthenticatorData("AUTHENTICATOR_IRIS", 64));
        }

        return result;
    }

    /**
     * Stops the active UI and tells the listener the operation was cancelled. The dialog and iris
     * cancel buttons call it, and so do the iris failure callbacks, which then also call
     * notifyFailure, so the listener gets onCancel followed by onFailure.
     */
    public void cancel() {
        stopAuthentication();

        if (operationListener != null) {
            operationListener.onCancel();
        }
    }

    /**
     * Status 0 moves to the in-app biometric UI for the chosen authenticator, and an unrecognized
     * authenticator name does nothing. Any other status is mapped through notifyFailure. The
     * unbind and authenticate prepare listeners below behave the same way.
     */
    private final PrepareForBindListener prepareForBindListener = new PrepareForBindListener() {
        @Override
        public void onFinished(int statusCode) {
            Log.v(TAG, "onFinish: " + statusCode);

            switch (statusCode) {
                case 0:
                    switch (authenticatorName) {
                        case "Fingerprint":
                            startFingerprintIdentify(false);
                            break;
                        case "Iris":
                            showIrisView();
                            break;
                    }
                    break;
                default:
                    notifyFailure(statusCode, "preparing pass service for bind is failed");
                    break;
            }
        }
    };

    /**
     * Same flow as the bind prepare listener; only the failure log text differs.
     */
    private final PrepareForUnbindListener prepareForUnbindListener = new PrepareForUnbindListener() {
        @Override
        public void onFinished(int statusCode) {
            Log.v(TAG, "onFinish: " + statusCode);

            switch (statusCode) {
                case 0:
                    switch (authenticatorName) {
                        case "Fingerprint":
                            startFingerprintIdentify(false);
                            break;
                        case "Iris":
                            showIrisView();
                            break;
                    }
                    break;
                default:
                    notifyFailure(statusCode, "preparing pass service for unbind is failed");
                    break;
            }
        }
    };

    private final PrepareForAuthenticateListener prepareForAuthenticateListener = new PrepareForAuthenticateListener() {
        @Override
        public void onFinished(int statusCode) {
            Log.v(TAG, "onFinish: " + statusCode);

            switch (statusCode) {
                case 0:
                    switch (authenticatorName) {
                        case "Fingerprint":
                            startFingerprintIdentify(false);
                            break;
                        case "Iris":
                            showIrisView();
                            break;
                    }
                    break;
                default:
                    notifyFailure(statusCode, "preparing pass service for authentication is failed");
                    break;
            }
        }
    };

    /**
     * Handles fingerprint results while the dialog is up. Retry and help UI updates go through the
     * handler with a 500 ms delay instead of being drawn directly.
     */
    private final FingerprintManager.FingerprintAuthenticateListener fingerprintAuthenticateListener = new FingerprintManager.FingerprintAuthenticateListener() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errorString) {
            Log.v(TAG, "##onAuthenticationError : " + errorCode + " : " + errorString.toString());

            // The listed error codes end the attempt: the dialog closes and the listener gets
            // PASS_CLIENT_VERIFY_FAIL via code 66, with the mapped resource text instead of
            // errorString. Codes not listed are ignored.
            switch (errorCode) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 8:
                case 10:
                case 11:
                case 12:
                    dismissFingerprintDialog();
                    notifyFailure(66, errorString.toString());
                    break;
                case 7:
                case 9:
                    // locked out: wait 30 seconds before identifying again
                    fingerprintLockUntil = System.currentTimeMillis() + 30000L;
                    // The delayed empty message runs startFingerprintIdentify(true), which finds
                    // the lock active and switches the dialog to the countdown. Example: at T+500,
                    // waitUntil is 29500, so the countdown starts by showing 30.
                    handler.sendEmptyMessageDelayed(0, 500);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            Log.v(TAG, "##onAuthenticationHelp : " + helpCode + " : " + helpString.toString());

            // Only help codes 1 to 5 are shown. The text travels in the message bundle under
            // helpString, which is how the handler tells it apart from a retry message.
            switch (helpCode) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    android.os.Message msg = new android.os.Message();
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("helpString", helpString);
                    msg.setData(bundle);
                    handler.sendMessageDelayed(msg, 500);
            }
        }

        @Override
        public void onAuthenticationFailed() {
            Log.v(TAG, "##onAuthenticationFailed");
            // An empty message means a mismatch: the handler shows no_match for one second and
            // then the normal prompt.
            handler.sendEmptyMessageDelayed(0, 500);
        }

        @Override
        public void onAuthenticationSucceeded() {
            // Closing first cancels identification, the timer and pending handler messages before
            // the final service call.
            dismissFingerprintDialog();

            // Example: operationCode 10 from a login prepare becomes executeOperation(11, null),
            // which calls passService.authenticate for Fingerprint. A code outside 0, 10 and 20
            // fails with 255.
            if (operationCode == 0) {
                executeOperation(1, null);
            } else if (operationCode == 10) {
                executeOperation(11, null);
            } else if (operationCode == 20) {
                executeOperation(21, null);
            } else {
                notifyFailure(255, "not define authenticator");
            }
        }
    };

    /**
     * Field initializers run as part of the constructor, so this Handler is bound to the Looper of
     * the constructing thread, and that thread must have one. A message with an empty bundle is a
     * retry after a mismatch or lockout; one carrying helpString shows that help text.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            final Bundle bundle = msg.getData();

            if (bundle.size() == 0) {
                startFingerprintIdentify(true);
            } else {
                String helpString = bundle.getCharSequence("helpString").toString();
                showHelpMessage(helpString);
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing
            // here because it is not overridden.
            return false;
        }
    });

    /**
     * Any iris error or failed match ends the attempt: cancel() hides the iris view and reports
     * onCancel, then the failure is reported as code 66. Help messages are only logged.
     */
    private final IrisManager.IrisAuthenticateListener irisAuthenticateListener = new IrisManager.IrisAuthenticateListener() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence message) {
            cancel();
            notifyFailure(66, "verify iris failed");
        }

        @Override
        public void onAuthenticationFailed() {
            cancel();
            notifyFailure(66, "verify iris failed");
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            Log.d(TAG, helpString.toString());
        }

        // The bytes from the match are forwarded to the final service call, and the prepare code
        // picks bind, authenticate or unbind just as on the fingerprint path.
        @Override
        public void onAuthenticationSucceeded(byte[] wrappedData) {
            stopIrisIdentify();

            if (operationCode == 0) {
                executeOperation(1, wrappedData);
            } else if (operationCode == 10) {
                executeOperation(11, wrappedData);
            } else if (operationCode == 20) {
                executeOperation(21, wrappedData);
            } else {
                notifyFailure(255, "not define authenticator");
            }
        }
    };


    /**
     * Status 0 returns the service token, the bind assertion and the two key certificates as
     * Intent extras; any other status goes through mapErrorCode. The authenticate and unbind
     * listeners below return only authToken.
     */
    private final BindListener bindListener = new BindListener() {
        @Override
        public void onFinished(int statusCode, AuthenticateResult authenticateResult) {
            Log.d(TAG, "authentication finish: " + statusCode);

            switch (statusCode) {
                case 0:
                    String authToken = authenticateResult.getSvcAuthToken();
                    Intent intent = new Intent();
                    intent.putExtra("authToken", authToken);
                    intent.putExtra("bindAssertion", authenticateResult.getBindAssertion());
                    intent.putExtra("deviceRootKey", authenticateResult.getDeviceRootKeyCert());
                    intent.putExtra("accountKey", authenticateResult.getAccountKeyCert());

                    // statusCode is always 0 in this branch.
                    operationListener.onSuccess(statusCode, intent);
                    break;
                default:
                    notifyFailure(statusCode, "receiving pass token error");
                    break;

            }
        }
    };

    /**
     * Shared by the in-display startOperation path and the in-app executeOperation path for login.
     */
    private final AuthenticateListener authenticateListener = new AuthenticateListener() {
        @Override
        public void onFinished(int statusCode, AuthenticateResult authenticateResult) {
            Log.d(TAG, "authentication finish: " + statusCode);

            switch (statusCode) {
                case 0:
                    String authToken = authenticateResult.getSvcAuthToken();
                    Intent intent = new Intent();
                    intent.putExtra("authToken", authToken);

                    operationListener.onSuccess(statusCode, intent);
                    break;
                default:
                    notifyFailure(statusCode, "receiving pass token error");
                    break;
            }
        }
    };

    /**
     * Shared by both unbind paths; a failure status is mapped the same way as for bind and login.
     */
    private final UnbindListener unbindListener = new UnbindListener() {
        @Override
        public void onFinished(int statusCode, AuthenticateResult authenticateResult) {
            Log.d(TAG, "authentication finish: " + statusCode);

            switch (statusCode) {
                case 0:
                    String authToken = authenticateResult.getSvcAuthToken();
                    Intent intent = new Intent();
                    intent.putExtra("authToken", authToken);

                    operationListener.onSuccess(statusCode, intent);
                    break;
                default:
                    notifyFailure(statusCode, "receiving pass token error");
                    break;
            }
        }
    };
}
