package unnamed;

import parsing.ByteConstantDecoder;
import parsing.IntConstantDecoder;
import parsing.LongConstantDecoder;

/**
 * Authenticator whose verification method 15879 leads to full attestation with a certificate in
 * RegisterResponseTask.
 */
public final class AuthenticatorConfigV2 implements AuthenticatorInfo2
{
	@Override
	public final byte getAuthenticatorType() {
		return ByteConstantDecoder.parse("24");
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
		// Must stay 15879; registration then fails unless the credential store holds an
		// attestation certificate for this AAID.
		return 15879;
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
		return LongConstantDecoder.parse("540");
	}
	
	@Override
	public final long getVerifyTimeout() {
		return LongConstantDecoder.parse("960");
	}
	
	@Override
	public final char getAttestationType() {
		return ((char) 16);
	}
	
	@Override
	public final int getKeyLength() {
		// Key length 512, compared with 16 for AuthenticatorConfigV1.
		return IntConstantDecoder.parse("512");
	}
	
	@Override
	public final byte getPublicKeyAlgorithm() {
		return ByteConstantDecoder.parse("5");
	}
	
	@Override
	public final String getProtocolFormat() {
		return "UAFV1TLV";
	}
}
