/*
 * Transparent activity without a title that runs one offline user verification and reports the
 * outcome to its caller. onCreate reads target type, key id, app id and expected hash from the
 * launching intent, chooses an authenticator screen for the target type and starts it for a
 * result. Face, voice and face-voice go to the biometrics manager component through a fido URI;
 * fingerprint and passcode go to their own activities with extras. onActivityResult turns the
 * reply into a status code, checks the fingerprint key hash, and finishWithStatus returns it to
 * the caller.
 */
package com.zennelor.nexsign.client.uma.devkit.offline;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Window;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.androidfingerprint.AndroidFingerprintAbstractAuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.pincode.PincodeAuthenticatorActivity;
import com.zennelor.nexsign.client.uma.devkit.R;
import com.zennelor.nexsign.client.uma.devkit.messages.BiometricsResultStatus;
import com.zennelor.nexsign.client.uma.devkit.util.UAFAuthenticatorChecker;
import com.zennelor.nexsign.client.uma.sdk.util.CryptoUtil;

import java.util.List;

public final class OfflineAuthManagerActivity extends Activity {
    private static final String logTag = "OfflineAuthManagerActivity";
    /**
     * Kept as fields because onActivityResult needs them after the child screen returns.
     */
    private String targetType = null;
    private String expectedHash = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(getApplicationInfo().theme);
        // Applies the transparent style over the app theme, which has to happen before the window
        // is built.
        this.getTheme().applyStyle(R.style.AuthBackgroundTransparent, true);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        startVerification();
    }

    private void startVerification() {
        targetType = getIntent().getStringExtra("targetType");
        String aaid = getIntent().getStringExtra("keyId");
        String appId = getIntent().getStringExtra("appId");
        expectedHash = getIntent().getStringExtra("hash");
        Intent intent = null;

        // The hash is not required here; only the fingerprint check in onActivityResult uses it.
        if (targetType == null || aaid == null || appId == null) {
            finishWithStatus(BiometricsResultStatus.VERIFICATION_ERROR, null);
        } else {
            switch (targetType) {
                case "offline-face":
                    String vendor;
                    // Face chooses its vendor by whether the module is present; voice and
                    // face-voice always use the same vendor.
                    if (UAFAuthenticatorChecker.isExistSDSFaceBiometricsModule()) {
                        vendor = "facesait";
                    } else {
                        vendor = "sensory";
                    }
                    intent = new Intent();
                    intent.setComponent(new ComponentName(this, "com.zennelor.nexsign.client.biometricsmanager.OperationManager"));
                    intent.setData(Uri.parse("fido://fidomanagerlib?method=verify_for_authenticate&type="
                            + UAFAuthenticatorChecker.getBiometricsType(targetType)
                            + "&vendor=" + vendor + "&id=" + aaid + "&appId=" + appId));
                    break;
                case "offline-voice":
                    intent = new Intent();
                    intent.setComponent(new ComponentName(this, "com.zennelor.nexsign.client.biometricsmanager.OperationManager"));
                    intent.setData(Uri.parse("fido://fidomanagerlib?method=verify_for_authenticate&type="
                            + UAFAuthenticatorChecker.getBiometricsType(targetType)
                            + "&vendor=sensory&id=" + aaid + "&appId=" + appId));
                    break;
                case "offline-fingerprint":
                    intent = new Intent(this, AndroidFingerprintAbstractAuthenticatorActivity.class);
                    intent.putExtra("method", "verify_for_authenticate");
                    intent.putExtra("id", aaid);
                    intent.putExtra("appId", appId);
                    break;
                case "offline-passcode":
                    intent = new Intent(this, PincodeAuthenticatorActivity.class);
                    // The pincode activity reads different extra names from the fingerprint one:
                    // callingAppId and Id.
                    intent.putExtra("callingAppId", appId);
                    intent.putExtra("Id", aaid);
                    intent.putExtra("method", "verify_for_authenticate");
                    intent.putExtra("type", "pincode");
                    intent.putExtra("vendor", "samsung SDS");
                    break;
                case "offline-face-voice":
                    intent = new Intent();
                    intent.setComponent(new ComponentName(this, "com.zennelor.nexsign.client.biometricsmanager.OperationManager"));
                    intent.setData(Uri.parse("fido://fidomanagerlib?method=verify_for_authenticate&type="
                            + UAFAuthenticatorChecker.getBiometricsType(targetType)
                            + "&vendor=sensory&id=" + aaid + "&appId=" + appId));
                    break;
                default:
                    finishWithStatus(BiometricsResultStatus.VERIFICATION_ERROR, null);
                    // Returns so that a null intent is never started.
                    return;
            }

            try {
                startActivityForResult(intent, 0);
            } catch (SecurityException SE) {
                Log.e(logTag, "Exception : " + SE);
                finishWithStatus(BiometricsResultStatus.VERIFICATION_ERROR, null);
            }
        }
    }

    private void finishWithStatus(int code, List<String> aaidList) {
        Intent result = new Intent();
        // Sent as a short, so the caller must read it as a short extra; the outcome lives in this
        // extra since the result code is always RESULT_OK.
        result.putExtra("offlineStatusCode", (short) code);
        setResult(RESULT_OK, result);

        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Outside passcode, the child's result code is taken as the status, so the child must
        // reply with BiometricsResultStatus values; a child closed with RESULT_CANCELED would
        // report 0.
        int statusCode = resultCode;
        List<String> aaidList = null;

        // For passcode, the status comes from the extras, not resultCode. A null data reports
        // VERIFICATION_ERROR.
        if (targetType.equals("offline-passcode")) {
            // The extra is unboxed with an int cast.
            statusCode = data != null ? (int) data.getExtras().get("statusCode")
                    : BiometricsResultStatus.VERIFICATION_ERROR;
        }

        if (data != null) {
            // May be null when the child sent no id list.
            aaidList = data.getStringArrayListExtra("idList");

            // A fingerprint result passes only when the key id hash matches expectedHash. An empty
            // expected hash always fails, and so do a missing one and a missing or empty id list.
            if (targetType.equals("offline-fingerprint")) {
                // Reject when the hash of the returned key id does not match the expected one
                String hash = (aaidList == null || aaidList.isEmpty()) ? null : Base64.encodeToString(
                        CryptoUtil.getSha256AuthenticatorHash((aaidList.get(0)).getBytes()), Base64.NO_WRAP);
                if (hash == null || expectedHash == null || expectedHash.equals("") || !hash.equals(expectedHash)) {
                    statusCode = BiometricsResultStatus.INVALID_HASH;
                }
            }
        }
        // Sets the result and finishes before the super call; the final status code, not the
        // child's, is what the caller gets.
        finishWithStatus(statusCode, aaidList);

        // Passes the final status code to super in place of the child's result code.
        super.onActivityResult(requestCode, statusCode, data);
    }
}
