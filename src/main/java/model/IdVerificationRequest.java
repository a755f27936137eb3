package model;

/**
 * Asks the identity server to send an SMS code. Every field but hospitalCd is RSA-encrypted (Base64).
 */
public class IdVerificationRequest {
    private final String jumin;
    private final String name;
    private final String telecom;
    private final String phone;
    /**
     * Callers pass the other four fields already encrypted; hospitalCd stays plain.
     */
    private final String hospitalCd;

    public IdVerificationRequest(String jumin, String name, String telecom, String phone, String hospitalCd) {
        this.jumin = jumin;
        this.name = name;
        this.telecom = telecom;
        this.phone = phone;
        this.hospitalCd = hospitalCd;
    }
}
