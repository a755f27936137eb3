/*
 * Describes one authenticator with fixed values: each getter returns a constant, and the byte, int
 * and long getters parse theirs from decimal strings, so every call gives the same result. It
 * reports AAID "53D5#1522", type 2, key length 16, public key algorithm 5 and format "UAFV1TLV".
 */
package unnamed;

public final class AuthenticatorConfigV1 implements AuthenticatorDescriptor
{
	@Override
	public final byte getAuthenticatorType() {
		return Byte.parseByte("2");
	}
	
	@Override
	public final String getAaid() {
		return "53D5#1522";
	}
	
	@Override
	public final char getKeyProtection() {
		return 76;
	}
	
	@Override
	public final char getMatcherProtection() {
		return 2;
	}
	
	@Override
	public final char getUserVerificationMethod() {
		// RegisterResponseTask takes its surrogate attestation path when the current authenticator
		// reports 15880 here.
		return 15880;
	}
	
	@Override
	public final String getIconMimeType() {
		return "image/png";
	}
	
	@Override
	public final char getTransactionConfirmationDisplay() {
		return 3;
	}
	
	@Override
	public final long getEnrollTimeout() {
		return Long.parseLong("540");
	}
	
	@Override
	public final long getVerifyTimeout() {
		return Long.parseLong("960");
	}
	
	@Override
	public final char getAttestationType() {
		return ((char) 16);
	}
	
	@Override
	public final int getKeyLength() {
		return Integer.parseInt("16");
	}
	
	@Override
	public final byte getPublicKeyAlgorithm() {
		return Byte.parseByte("5");
	}
	
	@Override
	public final String getProtocolFormat() {
		return "UAFV1TLV";
	}
}
