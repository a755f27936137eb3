package sns;

/**
 * Keys of an SNS result; the lowercased names are the page's JSON keys, FUNCTION_NAME names its callback.
 */
public enum SnsKey {
    /**
     * The lowercased names are the JSON keys, so renaming a constant changes the key the page
     * reads.
     */
    FUNCTION_NAME,
    RESULT,
    ID,
    NAME,
    EMAIL
}
