package com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.common_secure_lib.util.CommonUtil;
import com.zennelor.nexsign.client.uaf.authenticator.R;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.androidfingerprint.AndroidFingerprintAbstractAuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.spassfingerprint.notsupportuid.FingerprintSpassNoUIdAuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.spassfingerprint.supportuid.FingerprintSpassUIdAuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagNexsignErrorCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagNexsignErrorCodeResponse;

import java.util.ArrayList;
import java.util.List;

public class FidoManagerConnectorActivity extends Activity {
    private static final String TAG = "FidoManagerConnectorActivity";
    /**
     * Overwritten in onCreate from intent extras; getStringExtra returns null when an extra is
     * absent, so these can end up null.
     */
    String method = "";
    String type = "";
    String vendor = "";
    String id = "";
    String appId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything else, so the activity shows a transparent background while it
        // forwards the request.
        setThemeConfig();

        method = getIntent().getStringExtra("method");
        type = getIntent().getStringExtra("type");
        vendor = getIntent().getStringExtra("vendor");
        id = getIntent().getStringExtra("id");
        appId = getIntent().getStringExtra("appId");
        String userName = getIntent().getStringExtra("userName");
        Intent intent;
        // These five types all go to the external OperationManager component; the parameters
        // travel in the URI query instead of in extras.
        if ((type != null)
                && ((type.equals("face")) || (type.equals("voice"))
                 || (type.equals("faceandvoice")) || (type.equals("tisr"))
                 || (type.equals("facesait")))) {
            intent = new Intent();
            intent.setComponent(new ComponentName(this,
                    "com.zennelor.nexsign.client"
                            + ".biometricsmanager.OperationManager"));
            // Values are joined without URL encoding, and Java string concatenation writes a null
            // value as the text "null".
            intent.setData(Uri.parse("fido://fidomanagerlib?"
                    + "method=" + method + "&" + "type="
                    + type + "&" + "vendor=" + vendor + "&id="
                    + id + "&appId=" + appId
                    + "&userName=" + userName));
            try {
                startActivityForResult(intent, 0);
                // Passing 0 for both animations launches the child without a visible transition.
                overridePendingTransition(0, 0);
            } catch (SecurityException se) {
                se.toString();
            }
            return;
        }
        // The two Spass fingerprint branches fall through to the shared launch at the end, which
        // adds only the method extra.
        if ((type != null) && (type.equals("fingerPrint_UID"))) {
            intent = new Intent(this,
                    FingerprintSpassUIdAuthenticatorActivity.class);
        } else {
            if ((type != null) &&
                    (type.equals("fingerPrint_NoUID"))) {
                intent = new Intent(this,
                        FingerprintSpassNoUIdAuthenticatorActivity.class);
            } else {
                if ((type != null) &&
                        (type.equals("android_fingerprint"))) {
                    // This branch also passes id and appId, because onActivityResult needs them
                    // for the enrollment entry, and it returns on its own at the next return.
                    intent = new Intent(this,
                            AndroidFingerprintAbstractAuthenticatorActivity.class);
                    intent.putExtra("method", method);
                    intent.putExtra("id", id);
                    intent.putExtra("appId", appId);
                    startActivityForResult(intent, 0);
                    overridePendingTransition(0, 0);
                } else {
                    // An unrecognized type finishes at once with RESULT_OK (-1) and status 0,
                    // which convertExtendedErrorCode maps to 65538.
                    responseResult(-1, 0, null);
                }
                return;
            }
        }
        intent.putExtra("method", method);
        startActivityForResult(intent, 0);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int RequestCode, int resultCode,
                                    Intent data) {
        // Stays null when the child returned no data, and then no id list is put into the result.
        List<String> uniqueIdList = null;
        if (data != null) {
            uniqueIdList = data
                    .getStringArrayListExtra("idList");
            // This only runs after a child was launched, and every launch path requires a non-null
            // type.
            if ((type.equals("android_fingerprint"))
                    && (method
                    .equals("enroll_for_register"))) {
                // Both the key (appId + id + the fixed suffix) and the first returned id are
                // hashed with getSha256HashedValue and then Base64-encoded with flag 8 (URL_SAFE)
                // before storing. The list must hold at least one entry.
                String passwdKey = appId + id + "fingerprint-hash";
                SecureStorage certStorageManager = SecureStorageManager.newSecureStorage(this);
                String passwdValue = (String) uniqueIdList.get(0);
                certStorageManager.store(Base64.encode(CommonUtil.getSha256HashedValue(passwdKey
                                .getBytes()), 8),
                        Base64.encode(CommonUtil.getSha256HashedValue(passwdValue
                                .getBytes()), 8));
            }
        }
        // The caller always gets RESULT_OK (-1), and the child's resultCode is passed on as
        // statusCode. For example, a child result of 5 yields statusCode 5 and extended code
        // 66320.
        responseResult(-1, resultCode, uniqueIdList);
        super.onActivityResult(RequestCode, resultCode, data);
    }

    /**
     * Ends the activity, so this must be the last step on every path that answers the caller.
     */
    private void responseResult(int resultCode, int statusCode,
                                List<String> uniqueIdList) {
        Intent intent = new Intent();
        intent.putExtra("statusCode", statusCode);
        if (uniqueIdList != null) {
            // getStringArrayListExtra returns an ArrayList, so the cast holds for lists that come
            // from onActivityResult.
            intent.putStringArrayListExtra("uniqueIdList",
                    (ArrayList<String>) uniqueIdList);
        }
        byte[] errorCode = convertExtendedErrorCode(statusCode);
        intent.putExtra("nexsignStatusCode", errorCode);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Maps each known status code to a fixed extended code. Any value not listed, such as 1, falls
     * to the default of 65536. The result is then encoded through TagNexsignErrorCodeResponse into
     * bytes for the nexsignStatusCode extra.
     */
    private byte[] convertExtendedErrorCode(int statusCode) {
        byte[] errorCode = null;
        TagNexsignErrorCode error;
        switch (statusCode) {
            case 0:
                error = new TagNexsignErrorCode(65538);
                break;
            case 2:
                error = new TagNexsignErrorCode(65539);
                break;
            case 3:
                error = new TagNexsignErrorCode(66308);
                break;
            case 4:
                error = new TagNexsignErrorCode(66306);
                break;
            case 5:
                error = new TagNexsignErrorCode(66320);
                break;
            case 31:
                error = new TagNexsignErrorCode(65664);
                break;
            case 34:
                error = new TagNexsignErrorCode(65844);
                break;
            case 6:
                error = new TagNexsignErrorCode(66321);
                break;
            case 32:
                error = new TagNexsignErrorCode(66309);
                break;
            case 33:
                error = new TagNexsignErrorCode(66313);
                break;
            case 35:
                error = new TagNexsignErrorCode(66310);
                break;
            case 36:
                error = new TagNexsignErrorCode(66311);
                break;
            case 37:
                error = new TagNexsignErrorCode(66312);
                break;
            case 38:
                error = new TagNexsignErrorCode(66324);
                break;
            case 39:
                error = new TagNexsignErrorCode(66325);
                break;
            default:
                error = new TagNexsignErrorCode(65536);
        }
        errorCode = TagNexsignErrorCodeResponse.newBuilder(error).encode();

        return errorCode;
    }

    /**
     * Applies the application's theme and then forces the AuthBackgroundTransparent style on top
     * of it. The method is protected so a subclass can replace it.
     */
    protected void setThemeConfig() {
        setTheme(getApplicationInfo().theme);
        getTheme().applyStyle(R.style.AuthBackgroundTransparent, true);
    }
}
