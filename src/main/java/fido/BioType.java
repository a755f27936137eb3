package fido;

/**
 * Biometric kinds a FIDO config is registered for. The bridge sends their lower-case names.
 */
public enum BioType {
    /**
     * The bridge sends the lower-cased name, so renaming a constant changes what it sends.
     */
    FINGER,
    FACE,
    IRIS,
    VOICE
}
