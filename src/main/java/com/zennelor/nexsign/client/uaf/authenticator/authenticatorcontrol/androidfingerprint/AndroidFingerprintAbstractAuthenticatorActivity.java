/*
 * Runs fingerprint authentication tied to an Android Keystore HMAC-SHA256 key. onCreate gets the
 * keystore and key generator, and onResume checks the hardware and enrolled fingerprints before
 * creating a FingerprintAuthHelper and starting authentication with the Mac from getCryptoObject.
 * When no fingerprint is enrolled during "enroll_for_register", a dialog either fails or opens an
 * enrollment screen, and returning from it lands in onActivityResult, which checks again and
 * starts authentication. Each failure ends the activity through sendResultFail with a numeric
 * result code, while the enrolling flag stops onPause from ending it while the enrollment screen
 * is open.
 */
package com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.androidfingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.view.Window;

import com.zennelor.nexsign.client.uaf.authenticator.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

import com.google.common.io.BaseEncoding;
import unnamed.AuthenticatorConfigLoader;
import unnamed.PopupDialogFragment;
import unnamed.FingerprintAuthHelper;

public class AndroidFingerprintAbstractAuthenticatorActivity extends Activity {

    /**
     * onResume creates this only while it is null, so a repeated resume does not restart
     * authentication; back and pause cancel it with STATUS_CANCEL.
     */
    FingerprintAuthHelper mHelper = null;

    /**
     * An appId longer than this is hashed before it becomes part of the key name.
     */
    private static final int APPID_LIMITS = 130;
    private KeyStore mKeyStore = null;

    private KeyGenerator mKeyGenerator = null;
    /**
     * The launching intent, saved in onCreate; it supplies the "id", "appId" and "method" extras.
     */
    private Intent mIntent = null;
    // Set while the enrollment screen the user chose is open, so that pausing for it isn't a cancel
    private boolean enrolling = false;

    protected static final int STATUS_FAIL = 0;
    protected static final int STATUS_CANCEL = 2;

    // Lazily filled cache for the intent action decoded by xorChars
    private static final String[] intentActionCache = new String[1];

    /**
     * XORs each char in place with the key, cycling through the key. For five chars and a two-char
     * key, the key indices used are 0,1,0,1,0. The same array is returned.
     */
    static char[] xorChars(char[] data, char[] key) {
        int keyIndex = 0;
        for (int i = 0; i < data.length; i++) {
            data[i] = (char) (key[keyIndex] ^ data[i]);
            keyIndex++;
            if (keyIndex >= key.length) {
                keyIndex = 0;
            }
        }
        return data;
    }

    /**
     * Deletes any entry with the same name, so registering again yields a fresh key. The key can
     * be used only after user authentication, and from API 24 on, enrolling a new fingerprint
     * invalidates it. Exceptions are rethrown unchanged.
     */
    @TargetApi(23)
    private void createKey(String keyName) throws InvalidAlgorithmParameterException, KeyStoreException {

        try {
            if (mKeyStore.isKeyEntry(keyName)) {
                mKeyStore.deleteEntry(keyName);
            }

            KeyGenParameterSpec.Builder kSpecBuilder = new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_SIGN)
                    .setUserAuthenticationRequired(true);

            if (Build.VERSION.SDK_INT >= 24) {
                kSpecBuilder.setInvalidatedByBiometricEnrollment(true);
            }

            mKeyGenerator.init(kSpecBuilder.build());
            mKeyGenerator.generateKey();
        } catch (RuntimeException | InvalidAlgorithmParameterException | KeyStoreException e) {
            throw e;
        }
    }

    /**
     * The key name is base64url of the bytes of id + appId, or of deriveHash of those bytes when
     * appId exceeds 130 chars; a 131-char appId takes the hash route and a 130-char one does not.
     */
    @TargetApi(23)
    private FingerprintManager.CryptoObject getCryptoObject() {

        try {
            // The keystore must be loaded before any entry is read or created.
            mKeyStore.load(null);

            String appId = mIntent.getStringExtra("appId");
            String keyName;

            if (appId.length() > APPID_LIMITS) {
                keyName = BaseEncoding.base64Url().encode(AuthenticatorConfigLoader.deriveHash((mIntent.getStringExtra("id") + appId).getBytes()));
            } else {
                keyName = BaseEncoding.base64Url().encode((mIntent.getStringExtra("id") + appId).getBytes());
            }

            if (mIntent.getStringExtra("method").equals("enroll_for_register")) {
                createKey(keyName);
            }

            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init((SecretKey) mKeyStore.getKey(keyName, null));
            return new FingerprintManager.CryptoObject(mac);

        } catch (KeyPermanentlyInvalidatedException e) {
            return null;
        } catch (UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | InvalidKeyException | CertificateException | IOException | SecurityException | InvalidAlgorithmParameterException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Runs when the enrollment screen closes and ignores requestCode and resultCode. Clearing
     * enrolling makes later pauses count as cancels again, and a new helper replaces any earlier
     * one.
     */
    @Override
    @TargetApi(23)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        enrolling = false;

        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

        if (fingerprintManager == null) {
            sendResultFail(36);
            finish();
            return;
        }

        try {
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                sendResultFail(34);
                return;
            }
            String keyName = mIntent.getStringExtra("id");
            mHelper = new FingerprintAuthHelper((keyName + mIntent.getStringExtra("appId")).getBytes(), mIntent.getStringExtra("method"));
            mHelper.authenticate(this, fingerprintManager, getCryptoObject());
            return;

        } catch (SecurityException e) {
            // falls through to the failure result below
        } catch (RuntimeException e) {
            // Only this exact message maps to 35; any other runtime exception reaches the 34
            // result below.
            if (e.getMessage().equals("Can't create handler inside thread that has not called Looper.prepare()")) {
                sendResultFail(35);
                return;
            }
        }
        sendResultFail(34);
    }

    @Override
    public void onBackPressed() {
        // Authentication is cancelled before the default back handling closes the activity.
        if (mHelper != null)
            mHelper.cancel(false, STATUS_CANCEL);
        super.onBackPressed();
    }

    @Override
    @TargetApi(23)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(getApplicationInfo().theme);
        getTheme().applyStyle(R.style.AuthBackgroundTransparent, true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mIntent = this.getIntent();

        // A failure to get either object ends the activity with result 37.
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            sendResultFail(37);
        }

        try {
            mKeyGenerator = KeyGenerator.getInstance("HmacSHA256", "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            sendResultFail(37);
        }
    }


    /**
     * Any pause other than the chosen enrollment screen cancels authentication and ends with
     * result 4.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (enrolling) return;
        if (mHelper != null) mHelper.cancel(false, STATUS_CANCEL);
        sendResultFail(4);
    }

    @Override
    @TargetApi(23)
    protected void onResume() {
        super.onResume();

        FingerprintManager fm = (FingerprintManager) this.getSystemService(FINGERPRINT_SERVICE);

        if (fm == null) {
            sendResultFail(36);
            finish();
            return;
        }

        try {
            // Without hardware a dialog is shown, and its button ends with 36.
            if (!fm.isHardwareDetected()) {

                PopupDialogFragment d = PopupDialogFragment.newInstance(this);
                d.setTitle(getString(R.string.abd_auth_need_to_register_title));
                d.setMessage(getString(R.string.abd_auth_not_support_fingerprint));
                d.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendResultFail(36);
                        finish();
                    }
                });
                d.show(getFragmentManager(), null);
                return;
            }

            // Only the "enroll_for_register" method offers enrollment; any other method ends with
            // 34.
            if (!fm.hasEnrolledFingerprints()) {
                if (mIntent.getStringExtra("method").equals("enroll_for_register")) {
                    PopupDialogFragment d = PopupDialogFragment.newInstance(this);
                    d.setTitle(getString(R.string.abd_auth_need_to_register_title));
                    d.setMessage(getString(R.string.abd_auth_need_to_register_message));
                    d.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendResultFail(2);
                        }
                    });
                    d.setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Decodes the action once through xorChars and keeps it in the cache,
                            // so later taps reuse it.
                            String[] cache = intentActionCache;
                            String action = cache[0];
                            if (action == null) {
                                char[] chars = xorChars(""
                                        .toCharArray(),
                                        new char[]{});
                                action = new String(chars).intern();
                                cache[0] = action;
                            }
                            Intent intent = new Intent(action);
                            // Set before launching, because the launch pauses this activity and
                            // onPause would otherwise end it.
                            enrolling = true;
                            startActivityForResult(intent, 0);
                        }
                    });
                    d.show(getFragmentManager(), null);
                    return;
                }
                sendResultFail(34);
                return;
            }

            if (mHelper == null) {
                String keyName = mIntent.getStringExtra("id");
                mHelper = new FingerprintAuthHelper((keyName + mIntent.getStringExtra("appId")).getBytes(), mIntent.getStringExtra("method"));
                mHelper.authenticate(this, fm, getCryptoObject());
            }
            return;

        } catch (SecurityException e) {
            // falls through to the failure result below
        } catch (RuntimeException e) {
            if (e.getMessage().equals("Can't create handler inside thread that has not called Looper.prepare()")) {
                sendResultFail(35);
                return;
            }
        }

        sendResultFail(34);
    }

    /**
     * The error code is used as the activity result code, with no data intent.
     */
    protected void sendResultFail(int errorcode) {
        setResult(errorcode, null);
        finish();
    }

}
