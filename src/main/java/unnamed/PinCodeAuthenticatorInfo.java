package unnamed;

public final class PinCodeAuthenticatorInfo implements AuthenticatorDescriptor {
	
	@Override
    public final String getAaid() {
        return "53D5#1550";
    }

	@Override
    public final char getAttestationType() {
        return '\u0010';
    }

	@Override
    public final long getEnrollTimeout() {
        return Long.parseLong("540");
    }

    @Override
    public final char getKeyProtection() {
        return 'L';
    }

    @Override
    public final char getMatcherProtection() {
        return '\u0002';
    }

    @Override
    public final String getIconMimeType() {
        return "image/png";
    }

    @Override
    public final char getUserVerificationMethod() {
        return '\u3e08';
    }

    @Override
    public final char getTransactionConfirmationDisplay() {
        return '\u0003';
    }

    @Override
    public final long getVerifyTimeout() {
        return Long.parseLong("960");
    }

    @Override
    public final byte getAuthenticatorType() {
        return Byte.parseByte("1");
    }

    @Override
    public final int getKeyLength() {
        return Integer.parseInt("4");
    }

    @Override
    public final String getProtocolFormat() {
        return "UAFV1TLV";
    }

    @Override
    public final byte getPublicKeyAlgorithm() {
        return Byte.parseByte("5");
    }
}
