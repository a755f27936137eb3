/*
 * Callback that delivers an authenticator response as a short error code plus message bytes.
 */
package unnamed;

public interface ResponseSender {
    void sendAuthenticatorResponse(final short errCode, final byte[] msg);
}
