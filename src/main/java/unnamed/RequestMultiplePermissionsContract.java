package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.collection.ArrayMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An {@link ActivityResultContract} to request a list of permissions.
 * <p>
 * Input: An array of permission names.
 * <p>
 * Output: A map of permission names to boolean values indicating if the permission was
 * granted or not.
 */
public final class RequestMultiplePermissionsContract extends ActivityResultContract<String[], Map<String, Boolean>> {

    @Override
    public Intent createIntent(Context context, String[] input) {
        // The intent carries the requested names under the permissions extra, and parseResult
        // reads the same key back.
        return createRequestIntent(input);
    }

    static Intent createRequestIntent(String[] input) {
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
    }

    @Override
    public ContractResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
        // With nothing to request, an empty map is returned and no activity is launched.
        if (input == null || input.length == 0) {
            return new ContractResult<>(Collections.emptyMap());
        }

        Map<String, Boolean> statusMap = new ArrayMap<>();
        boolean allGranted = true;
        for (String inputPermission : input) {
            boolean granted = androidx.core.content.ContextCompat.checkSelfPermission(context, inputPermission) == PackageManager.PERMISSION_GRANTED;
            statusMap.put(inputPermission, granted);
            if (!granted) {
                allGranted = false;
            }
        }

        // The result is available synchronously only when every permission is already granted; one
        // missing grant returns null, so the request activity is launched. Example: with CAMERA
        // granted and RECORD_AUDIO denied, the input {CAMERA, RECORD_AUDIO} returns null.
        if (allGranted) {
            return new ContractResult<>(statusMap);
        } else {
            return null;
        }
    }

    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // A non-OK result, a null intent or a missing array each produce an empty map.
        if (resultCode != Activity.RESULT_OK) {
            return Collections.emptyMap();
        }
        if (intent == null) {
            return Collections.emptyMap();
        }
        String[] permissions =
                intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults =
                intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || permissions == null) {
            return Collections.emptyMap();
        }
        Map<String, Boolean> result = new HashMap<>();
        int size = permissions.length;
        // Entries pair by index, so grantResults must be at least as long as permissions, or the
        // loop throws ArrayIndexOutOfBoundsException. A repeated name keeps its last result.
        // Example: permissions {A, B} with grantResults {PERMISSION_GRANTED, PERMISSION_DENIED}
        // gives {A=true, B=false}.
        for (int i = 0; i < size; i++) {
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

}
