package fido;

/**
 * Outcome of a FIDO operation; the value is what the page receives as "success".
 */
public enum FidoResult {
    SUCCESS("true"),
    FAILURE("false");

    private final String value;

    FidoResult(String value) {
        this.value = value;
    }

    /**
     * The string "true" or "false", not a boolean.
     */
    public String getValue() {
        return value;
    }
}
