/*
 * Describes a second fixed authenticator whose getters each return a constant, with byte, int and
 * long values parsed from decimal strings. It differs from AuthenticatorConfigV1 only in type 24,
 * AAID "53D5#1561" and key length 512. Protections, verification method, timeouts, attestation
 * type, algorithm and format are identical.
 */
package unnamed;

/**
 * Authenticator whose verification method 15880 leads to surrogate attestation in
 * RegisterResponseTask, as its keystore credential store holds no attestation certificate.
 */
public final class AuthenticatorConfigV2 implements AuthenticatorDescriptor
{
	@Override
	public final byte getAuthenticatorType() {
		// Parsed on every call; "24" fits in a byte, while any text above 127 would make
		// Byte.parseByte throw NumberFormatException.
		return Byte.parseByte("24");
	}
	
	@Override
	public final String getAaid() {
		return "53D5#1561";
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
		return Integer.parseInt("512");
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
