/*
 * Fingerprint authenticator that reports only the outcome of identification, returning an empty
 * "idList" whenever the listener finishes. onCreate builds the listener first. If the feature
 * check passes, it creates SpassFingerprint and starts identification when a finger is registered,
 * or enrollment first for the two register methods. All other cases fail.
 */
package com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.spassfingerprint.notsupportuid;

import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.sdk.pass.SpassFingerprint;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.spassfingerprint.FingerprintAbstractAuthenticatorActivity;

import java.util.ArrayList;
import java.util.List;

public class FingerprintSpassNoUIdAuthenticatorActivity extends FingerprintAbstractAuthenticatorActivity {
    @Override
    public void initListener() {
        listener = new SpassFingerprint.IdentifyListener() {
            @Override
            public final void onFinished( int eventStatus ) {
                // Clearing the flag first lets processAuthentication start again for the retry
                // status below.
                mOnReadyIdentify = false;

                // Statuses not listed in the switch keep STATUS_FAIL.
                int result = STATUS_FAIL;
                List<String> idList = new ArrayList<>();
                switch (eventStatus) {
                    case 0:
                        result = STATUS_OK;
                        break;
                    case 13:
                    case 8:
                        result = STATUS_CANCEL;
                        break;
                    case 100:
                        // restart identification
                        processAuthentication();
                        // Returning skips setResult and finish, so the activity stays open for the
                        // new dialog.
                        return;
                }

                Intent intent = new Intent();
                // The cast holds because idList is created as an ArrayList.
                intent.putStringArrayListExtra("idList", (ArrayList<String>) idList);
                // return the result with the (empty) id list
                setResult(result, intent);
                finish();
            }

            public final void onReady() {
            }

            public final void onStarted() {
            }

            public final void onCompleted() {
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // The listener must exist before processAuthentication passes it to the SDK.
        initListener();

        // If the feature is not enabled, nothing is started and the activity returns a failure.
        if ( mSpass.isFeatureEnabled( 0 ) ) {

            mSpassFingerprint = new SpassFingerprint(mContext);

            if ( isRegisteredFingerprint() ) {
                processAuthentication();
            } else {
                // Without a registered finger, any method other than these two fails at once.
                if ( mMethod.equals("verify_for_register") || mMethod.equals("enroll_for_register") ) {
                    registerFingerprint();
                } else {
                    sendResultFail();
                }
            }
        } else {
            sendResultFail();
        }
    }
}
