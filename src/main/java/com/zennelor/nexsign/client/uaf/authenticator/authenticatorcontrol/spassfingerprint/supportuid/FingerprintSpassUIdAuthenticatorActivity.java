/*
 * Same flow as the no-id variant, but a successful identification returns the hashed unique ids of
 * all registered fingerprints, with the identified finger first. The listener reads the unique-id
 * array and the identified index from mSpassFingerprint. It reorders them with convertToArrayList
 * and hashes them with getHashedUniqueIdList. The other statuses return an empty list.
 */
package com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.spassfingerprint.supportuid;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.samsung.android.sdk.pass.SpassFingerprint;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.spassfingerprint.FingerprintAbstractAuthenticatorActivity;

import java.util.ArrayList;
import java.util.List;

public class FingerprintSpassUIdAuthenticatorActivity extends FingerprintAbstractAuthenticatorActivity {

    private static final String TAG = FingerprintSpassUIdAuthenticatorActivity.class.getSimpleName();

    @Override
    public void initListener() {
        listener = new SpassFingerprint.IdentifyListener() {
            @Override
            public final void onFinished( int eventStatus ) {
                // Clearing the flag first lets processAuthentication restart for the retry status.
                mOnReadyIdentify = false;

                int result = STATUS_FAIL;
                List<String> idList = new ArrayList<>();
                switch(eventStatus) {
                    case 0:
                        result = STATUS_OK;
                        SparseArray<String> arrayUniqueId = null;
                        try {
                            arrayUniqueId = mSpassFingerprint.getRegisteredFingerprintUniqueID();
                            if (arrayUniqueId != null) {
                                // Example: ids {1:x, 3:y} with identified index 3 give [hash(y),
                                // hash(x)], where each hash is SHA-256 encoded as base64url.
                                idList = new ArrayList<>(getHashedUniqueIdList(convertToArrayList(arrayUniqueId, mSpassFingerprint.getIdentifiedFingerprintIndex())));
                            }
                        } catch ( IllegalStateException | NullPointerException e ) {
                            // A null id array or an exception here (including a null from
                            // getHashedUniqueIdList) leaves idList empty while result stays
                            // STATUS_OK.
                            e.getMessage();
                        }
                        break;
                    case 13:
                    case 8:
                        result = STATUS_CANCEL;
                        break;
                    case 100:
                        // restart identification
                        processAuthentication();
                        // Returning skips setResult and finish, so the activity waits for the new
                        // dialog.
                        return;
                }

                Intent intent = new Intent();
                // The cast holds because idList is always created as an ArrayList.
                intent.putStringArrayListExtra("idList", (ArrayList<String>) idList);
                // return the result with the hashed id list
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

        // If the feature is not enabled, nothing is started and the activity returns a failure
        // result.
        if ( mSpass.isFeatureEnabled( 0 ) ) {

            mSpassFingerprint = new SpassFingerprint(mContext);

            if ( isRegisteredFingerprint() ) {
                processAuthentication();
            } else {
                // Without a registered finger, only these two methods enroll; any other value
                // fails.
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
