/*
 * Maps a storage type and a vendor or verification-method name to an AuthLauncher for
 * AuthenticatorManager to register. createForStorage handles fingerprint launchers and sends the
 * "spass" vendor through createSpassLauncher. That helper lazily sets up the shared static
 * spassInstance via initSpass and chooses a launcher by Spass feature 3. createForBiometric
 * handles the other methods from two lookup tables, one per storage type. Unsupported combinations
 * yield null, which the manager skips. The remaining helpers report whether fingerprint hardware,
 * the Spass SDK class, or a working Spass instance exists.
 */
package unnamed;

import android.hardware.fingerprint.FingerprintManager;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorActivity;

public class AuthenticatorFactory {
    /**
     * Shared Spass instance, null until initSpass runs; AuthenticatorManager also reads it
     * directly.
     */
    static Spass spassInstance;

    /**
     * A null type gives null. For WBC or KEYSTORE, vendor must be non-null, since
     * vendor.hashCode() runs before any comparison and would throw NullPointerException. Example:
     * (KEYSTORE, "android") gives AndroidKeystoreLauncher, and (WBC, "spass") goes through
     * createSpassLauncher("WBC").
     */
    static AuthLauncher createForStorage(SecureStorageManager.StorageType type, String vendor) {
        if (type == null) {
            return null;
        }
        if (type == SecureStorageManager.StorageType.WBC) {
            vendor.hashCode();
            if (vendor.equals("android")) {
                return new FingerprintSdsLauncher();
            }
            if (vendor.equals("spass")) {
                return createSpassLauncher("WBC");
            }
            return null;
        }
        // Any storage type other than WBC and KEYSTORE reaches this null.
        if (type != SecureStorageManager.StorageType.KEYSTORE) {
            return null;
        }
        vendor.hashCode();
        if (vendor.equals("android")) {
            return new AndroidKeystoreLauncher();
        }
        if (vendor.equals("spass")) {
            return createSpassLauncher("keystore");
        }
        return null;
    }

    private static AuthLauncher createSpassLauncher(String storage) {
        /*
         * Initializes Spass on first use and picks the launcher for the given
         * storage ("WBC" or "keystore") depending on whether Spass feature 3 is
         * enabled. Returns null when Spass cannot be initialized.
         */
        if (spassInstance == null) {
            if (!initSpass()) {
                return null;
            }
        }

        // The catch below also turns an IllegalStateException or IllegalArgumentException from
        // isFeatureEnabled into a null result.
        try {
            // With feature 3 off, the FingerprintFido launchers are chosen. With it on, the Wbc
            // and Keystore fingerprint launchers are chosen, which pair with WbcFingerprintInfo
            // and KeystoreFingerprintInfo.
            if (!spassInstance.isFeatureEnabled(3)) {
                if (storage.equals("WBC")) {
                    return new FingerprintFidoLauncherB();
                }
                if (storage.equals("keystore")) {
                    return new FingerprintFidoLauncher();
                }
                return null;
            }

            if (storage.equals("WBC")) {
                return new WbcFingerprintLauncher();
            }
            if (storage.equals("keystore")) {
                return new KeystoreFingerprintLauncher();
            }
            return null;
        } catch (IllegalStateException | IllegalArgumentException e1) {
            e1.getMessage();
            return null;
        }
    }

    public static boolean isFingerprintHardwareDetected() {
        // "fingerprint" is the system service name for FingerprintManager; a null manager is
        // reported as no hardware.
        FingerprintManager fm = (FingerprintManager) AuthenticatorActivity.sApplicationContext.getSystemService("fingerprint");
        if (fm == null) {
            return false;
        }
        try {
            return fm.isHardwareDetected();
        } catch (SecurityException e1) {
            e1.getMessage();
            return false;
        }
    }

    /**
     * Face and voice methods are refused first when the biometrics manager class is absent, before
     * the storage type is checked. A null method passes that check but then throws
     * NullPointerException at method.hashCode(). Example: (KEYSTORE, "tisr") returns
     * TisrFidoLauncher, while (WBC, "tisr") returns SensoryFidoLauncher.
     */
    static AuthLauncher createForBiometric(SecureStorageManager.StorageType type, String method) {
        AuthLauncher launcher;
        if (BiometricsAvailability.isFaceOrVoiceType(method) && BiometricsAvailability.isBiometricsManagerMissing()) {
            return null;
        }
        if (type == null) {
            return null;
        }

        if (type == SecureStorageManager.StorageType.WBC) {
            method.hashCode();
            switch (method) {
                case "uvless":
                    launcher = new AuthenticatorStepLauncher();
                    break;
                case "otp":
                    launcher = new ExecuteStepLauncherB();
                    break;
                case "pin":
                    launcher = new PincodeAuthenticatorLauncher();
                    break;
                case "face":
                    launcher = new FaceAuthenticatorLauncher();
                    break;
                case "tisr":
                    launcher = new SensoryFidoLauncher();
                    break;
                case "voice":
                    launcher = new VoiceSensoryLauncher();
                    break;
                case "facesait":
                    launcher = new FaceSaitSecondLauncher();
                    break;
                case "faceandvoice":
                    launcher = new FaceAndVoiceSensoryLauncher();
                    break;
                default:
                    launcher = null;
                    break;
            }
        } else if (type == SecureStorageManager.StorageType.KEYSTORE) {
            method.hashCode();
            switch (method) {
                case "uvless":
                    launcher = new KeystoreUvlessLauncher();
                    break;
                case "otp":
                    launcher = new ExecuteStepLauncher();
                    break;
                case "pin":
                    launcher = new PinCodeLauncher();
                    break;
                case "face":
                    launcher = new KeystoreFaceLauncher();
                    break;
                case "tisr":
                    launcher = new TisrFidoLauncher();
                    break;
                case "voice":
                    launcher = new KeystoreVoiceLauncher();
                    break;
                case "facesait":
                    launcher = new FaceSaitLauncher();
                    break;
                case "faceandvoice":
                    launcher = new FaceAndVoiceLauncher();
                    break;
                default:
                    launcher = null;
                    break;
            }
        } else {
            return null;
        }

        if (launcher != null) {
            return launcher;
        }
        return null;
    }

    /**
     * Replaces spassInstance with a new Spass object and initializes it with the application
     * context; SsdkUnsupportedException gives false.
     */
    static boolean initSpass() {
        spassInstance = new Spass();
        try {
            spassInstance.initialize(AuthenticatorActivity.sApplicationContext);
            return true;
        } catch (SsdkUnsupportedException e1) {
            e1.getMessage();
            return false;
        }
    }

    /**
     * Probes for the Spass SDK class by name, so callers can check for it before anything
     * constructs a Spass object. Class.forName with one argument also initializes the class when
     * it is found.
     */
    static boolean isSpassInstalled() {
        try {
            Class.forName("com.samsung.android.sdk.pass.Spass");
            return true;
        } catch (ClassNotFoundException e1) {
            e1.getMessage();
            return false;
        }
    }
}
