package sns;

/**
 * Outcome of an SNS call; getValue() is the page's "success" field.
 */
public enum SnsResult {
    /**
     * The page compares these exact lowercase strings in its "success" field.
     */
    SUCCESS("true"),
    FAILURE("false");

    private final String value;

    SnsResult(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
