/*
 * authenticate stores the activity, shows a popup and starts a FingerprintManager session with a
 * CancellationSignal. Every callback and the popup's cancel button lead to finish, and the
 * finished flag lets it act only once, so the first outcome sets the result and later ones are
 * ignored. cancel(false, ...) sets the flag without a result and leaves the result to the
 * activity. The seed is the HMAC input, and method is the popup's fragment tag.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.View;

import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uaf.authenticator.R;

import java.util.ArrayList;

/**
 * Runs one fingerprint authentication behind a popup. On success the id is the key's HMAC of the
 * seed (the same for every use of the key), returned as result 1 with "idList"; otherwise the
 * activity ends with a status code: 2 cancelled, 3 timeout, 5 lockout, 6 permanent lockout,
 * 31 key invalidated by a new enrollment, 0 any other failure.
 */
public final class FingerprintAuthHelper {

    private final byte[] seed;
    private final String method;
    private Activity activity;
    private CancellationSignal signal;
    private PopupDialogFragment dialog;
    private boolean finished = false;

    public FingerprintAuthHelper(byte[] seed, String method) {
        this.seed = seed;
        this.method = method;
    }

    public void authenticate(Activity activity, FingerprintManager fingerprintManager,
                             FingerprintManager.CryptoObject cryptoObject) {
        this.activity = activity;
        // A null crypto object is reported as status 31 right away, before any popup is made.
        if (cryptoObject == null) {
            finish(31, null);
            return;
        }

        signal = new CancellationSignal();
        dialog = PopupDialogFragment.newInstance(activity);
        dialog.setTitle(activity.getString(R.string.abd_auth_fingerprint_title));
        dialog.setMessage(activity.getString(R.string.abd_auth_fingerprint_message));
        dialog.setFingerprintIcon(true);
        dialog.setNegativeText(activity.getString(android.R.string.cancel));
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel(true, 2);
            }
        });
        dialog.show(activity.getFragmentManager(), method);

        // The null handler makes the framework deliver these callbacks on the main looper, and
        // flags must be 0.
        fingerprintManager.authenticate(cryptoObject, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                ArrayList<String> idList = new ArrayList<>();
                // The crypto object's Mac was authorized by the matched finger; doFinal over the
                // seed gives the id, which is encoded as URL-safe Base64 with padding.
                idList.add(BaseEncoding.base64Url().encode(result.getCryptoObject().getMac().doFinal(seed)));
                finish(1, new Intent().putStringArrayListExtra("idList", idList));
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that does not match only changes the icon; the session keeps listening,
                // and no result is set.
                dialog.setFingerprintIcon(false);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence message) {
                switch (errorCode) {
                    // CANCELED also arrives after signal.cancel(), but cancel has already set
                    // finished by then, so this call returns at once.
                    case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                    case FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED:
                        finish(2, null);
                        break;
                    case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
                        finish(3, null);
                        break;
                    case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                        finish(5, null);
                        break;
                    case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                        finish(6, null);
                        break;
                    // Any other code, such as the hardware being unavailable, ends with status 0.
                    default:
                        finish(0, null);
                        break;
                }
            }
        }, null);
    }

    private void finish(int status, Intent data) {
        if (finished) {
            return;
        }
        finished = true;
        // dialog is null on the status-31 path, because finish runs before the popup is made.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        activity.setResult(status, data);
        activity.finish();
    }

    /**
     * Stops listening and closes the popup; the status is reported only when asked to, otherwise
     * the activity reports its own.
     */
    public void cancel(boolean report, int status) {
        if (signal != null) {
            signal.cancel();
        }
        if (report) {
            finish(status, null);
        } else {
            // Setting the flag here keeps the CANCELED error that follows signal.cancel from
            // overwriting the result the activity sets.
            finished = true;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
