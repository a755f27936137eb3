package model;

/**
 * The answer to a CI request: code "0000" with the person's CI and DI when the SMS code matched.
 */
public class IdVerificationCiResponse {
    private String code;
    /**
     * Holds CI and DI when code is "0000". Check code before reading this.
     */
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String ciValue;
        private String diValue;

        public String getCiValue() {
            return ciValue;
        }

        public String getDiValue() {
            return diValue;
        }
    }
}
