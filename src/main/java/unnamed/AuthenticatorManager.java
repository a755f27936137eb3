/*
 * Process-wide registry of the authenticators this device can offer, built once in the private
 * constructor and reached through getInstance. The constructor reads the optional custom list and
 * asks AuthenticatorFactory for a launcher per supported method. registerAuthenticator files each
 * launcher and its descriptor under the descriptor's authenticator type byte. selectedIndex picks
 * which descriptor getCurrentInfo returns. deleteTemplate is a static helper that sends a delete
 * request to a separate operation activity through a fido URI.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.util.CustomActivatedAuthenticators;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.common.base.Preconditions;

public final class AuthenticatorManager {
    public Context context = null;
    /**
     * Launchers and descriptors share the same Integer key, the authenticator type taken from the
     * descriptor.
     */
    public final Map<Integer, AuthLauncher> launchers;
    public final Map<Integer, AuthenticatorDescriptor> infos;
    /**
     * Incremented on every registration, including one that replaces an entry of the same type.
     */
    public int count;
    public byte selectedIndex;

    private AuthenticatorManager() {
        this.context = null;
        // Starts at 4, the type returned by both KeystoreFingerprintInfo and WbcFingerprintInfo.
        this.selectedIndex = 0x04;
        this.count = 0;
        this.launchers = new ConcurrentHashMap<>();
        this.infos = new ConcurrentHashMap<>();
        new AuthenticatorFactory();

        CustomActivatedAuthenticators extras = AuthenticatorConfigLoader.loadCustomAuthenticators();
        // A null list (asset missing or unparsable) enables every authenticator; otherwise each
        // has* flag gates its method.
        if (extras == null || extras.hasFingerprint()) {
            SecureStorageManager.StorageType storageType = SecureStorageManager.getLastInitedFIDOStorageType(AuthenticatorActivity.sApplicationContext);
            if (storageType != null) {
                // Built-in fingerprint hardware is preferred; Spass is tried only when no hardware
                // is detected.
                if (AuthenticatorFactory.isFingerprintHardwareDetected()) {
                    this.registerAuthenticator(AuthenticatorFactory.createForStorage(storageType, "android"));
                } else {
                    // The && order matters. isSpassInstalled is checked before anything touches
                    // Spass, and an existing spassInstance is reused instead of being initialized
                    // again before feature 0 is queried.
                    boolean spassReady = AuthenticatorFactory.isSpassInstalled()
                        && (AuthenticatorFactory.spassInstance != null || AuthenticatorFactory.initSpass())
                        && AuthenticatorFactory.spassInstance.isFeatureEnabled(0);
                    if (spassReady) {
                        this.registerAuthenticator(AuthenticatorFactory.createForStorage(storageType, "spass"));
                    }
                }
            }
        }

        SecureStorageManager.StorageType storageType2 = SecureStorageManager.getLastInitedFIDOStorageType(AuthenticatorActivity.sApplicationContext);
        if (storageType2 != null) {
            // Face, voice and face-and-voice need the sensory module class. The factory can still
            // return null for them when the biometrics manager class is absent, and
            // registerAuthenticator ignores null.
            if (BiometricsAvailability.isSensoryAvailable()) {
                if (extras == null || extras.hasFace()) {
                    this.registerAuthenticator(AuthenticatorFactory.createForBiometric(storageType2, "face"));
                }
                if (extras == null || extras.hasVoice()) {
                    this.registerAuthenticator(AuthenticatorFactory.createForBiometric(storageType2, "voice"));
                }
                if (extras == null || extras.hasFaceAndVoice()) {
                    this.registerAuthenticator(AuthenticatorFactory.createForBiometric(storageType2, "faceandvoice"));
                }
            }
            if (BiometricsAvailability.isSdsFaceAvailable() && (extras == null || extras.hasFacesait())) {
                this.registerAuthenticator(AuthenticatorFactory.createForBiometric(storageType2, "facesait"));
            }
            if (extras == null || extras.hasPin()) {
                this.registerAuthenticator(AuthenticatorFactory.createForBiometric(storageType2, "pin"));
            }
            if (extras == null || extras.hasOtp()) {
                this.registerAuthenticator(AuthenticatorFactory.createForBiometric(storageType2, "otp"));
            }
            if (extras == null || extras.hasSharedDevice()) {
                this.registerAuthenticator(AuthenticatorFactory.createForBiometric(storageType2, "uvless"));
            }
        }
    }

    /**
     * Holder idiom: the JVM builds INSTANCE once, when getInstance first touches this class, even
     * with concurrent callers.
     */
    static final class InstanceHolder {
        public static final AuthenticatorManager INSTANCE = new AuthenticatorManager();
    }

    public static AuthenticatorManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Null launchers are skipped, which also keeps nulls out of the ConcurrentHashMaps, since they
     * reject null values. A later registration with an already-used type replaces the earlier
     * launcher and descriptor.
     */
    private void registerAuthenticator(AuthLauncher authenticator) {
        if (authenticator == null) {
            return;
        }
        Preconditions.checkNotNull(authenticator, "paramAuthenticator is NULL");
        AuthenticatorDescriptor info = authenticator.newDescriptor();
        Preconditions.checkNotNull(info, "paramAuthenticator is NULL");
        this.infos.put(Integer.valueOf(info.getAuthenticatorType()), info);
        byte type = info.getAuthenticatorType();
        this.launchers.put((int) type, authenticator);
        this.count++;
    }

    public static boolean deleteTemplate(Context context, String authenticatorType, String requestId, String username) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.zennelor.nexsign.client.biometricsmanager.OperationManager"));
        intent.setData(Uri.parse("fido://fidomanagerlib?method=delete_template&type=" + authenticatorType + "&appId=" + requestId + "&id=" + username));
        // Both the success path and a caught SecurityException or ActivityNotFoundException return
        // true.
        try {
            context.startActivity(intent);
            return true;
        } catch (SecurityException | ActivityNotFoundException e) {
            e.toString();
            return true;
        }
    }

    /**
     * Returns null when no descriptor is registered under selectedIndex.
     */
    public final AuthenticatorDescriptor getCurrentInfo() {
        return infos.get(Integer.valueOf(selectedIndex));
    }
}
