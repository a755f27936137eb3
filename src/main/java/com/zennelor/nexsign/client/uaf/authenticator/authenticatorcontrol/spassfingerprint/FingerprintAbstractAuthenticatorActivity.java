/*
 * Base activity for fingerprint authenticators. onCreate applies a transparent theme, reads the
 * "method" extra and initializes Spass; a subclass then creates mSpassFingerprint and its
 * IdentifyListener and starts identification or enrollment. mOnReadyIdentify and mOnReadyEnroll
 * keep a second identify or enroll from starting while one is pending: the subclass listener
 * clears the first flag and mRegisterListener clears the second. Once enrollment finishes,
 * identification starts if a finger is now registered. Failure paths go through sendResultFail.
 */
package com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.spassfingerprint;

import com.google.common.io.BaseEncoding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Window;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.zennelor.nexsign.client.uaf.authenticator.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public abstract class FingerprintAbstractAuthenticatorActivity extends Activity {
    private static final String TAG = FingerprintAbstractAuthenticatorActivity.class.getSimpleName();

    protected Context mContext;
    protected String  mMethod;
    protected Spass   mSpass;

    /**
     * Result codes passed to setResult; the subclass listeners map SDK event statuses onto these.
     */
    protected static final int STATUS_FAIL   = 0;
    protected static final int STATUS_OK     = 1;
    protected static final int STATUS_CANCEL = 2;

    protected Boolean mIsEnrolled = false;
    protected SpassFingerprint mSpassFingerprint;
    /**
     * True from the start of an identify dialog until the listener's onFinished clears it; while
     * it is set, processAuthentication fails instead of opening a second dialog.
     */
    protected boolean mOnReadyIdentify = false;
    protected boolean mOnReadyEnroll   = false;
    /**
     * Assigned by the subclass in initListener; it must be set before processAuthentication hands
     * it to startIdentifyWithDialog.
     */
    protected SpassFingerprint.IdentifyListener listener;

    /**
     * Puts the value at key index first, then the rest in ascending key order. It removes that key
     * from the passed array, so the caller's array changes. Example: {1:a, 2:b, 3:c} with index 2
     * gives [b, a, c]. A null array gives null, and an absent index puts null first.
     */
    protected static <C> List<C> convertToArrayList( SparseArray<C> array, int index ) {
        if ( array == null ) {
            return null;
        }
        List<C> list = new ArrayList<>(array.size());
        list.add(array.get(index));
        array.remove(index);
        for (int i = 0; i < array.size(); i++) {
            list.add(array.valueAt(i));
        }
        return list;
    }

    public abstract void initListener();

    /**
     * Returns false both when no finger is registered and when the SDK throws, and in the second
     * case it also finishes the activity with STATUS_FAIL.
     */
    protected boolean isRegisteredFingerprint() {
        boolean isRegisteredFinger = false;
        try {
            isRegisteredFinger = mSpassFingerprint.hasRegisteredFinger();
        } catch ( UnsupportedOperationException e ) {
            sendResultFail();
        }
        return isRegisteredFinger;
    }

    /**
     * Hashes each id with SHA-256 and encodes it as base64url. Returns null if the digest is
     * unavailable, and an empty list for empty input.
     */
    protected List<String> getHashedUniqueIdList( List<String> uniqueIdList ) {
        List<String> hashedUniqueIdList = new ArrayList<>();
        for (String uniqueId : uniqueIdList) {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch ( NoSuchAlgorithmException e ) {
                // do nothing
            }
            if (digest != null) {
                // getBytes uses the platform default charset, so hashes of non-ASCII ids depend on
                // that encoding.
                digest.update(uniqueId.getBytes());
                hashedUniqueIdList.add( BaseEncoding.base64Url().encode(digest.digest()));
            }
            else {
                // Ids already hashed are dropped and the whole list becomes null.
                return null;
            }
        }
        return hashedUniqueIdList;
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // The transparent style is layered over the app theme with force set to true, so its
        // attributes win.
        setTheme(getApplicationInfo().theme);
        getTheme().applyStyle(R.style.AuthBackgroundTransparent, true);

        // Android requires window features to be requested before any content is set.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        mContext = this;
        mSpass = new Spass();

        // The subclasses call equals on this value without a null check, so the caller must supply
        // the extra.
        mMethod = this.getIntent().getStringExtra("method");

        // Initialization exceptions are caught and ignored, so onCreate returns normally and later
        // SDK calls decide the outcome.
        try {
            mSpass.initialize(mContext);
        } catch ( SsdkUnsupportedException e ) {
            e.getMessage();
        } catch ( UnsupportedOperationException e ) {
            e.getMessage();
        }
    }

    /**
     * The first call sets the flag and opens the dialog; a call while the flag is still set fails
     * the activity. An IllegalStateException from the dialog also fails it and leaves the flag
     * set.
     */
    protected void processAuthentication() {
        try {
            if ( !mOnReadyIdentify ) {
                mOnReadyIdentify = true;
                try {
                    mSpassFingerprint.startIdentifyWithDialog(mContext, listener, false);
                } catch ( IllegalStateException e ) {
                    sendResultFail();
                }
            } else {
                sendResultFail();
            }
        } catch ( UnsupportedOperationException e ) {
            sendResultFail();
        }
    }

    /**
     * Enrollment starts only when neither identify nor enroll is pending; otherwise nothing
     * happens and the activity stays open.
     */
    protected void registerFingerprint() {
        try {
            if ( !mOnReadyIdentify && !mOnReadyEnroll ) {
                mOnReadyEnroll = true;
                mSpassFingerprint.registerFinger(mContext, mRegisterListener);
            }
        } catch ( UnsupportedOperationException e ) {
            sendResultFail();
        }
    }

    /**
     * When registration finishes, authentication goes on only if at least one finger is now
     * registered.
     */
    protected SpassFingerprint.RegisterListener mRegisterListener = new SpassFingerprint.RegisterListener() {
        public final void onFinished() {
            mOnReadyEnroll = false;
            if ( isRegisteredFingerprint() ) {
                processAuthentication();
            } else {
                sendResultFail();
            }
        }
    };

    /**
     * Ends the activity with STATUS_FAIL and no result intent.
     */
    protected void sendResultFail() {
        setResult(STATUS_FAIL, null);
        finish();
    }
}
