/*
 * Reports whether optional biometric modules are present by probing for their classes with
 * Class.forName; a ClassNotFoundException means the module is absent. AuthenticatorFactory and
 * AuthenticatorManager use these checks to decide which authenticators to build.
 */
package unnamed;

public final class BiometricsAvailability {
    public static boolean isBiometricsManagerMissing() {
        try {
            Class.forName("com.zennelor.nexsign.client.biometricsmanager.BiometricsManager");
            return false;
        } catch (ClassNotFoundException unused) {
            return true;
        }
    }

    /**
     * Null-safe, because equals is called on the literals; matches only the three exact lowercase
     * names.
     */
    public static boolean isFaceOrVoiceType(String str) {
        return "face".equals(str) || "voice".equals(str) || "faceandvoice".equals(str);
    }

    public static boolean isSdsFaceAvailable() {
        return !isSdsFaceMissing();
    }

    public static boolean isSensoryAvailable() {
        return !isSensoryMissing();
    }

    private static boolean isSdsFaceMissing() {
        try {
            Class.forName("com.zennelor.nexsign.client.biometrics.sdsface.SDSFaceBiometricsModule");
            return false;
        } catch (ClassNotFoundException unused) {
            return true;
        }
    }

    private static boolean isSensoryMissing() {
        try {
            Class.forName("com.zennelor.nexsign.client.biometrics.sensory.SensoryBiometricsModule");
            return false;
        } catch (ClassNotFoundException unused) {
            return true;
        }
    }
}
