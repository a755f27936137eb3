package model;

/**
 * Sends the SMS code back with the request's sequence numbers to get the person's CI and DI. Every
 * field but hospitalCd is RSA-encrypted (Base64).
 */
public class IdVerificationCiRequest {
    /**
     * Both sequence numbers are the ones IdVerificationResponse.Data gave, passed in
     * RSA-encrypted.
     */
    private final String smsRequestSeq;
    private final String smsResponseSeq;
    private final String authNumber;
    /**
     * Sent as plain text, unlike the other three fields.
     */
    private final String hospitalCd;

    public IdVerificationCiRequest(String smsRequestSeq, String smsResponseSeq, String authNumber, String hospitalCd) {
        this.smsRequestSeq = smsRequestSeq;
        this.smsResponseSeq = smsResponseSeq;
        this.authNumber = authNumber;
        this.hospitalCd = hospitalCd;
    }
}
