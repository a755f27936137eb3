/*
 * Decides whether one authenticator, described by AuthenticatorInfo, satisfies a UAF
 * MatchCriteria, and which transactions it can display. match stores the authenticator and
 * criteria in fields that the private check methods read, so those checks are only valid during or
 * after a match call. The criteria are first checked for shape, then one of two paths runs. With
 * an AAID list, only the AAID, key IDs, attachment hint and extensions are compared. Otherwise the
 * vendor ID and each authenticator characteristic are compared in turn, stopping at the first
 * failure. Key IDs are looked up in AuthenticatorRegistry under the matcher's origin and
 * messenger. matchTransaction separately fills the list that getMatchedTransactions returns.
 */
package com.zennelor.nexsign.client.uaf.client.matching;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.zennelor.nexsign.client.uaf.client.Messenger;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.keystore.AuthenticatorRegistry;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;
import com.zennelor.nexsign.spec.uaf.util.AuthenticatorValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to match authenticators' attributes with matching criteria.
 */
public class AuthenticatorMatcher {
    static final String TAG = "c";

    private AuthenticatorInfo mAuthenticatorInfo;
    private MatchCriteria mMatchCriteria;
    /**
     * Replaced on each matchTransaction call that passes the content-type check; null until the
     * first such call.
     */
    private List<Transaction> mMatchedTransactions;
    /**
     * Overwritten by attestationTypesMatch with the first criteria attestation type the
     * authenticator supports; it is not reset between match calls, so it keeps the last type
     * recorded or the initial value.
     */
    Short attestationType = (short) 15879;
    private final String origin;
    private final Messenger context;

    public AuthenticatorMatcher(String origin, Messenger context) {
        // Origin and context are fixed per matcher; the authenticator and criteria fields are
        // replaced on every match call, so one instance must not be shared across threads.
        this.origin = origin;
        this.context = context;
    }

    static boolean isNullOrEmpty(List<?> list) {
        // Lets an absent and an empty criteria list be treated alike, meaning no restriction.
        return (list == null) || (list.isEmpty());
    }

    /**
     * Reads mMatchCriteria and mAuthenticatorInfo, so it is only meaningful after match has set
     * both.
     */
    private boolean keyIdsMatch() {
        List<String> keyIdList = mMatchCriteria.getKeyIdList();

        // matchCriteria.keyIDs - optional - if set: Authenticator is permitted
        // if keyIDs[ ] contains an KeyID that references a key, which is
        // registered to the user for the matched Facet on the authenticator
        // specified by AAID.
        if (isNullOrEmpty(keyIdList)) {
            // if matchCriteria.keyIDs is empty, authenticator is permitted.
            return true;
        }

        // Keys are looked up per origin and AAID; when the criteria name key IDs but none are
        // registered, the authenticator is rejected.
        List<String> authenticatorKeyIdList = AuthenticatorRegistry.getInstance()
                .getKeyIds(origin, mAuthenticatorInfo.getAaid(), context);
        if (isNullOrEmpty(authenticatorKeyIdList)) {
            Log.d(TAG, "authenticator KeyIdList is null or empty");
            return false;
        }

        // One shared key ID is enough: criteria [k1, k2] against registered [k2] matches.
        return Iterables.any(keyIdList, new Predicate<String>() {

            @Override
            public boolean apply(String keyId) {
                return authenticatorKeyIdList.contains(keyId);
            }
        });
    }

    // attachmentHint : Bit field describing the ways in which authenticator is expected to be attached to the FIDO User Device.
    private boolean attachmentHintMatches() {
        Integer attachmentHint = mMatchCriteria.getAttachmentHint();

        // A null hint in the criteria places no restriction.
        if (attachmentHint == null) {
            return true;
        }

        int authenticatorAttachmentHint = mAuthenticatorInfo.getAttachmentHint();

        // The bit fields must overlap: criteria 0x3 and authenticator 0x2 give 0x2 and match,
        // while authenticator 0x4 gives 0 and fails.
        return (attachmentHint & authenticatorAttachmentHint) != 0;
    }

    private boolean attestationTypesMatch() {
        List<Short> attestationTypeList = mMatchCriteria.getAttestationTypeList();
        if (isNullOrEmpty(attestationTypeList)) {
            return true;
        }
        List<Short> authenticatorAttestationTypeList = mAuthenticatorInfo.getAttestationTypeList();
        if (isNullOrEmpty(authenticatorAttestationTypeList)) {
            Log.d(TAG, "authenticator attestationTypes is null or empty");
            return false;
        }
        // The criteria order decides which type is recorded: criteria [a, b] against authenticator
        // [b, a] records a, since a is checked first.
        for (Short attestationType : attestationTypeList) {
            if (authenticatorAttestationTypeList.contains(attestationType)) {
                this.attestationType = attestationType;
                return true;
            }
        }
        return false;
    }

    private boolean extensionsMatch() {
        List<Extension> extensionList = mMatchCriteria.getExtensionList();
        if (isNullOrEmpty(extensionList)) {
            return true;
        }

        List<String> extensionIdList = mAuthenticatorInfo.getSupportedExtensionIdList();
        // An authenticator with no supported extensions fails here only if a requested
        // extension has failIfUnknown set.
        if (!isNullOrEmpty(extensionIdList)) {
            // Extensions without failIfUnknown never reject, so an unsupported extension with
            // failIfUnknown false is skipped, while one with it true fails the match.
            for (Extension extension : extensionList) {
                if (!extension.getFailIfUnknown()) {
                    Log.d(TAG, "getFailIfUnknown is false");
                    continue;
                }
                if (!extensionIdList.contains(extension.getId())) {
                    Log.d(TAG, "authenticator does not contain " + extension.getId());
                    return false;
                }
            }
        } else {
            Log.d(TAG, "authenticator extensionIdList is null or empty");
            for (Extension extension : extensionList) {
                if (extension.getFailIfUnknown()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Gets matched transactions. This method must be called after executing
     * {@link AuthenticatorMatcher#matchTransaction(AuthenticatorInfo, List)} method.
     *
     * @return matched transactions or <code>null</code> if no matched transactions
     */
    public final List<Transaction> getMatchedTransactions() {
        // Returns null instead of an empty list, and also before matchTransaction has ever run.
        return mMatchedTransactions != null && !mMatchedTransactions.isEmpty() ? mMatchedTransactions : null;
    }

    /**
     * Matches attributes of authenticator with the matching criteria.
     *
     * @param authenticatorInfo {@link AuthenticatorInfo}
     * @param matchCriteria     {@link MatchCriteria}
     * @return <code>true</code> if matched. <code>false</code> otherwise.
     */
    public final boolean match(AuthenticatorInfo authenticatorInfo, MatchCriteria matchCriteria) {
        Log.v(TAG, "Enter match(" + authenticatorInfo + ", " + matchCriteria + ")");
        // result is set true only at the end of a fully passing path, so every invalid or failing
        // case returns false.
        boolean result = false;

        // These fields must be set before any helper check runs, because keyIdsMatch,
        // attachmentHintMatches and the others read them directly.
        mAuthenticatorInfo = authenticatorInfo;
        mMatchCriteria = matchCriteria;

        // aaidCheck selects both the shape rule applied below and which matching path runs
        // afterwards.
        boolean aaidCheck = mMatchCriteria.getAaidList() != null && !mMatchCriteria.getAaidList().isEmpty();
        boolean isValid = AuthenticatorValidator.isValidMatchCriteria(mMatchCriteria);
        // If the validator rejects the criteria, isValid stays false and the result is false
        // without any attribute comparison.
        if (!isValid) {
            Log.w(TAG, "mMatchCriteria(" + mMatchCriteria + ") is invalid.");
        } else if (aaidCheck) {
            // with an aaidList, vendor IDs and the authenticator characteristics must be absent
            isValid = mMatchCriteria.getVendorIdList() == null && mMatchCriteria.getUserVerification() == null &&
                    mMatchCriteria.getKeyProtection() == null && mMatchCriteria.getMatcherProtection() == null &&
                    mMatchCriteria.getTcDisplay() == null && mMatchCriteria.getAttestationTypeList() == null &&
                    mMatchCriteria.getAuthenticationAlgorithmList() == null &&
                    mMatchCriteria.getAssertionSchemeList() == null;
        } else {
            // without an aaidList, keyIDs must be absent and algorithms and assertion schemes present
            isValid = mMatchCriteria.getKeyIdList() == null &&
                    mMatchCriteria.getAuthenticationAlgorithmList() != null &&
                    mMatchCriteria.getAssertionSchemeList() != null;
        }

        if (!isValid) {
            Log.w(TAG, "matchCriteria is invalid");
        } else if (aaidCheck) {
            List<String> aaidList = mMatchCriteria.getAaidList();
            boolean aaidListIsNullOrEmpty = isNullOrEmpty(aaidList);
            // contains compares the AAID strings exactly, so a difference in letter case causes a
            // mismatch.
            if (aaidListIsNullOrEmpty || aaidList.contains(mAuthenticatorInfo.getAaid())) {
                // The other characteristics are not compared on this path, because the shape rule
                // above required them to be absent.
                if (keyIdsMatch() && attachmentHintMatches() && extensionsMatch()) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            List<String> vendorIdList = mMatchCriteria.getVendorIdList();
            boolean vendorIdListIsNullOrEmpty = isNullOrEmpty(vendorIdList);
            // The vendor ID is the first four characters of the AAID, so the AAID ABCD#0001 yields
            // ABCD; the AAID must therefore have at least four characters.
            if (vendorIdListIsNullOrEmpty || vendorIdList.contains(mAuthenticatorInfo.getAaid().substring(0, 4))) {
                if (keyIdsMatch()) {
                    boolean accepts;

                    Integer userVerification = mMatchCriteria.getUserVerification();
                    if (userVerification != null) {
                        Integer authenticatorUserVerification = mAuthenticatorInfo.getUserVerification();
                        // Equal values always match. Otherwise the match fails if either side has
                        // bit 0x400 set, and if neither does, any shared bit is enough. Example:
                        // criteria 0x006 and authenticator 0x002 match through bit 0x002, while
                        // criteria 0x402 and authenticator 0x002 fail. The authenticator value
                        // must be non-null here.
                        if (authenticatorUserVerification.equals(userVerification)) {
                            accepts = true;
                        } else if (((authenticatorUserVerification & 0x400) != 0) ||
                                ((userVerification & 0x400) != 0)) {
                            accepts = false;
                        } else {
                            accepts = (userVerification & authenticatorUserVerification) != 0;
                        }
                    } else {
                        accepts = true;
                    }

                    if (accepts) {
                        // Key protection, matcher protection and TC display below use the same
                        // rule as the attachment hint: a null criterion passes, and otherwise the
                        // bit fields must share at least one bit.
                        Short keyProtection = mMatchCriteria.getKeyProtection();
                        if (keyProtection != null) {
                            short authenticatorKeyProtection = mAuthenticatorInfo.getKeyProtection();
                            accepts = (keyProtection & authenticatorKeyProtection) != 0;
                        } else {
                            accepts = true;
                        }

                        if (accepts) {
                            Short matcherProtection = mMatchCriteria.getMatcherProtection();
                            if (matcherProtection != null) {
                                short authenticatorMatcherProtection = mAuthenticatorInfo.getMatcherProtection();
                                accepts = (matcherProtection & authenticatorMatcherProtection) != 0;
                            } else {
                                accepts = true;
                            }

                            if (accepts) {
                                if (attachmentHintMatches()) {
                                    Short tcDisplay = mMatchCriteria.getTcDisplay();
                                    if (tcDisplay != null) {
                                        short authenticatorTcDisplay = mAuthenticatorInfo.getTcDisplay();
                                        accepts = (tcDisplay & authenticatorTcDisplay) != 0;
                                    } else {
                                        accepts = true;
                                    }

                                    if (accepts) {
                                        List<Short> authenticationAlgorithmList = mMatchCriteria
                                                .getAuthenticationAlgorithmList();
                                        // A null or empty list accepts any algorithm; otherwise
                                        // the authenticator's single algorithm must appear in the
                                        // list. The assertion scheme below follows the same rule.
                                        accepts = isNullOrEmpty(authenticationAlgorithmList) ||
                                                authenticationAlgorithmList
                                                        .contains(mAuthenticatorInfo.getAuthenticationAlgorithm());

                                        if (accepts) {
                                            List<String> assertionSchemeList = mMatchCriteria.getAssertionSchemeList();
                                            accepts = isNullOrEmpty(assertionSchemeList) ||
                                                    assertionSchemeList.contains(mAuthenticatorInfo.getAssertionScheme());

                                            if (accepts) {
                                                // Attestation types are compared only after every
                                                // earlier check has passed, so attestationType is
                                                // updated only for authenticators that reach this
                                                // step.
                                                if (attestationTypesMatch()) {
                                                    if (extensionsMatch()) {
                                                        result = true;
                                                    } else {
                                                        result = false;
                                                    }
                                                } else {
                                                    result = false;
                                                }
                                            } else {
                                                result = false;
                                            }
                                        } else {
                                            result = false;
                                        }
                                    } else {
                                        result = false;
                                    }
                                } else {
                                    result = false;
                                }
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }

                } else {
                    result = false;
                }
            } else {
                result = false;
            }

        }

        Log.v(TAG, "Exit match() return " + (result ? "true" : "false"));
        return result;
    }

    /**
     * Gets transactions which matched the given {@link AuthenticatorInfo}.
     *
     * @param authenticatorInfo  {@link AuthenticatorInfo}
     * @param transactionContext transaction contexts
     * @return <code>true</code> if matched. Otherwise <code>false</code>.
     */
    public final boolean matchTransaction(AuthenticatorInfo authenticatorInfo, List<Transaction> transactionContext) {
        Log.v(TAG, "Enter matchTransaction(" + authenticatorInfo + ", " + transactionContext + ")");

        // The authenticator must report a non-null content type; an empty one returns false before
        // the stored list is rebuilt, leaving any earlier result in place.
        final String tcDisplayContentType = authenticatorInfo.getTcDisplayContentType();
        if (tcDisplayContentType.isEmpty()) {
            Log.v(TAG, "tcDisplayContentType is EMPTIED");
            return false;
        }

        final List<DisplayPngCharacteristicsDescriptor> tcDisplayPngCharacteristicList =
                authenticatorInfo.getTcDisplayPngCharacteristicList();

        // A new list on each call keeps results from earlier authenticators from accumulating.
        mMatchedTransactions = new ArrayList<>();
        // transactionContext must be non-null; an empty list yields false.
        for (final Transaction transaction : transactionContext) {
            String contentType = transaction.getContentType();

            // Content types must be exactly equal; a transaction with a null content type never
            // matches.
            if (tcDisplayContentType.equals(contentType)) {
                // Non-PNG types need only the content-type match. For image/png the transaction
                // must agree with at least one authenticator descriptor by JSON comparison. A
                // transaction without PNG characteristics is accepted by the predicate, yet an
                // empty descriptor list still yields false from Iterables.any.
                if (!tcDisplayContentType.equals("image/png") ||
                        Iterables.any(tcDisplayPngCharacteristicList, new Predicate<DisplayPngCharacteristicsDescriptor>() {
                            @Override
                            public boolean apply(DisplayPngCharacteristicsDescriptor descriptor) {
                                if (transaction.getTcDisplayPngCharacteristics() != null) {
                                    return descriptor.toJson()
                                            .equals(transaction.getTcDisplayPngCharacteristics().toJson());
                                }
                                Log.v(TAG, "transaction.getTcDisplayPngCharacteristics() need to check the value.");
                                return true;
                            }
                        })) {
                    mMatchedTransactions.add(transaction);
                }
            }
        }

        boolean result = !mMatchedTransactions.isEmpty();

        Log.v(TAG, "Exit matchTransaction() return " + (result ? "true" : "false"));
        return result;
    }
}
