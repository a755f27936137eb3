package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.spec.common.registry.AuthenticationAlgorithm;
import com.zennelor.nexsign.spec.common.registry.KeyProtection;
import com.zennelor.nexsign.spec.common.registry.MatcherProtection;
import com.zennelor.nexsign.spec.common.registry.TcDisplay;
import com.zennelor.nexsign.spec.common.registry.UserVerification;

import y4.l_2;

public class TagAuthenticatorMetadata {

    private static final short TAG = 0x2809;

    private final Short mAuthenticationAlg;
    private final Short mAuthenticatorType;
    private final Short mKeyProtection;
    private final Short mMatcherProtection;
    private final Byte mMaxKeyHandles;
    private final Short mTransactionConfirmationDisplay;
    private final Integer mUserVerification;

    public TagAuthenticatorMetadata(Short authenticationAlg, Short authenticatorType,
            Short keyProtection,
            Short matcherProtection, Byte maxKeyHandles, Short transactionConfirmationDisplay,
            Integer userVerification) {
        mAuthenticationAlg = authenticationAlg;
        mAuthenticatorType = authenticatorType;
        mKeyProtection = keyProtection;
        mMatcherProtection = matcherProtection;
        mMaxKeyHandles = maxKeyHandles;
        mTransactionConfirmationDisplay = transactionConfirmationDisplay;
        mUserVerification = userVerification;
    }

    /**
     * Every field is checked here, not in the constructor, so an invalid object can be built but
     * fails on encode. Checks run in a different order from the writes below; only the put order
     * decides the byte layout.
     */
    public byte[] encode() {
        l_2.l(mAuthenticatorType, "mAuthenticatorType is NULL");

        l_2.l(mMaxKeyHandles, "mMaxKeyHandles is NULL");

        l_2.l(mUserVerification, "mUserVerification is NULL");
        // User verification is an Integer because it is written as four bytes, unlike the two-byte
        // protection fields.
        l_2.q(UserVerification.contains(mUserVerification),
                "mUserVerification is INVALID : " + mUserVerification);

        l_2.l(mKeyProtection, "mKeyProtection is NULL");
        l_2.q(KeyProtection.contains(mKeyProtection),
                "mKeyProtection is INVALID : " + mKeyProtection);

        l_2.l(mMatcherProtection, "mMatcherProtection is NULL");
        l_2.q(MatcherProtection.contains(mMatcherProtection),
                "mMatcherProtection is INVALID : " + mMatcherProtection);

        l_2.l(mTransactionConfirmationDisplay,
                "mTransactionConfirmationDisplay is NULL");
        l_2.q(TcDisplay.contains(mTransactionConfirmationDisplay),
                "mTransactionConfirmationDisplay is INVALID : "
                        + mTransactionConfirmationDisplay);

        l_2.l(mAuthenticationAlg, "mAuthenticationAlg is NULL");
        l_2.q(AuthenticationAlgorithm.contains(mAuthenticationAlg),
                "mAuthenticationAlg is INVALID : " + mAuthenticationAlg);

        // Field order is fixed: type, max key handles, user verification as uint32, then four
        // uint16 values. Reordering these calls changes the wire format.
        return TlvEncoder.newEncoder(TAG)
                .putUint16(mAuthenticatorType)
                .putByte(mMaxKeyHandles)
                .putUint32(mUserVerification)
                .putUint16(mKeyProtection)
                .putUint16(mMatcherProtection)
                .putUint16(mTransactionConfirmationDisplay)
                .putUint16(mAuthenticationAlg)
                .encode();
    }
}
