/*
 * Runs one permission request for the BaseBuilder left in the static request slot, then closes.
 * onCreate takes the builder (from the retained instance after a configuration change, otherwise
 * from the slot, which it clears), optionally shows the require dialog and calls
 * requestPermissions. onRequestPermissionsResult collects the denied names and either reports them
 * at once or shows the denied dialog first. finishWith closes the activity and calls the listener.
 * The builder must be placed in request before the activity starts.
 */
package app.builder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.amc.mphr1.mphrui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for the permissions of the pending BaseBuilder: first its explanation, then the system
 * request; on a denial its denied message with a button to the app's settings. Reports to the
 * builder's listener and closes.
 */
public class PermissionActivity extends Activity {

    /**
     * Hand-off slot filled before launch; onCreate moves it into builder and nulls it, so one
     * request is consumed by one activity instance.
     */
    static BaseBuilder<?> request;

    private BaseBuilder<?> builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseBuilder<?> retained = (BaseBuilder<?>) getLastNonConfigurationInstance();
        if (retained != null) {
            builder = retained;
        } else {
            builder = request;
            request = null;
        }
        if (builder == null) {
            // Recreated in a new process: no request is pending.
            finish();
            return;
        }
        // A resource id wins over requireMessageText; when neither is set, the system request
        // starts with no dialog.
        String message = builder.requireMessage != 0 ? getString(builder.requireMessage) : builder.requireMessageText;
        if (message == null) {
            requestPermissions(builder.permissions, 0);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(builder.requireTitle != 0 ? getString(builder.requireTitle) : null)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, (d, w) -> requestPermissions(builder.permissions, 0))
                .show();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return builder;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was interrupted, so every requested permission is
        // reported as denied.
        if (grantResults.length == 0) {
            finishWith(new ArrayList<>(Arrays.asList(builder.permissions)));
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
        }
        // With no denied message id, denials are reported at once without a dialog.
        if (denied.isEmpty() || builder.deniedMessage == 0) {
            finishWith(denied);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(builder.deniedTitle != 0 ? getString(builder.deniedTitle) : null)
                    .setMessage(builder.deniedMessage)
                    .setCancelable(false)
                    .setNegativeButton(R.string.button_close, (d, w) -> finishWith(denied))
                    .setPositiveButton(builder.settingButtonText != 0 ? builder.settingButtonText : R.string.button_ok, (d, w) -> {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null)));
                        // Reports right after opening settings, so the listener sees the denial
                        // before any change the user makes there.
                        finishWith(denied);
                    })
                    .show();
        }
    }

    /**
     * finish() runs first, so the activity closes even when no listener is set.
     */
    private void finishWith(List<String> denied) {
        finish();
        if (builder.listener == null) return;
        if (denied.isEmpty()) {
            builder.listener.onPermissionGranted();
        } else {
            builder.listener.onPermissionDenied(denied);
        }
    }
}
