package model;

/**
 * The answer to an SMS code request: resultCode "0000" when the code was sent, "0001" when the person's
 * data don't check out; data holds the sequence numbers that the CI request sends back.
 */
public class IdVerificationResponse {
    private String resultCode;
    /**
     * Read the sequence numbers only after "0000". They go back, encrypted, in
     * IdVerificationCiRequest.
     */
    private Data data;

    public String getResultCode() {
        return resultCode;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String smsRequestSeq;
        private String smsResponseSeq;

        public String getSmsRequestSeq() {
            return smsRequestSeq;
        }

        public String getSmsResponseSeq() {
            return smsResponseSeq;
        }
    }
}
