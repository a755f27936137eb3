/*
 * Builds the authenticator metadata TLV element. Seven boxed fields are checked in encode and then
 * written one after another in a fixed order under TAG. Five of them must also be members of their
 * registry sets (UserVerification, KeyProtection, MatcherProtection, TcDisplay,
 * AuthenticationAlgorithm); authenticator type and max key handles are only null-checked. A failed
 * null check throws NullPointerException and a failed membership check throws
 * IllegalArgumentException, so no bytes are produced for invalid input.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.spec.common.registry.AuthenticationAlgorithm;
import com.zennelor.nexsign.spec.common.registry.KeyProtection;
import com.zennelor.nexsign.spec.common.registry.MatcherProtection;
import com.zennelor.nexsign.spec.common.registry.TcDisplay;
import com.zennelor.nexsign.spec.common.registry.UserVerification;

import com.google.common.base.Preconditions;

public class TagAuthenticatorMetadata {

    private static final short TAG = 0x2809;

    private final Short mAuthenticationAlg;
    private final Short mAuthenticatorType;
    private final Short mKeyProtection;
    private final Short mMatcherProtection;
    private final Byte mMaxKeyHandles;
    private final Short mTransactionConfirmationDisplay;
    private final Integer mUserVerification;

    /**
     * Values are stored as given and validation waits for encode, so an object with invalid fields
     * can exist until someone encodes it.
     */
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

    public byte[] encode() {
        // The checks run in the same order as the fields are written below, so the first field
        // reported as bad is the earliest one in the output.
        Preconditions.checkNotNull(mAuthenticatorType, "mAuthenticatorType is NULL");

        Preconditions.checkNotNull(mMaxKeyHandles, "mMaxKeyHandles is NULL");

        Preconditions.checkNotNull(mUserVerification, "mUserVerification is NULL");
        // Only values that the UserVerification registry accepts through contains pass. This field
        // is an Integer because it is written with putUint32, unlike the Short fields, which go
        // through putUint16.
        Preconditions.checkArgument(UserVerification.contains(mUserVerification),
                "mUserVerification is INVALID : " + mUserVerification);

        Preconditions.checkNotNull(mKeyProtection, "mKeyProtection is NULL");
        Preconditions.checkArgument(KeyProtection.contains(mKeyProtection),
                "mKeyProtection is INVALID : " + mKeyProtection);

        Preconditions.checkNotNull(mMatcherProtection, "mMatcherProtection is NULL");
        Preconditions.checkArgument(MatcherProtection.contains(mMatcherProtection),
                "mMatcherProtection is INVALID : " + mMatcherProtection);

        Preconditions.checkNotNull(mTransactionConfirmationDisplay,
                "mTransactionConfirmationDisplay is NULL");
        Preconditions.checkArgument(TcDisplay.contains(mTransactionConfirmationDisplay),
                "mTransactionConfirmationDisplay is INVALID : "
                        + mTransactionConfirmationDisplay);

        Preconditions.checkNotNull(mAuthenticationAlg, "mAuthenticationAlg is NULL");
        Preconditions.checkArgument(AuthenticationAlgorithm.contains(mAuthenticationAlg),
                "mAuthenticationAlg is INVALID : " + mAuthenticationAlg);

        // The order of these calls sets the field order in the encoded value: type, max key
        // handles, user verification, key protection, matcher protection, display, then algorithm.
        // Reordering them changes the element's layout.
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
