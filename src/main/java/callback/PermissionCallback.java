package callback;

import java.util.List;

/**
 * Result of a runtime permission request.
 */
public interface PermissionCallback {

    void onPermissionGranted();

    /**
     * Gets the permissions that were not granted.
     */
    void onPermissionDenied(List<String> deniedPermissions);
}
