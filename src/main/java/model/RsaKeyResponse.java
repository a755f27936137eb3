package model;

/**
 * The identity server's RSA public key: Base64 of an X.509 SubjectPublicKeyInfo (RsaCrypto.parsePublicKey).
 */
public class RsaKeyResponse {
    /**
     * The key that encrypts every identity request field except hospitalCd.
     */
    private String publicKey;

    public String getPublicKey() {
        return publicKey;
    }
}
