/*
 * Decides whether one authenticator, given as AuthenticatorInfo, satisfies one MatchCriteria, and
 * which transactions it can display. match stores both arguments in fields that the private
 * helpers read, so helpers only make sense inside match and calls on one instance must not
 * interleave. A criteria that lists AAIDs is checked in AAID mode, otherwise by vendor ID and
 * characteristic fields; a criteria with the wrong set of fields for its mode never matches. Side
 * results stay in fields: the attestation type picked by the last successful attestation check and
 * the transactions from the last matchTransaction call.
 */
package com.zennelor.nexsign.client.uaf.client.sdk.selection;

import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;
import com.zennelor.nexsign.spec.uaf.util.AuthenticatorValidator;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Predicate;

import com.google.common.collect.Iterables;

public class CriteriaMatcher {
    static final String TAG = "c";

    private AuthenticatorInfo authenticatorInfo;
    private MatchCriteria matchCriteria;

    /**
     * Replaced by each matchTransaction call, so it holds the transactions for the last
     * authenticator checked, not necessarily the one finally chosen.
     */
    List<Transaction> matchedTransactions;
    // default attestation type until one is matched
    private Short selectedAttestationType = (short) 15879;



    static boolean isNullOrEmpty(List<?> list) {
        return (list == null || list.isEmpty());
    }

    /**
     * A null hint in the criteria accepts anything; otherwise the masks must share a bit, for
     * example authenticator 0x03 with criteria 0x02 gives 0x02 and matches, while criteria 0x04
     * gives 0 and fails.
     */
    private boolean matchAttachmentHint() {
        Integer refAttachmentHint = matchCriteria.getAttachmentHint();
        if (refAttachmentHint == null) {
            return true;
        }

        final int attachmentHint = authenticatorInfo.getAttachmentHint();
        return ((attachmentHint & refAttachmentHint) != 0);
    }

    /**
     * The criteria list is tried in its own order and the first type the authenticator also has is
     * recorded and accepted; example: criteria [A, B] against authenticator [B, A] selects A.
     */
    private boolean matchAttestationType() {
        List<Short> pAttestationTypes = matchCriteria.getAttestationTypeList();
        if (isNullOrEmpty(pAttestationTypes)) {
            return true;
        }

        List<Short> authAttestationTypes = authenticatorInfo.getAttestationTypeList();
        if (isNullOrEmpty(authAttestationTypes)) {
            Log.d(TAG, "authenticator attestationTypes is null or empty");
            return false;
        }

        for (Short pAttestationType : pAttestationTypes) {
            if (authAttestationTypes.contains(pAttestationType)) {
                selectedAttestationType = pAttestationType;
                return true;
            }
        }
        return false;
    }

    /**
     * Only extensions marked failIfUnknown are required and the rest are ignored; example: e1
     * (failIfUnknown) and e2 (not) pass against an authenticator supporting only e1 and fail
     * against one supporting none.
     */
    private boolean matchExtensions() {
        List<Extension> pExtensionList = matchCriteria.getExtensionList();
        if (isNullOrEmpty(pExtensionList)) {
            return true;
        }

        List<String> authExtensionIdList = authenticatorInfo.getSupportedExtensionIdList();
        if (isNullOrEmpty(authExtensionIdList)) {
            Log.d(TAG, "authenticator extensionIdList is null or empty");
            for (Extension pExtension : pExtensionList) {
                if (pExtension.getFailIfUnknown()) {
                    return false;
                }
            }
            return true;
        }

        for (Extension pExtension : pExtensionList) {
            if (!pExtension.getFailIfUnknown()) {
                Log.d(TAG, "getFailIfUnknown is false");
                continue;
            }

            if (!authExtensionIdList.contains(pExtension.getId())) {
                Log.d(TAG, "authenticator does not contain " + pExtension.getId());
                return false;
            }
        }
        return true;
    }

    public final boolean match(AuthenticatorInfo authenticatorInfo, MatchCriteria matchCriteria) {
        Log.v(TAG, "Enter match(" + authenticatorInfo + ", " + matchCriteria + ")");
        boolean result = false;

        this.authenticatorInfo = authenticatorInfo;
        this.matchCriteria = matchCriteria;

        // match by AAID when an aaid list is given, otherwise by the other criteria fields
        List<String> matchCriteriaAaidList = matchCriteria.getAaidList();
        boolean useAaid =  (matchCriteriaAaidList != null && !matchCriteriaAaidList.isEmpty());

        boolean matchCriteriaValid = true;
        // Rejection by AuthenticatorValidator, or fields that do not fit the mode, make match
        // return false for every authenticator.
        if(!AuthenticatorValidator.isValidMatchCriteria(matchCriteria)) {
            matchCriteriaValid = false;
            Log.w(TAG, "mMatchCriteria(" + matchCriteria + ") is invalid.");
        } else {
            if(useAaid) { // matching by aaid
                // In AAID mode every characteristic field must be absent; setting any one, even to
                // an empty list, invalidates the criteria.
                if(matchCriteria.getVendorIdList() != null
                        || matchCriteria.getUserVerification() != null
                        || matchCriteria.getKeyProtection() != null
                        || matchCriteria.getMatcherProtection() != null
                        || matchCriteria.getTcDisplay() != null
                        || matchCriteria.getAttestationTypeList() != null
                        || matchCriteria.getAuthenticationAlgorithmList() != null
                        || matchCriteria.getAssertionSchemeList() != null) {
                    matchCriteriaValid = false;
                }
            } else { // matching by the other criteria
                // Outside AAID mode keyIdList must be absent and both algorithm and assertion
                // scheme lists present, though they may be empty.
                if(matchCriteria.getKeyIdList() != null || matchCriteria.getAuthenticationAlgorithmList() == null
                        || matchCriteria.getAssertionSchemeList() == null) {
                    matchCriteriaValid = false;
                }
            }
        }

        if (!matchCriteriaValid) {
            Log.w(TAG, "matchCriteria is invalid");
        } else {
            if (useAaid) {
                List<String> aaidList = matchCriteria.getAaidList();
                boolean matchAaid = false;
                if (isNullOrEmpty(aaidList)) {
                    matchAaid = true;
                } else {
                    // A list entry matches only if it equals the authenticator's AAID written all
                    // upper case or all lower case.
                    matchAaid |= aaidList.contains(authenticatorInfo.getAaid().toUpperCase());
                    matchAaid |= aaidList.contains(authenticatorInfo.getAaid().toLowerCase());
                }
                result = matchAaid && matchAttachmentHint() && matchExtensions();
            } else {
                // A null criteria field is not checked, bit-mask fields need one shared bit, and
                // list fields need the authenticator's value in the list, where an empty list
                // accepts any value. The chain short-circuits, so matchAttestationType, and with
                // it selectedAttestationType, runs only after every earlier check passes.
                List<String> vendorIdList = matchCriteria.getVendorIdList();
                boolean matchVendorId = false;
                if (isNullOrEmpty(vendorIdList)) {
                    matchVendorId = true;
                } else {
                    matchVendorId |= vendorIdList.contains(authenticatorInfo.getAaid().substring(0, 4)); // vendor id is the first four characters of the AAID
                }
                // check the id_criteria_fields
                if (matchVendorId // VendorId
                        && (matchCriteria.getUserVerification() == null
                        || authenticatorInfo.getUserVerification() == matchCriteria.getUserVerification()
                        // otherwise any common method counts, unless either side sets 0x400
                        || ((authenticatorInfo.getUserVerification() & 0x400) == 0
                        && (matchCriteria.getUserVerification() & 0x400) == 0
                        && (matchCriteria.getUserVerification() & authenticatorInfo.getUserVerification()) != 0)) // userVerification
                        && (matchCriteria.getKeyProtection() == null || ((authenticatorInfo.getKeyProtection() & matchCriteria.getKeyProtection()) != 0)) // keyProtection
                        && (matchCriteria.getMatcherProtection() == null || ((authenticatorInfo.getMatcherProtection() & matchCriteria.getMatcherProtection()) != 0)) // matcherProtection
                        && matchAttachmentHint() // attachmentHint
                        && (matchCriteria.getTcDisplay() == null || ((authenticatorInfo.getTcDisplay() & matchCriteria.getTcDisplay()) != 0)) // tcDisplay
                        && (isNullOrEmpty(matchCriteria.getAuthenticationAlgorithmList())
                        || matchCriteria.getAuthenticationAlgorithmList().contains(authenticatorInfo.getAuthenticationAlgorithm())) // authenticationAlgorithm
                        && (isNullOrEmpty(matchCriteria.getAssertionSchemeList())
                        || matchCriteria.getAssertionSchemeList().contains(authenticatorInfo.getAssertionScheme())) // assertionScheme
                        && matchAttestationType() //attestationType
                        && matchExtensions() // extensions

                        ) {
                    // User verification example: authenticator 0x02 against criteria 0x06 differs,
                    // neither side has 0x400, and 0x06 & 0x02 is 0x02, so it matches; against
                    // criteria 0x402 it fails because 0x400 is set and the values differ.
                    result = true;
                }
            }
        }

        Log.v(TAG, "Exit match() return " + (result ? "true" : "false"));
        return result;
    }

    /**
     * Collects the transactions whose content type the authenticator can display.
     *
     * @return true if at least one transaction matched
     */
    final boolean matchTransaction(AuthenticatorInfo authenticatorInfo, List<Transaction> transactions) {
        Log.v(TAG, "Enter matchTransaction(" + authenticatorInfo + ", " + transactions + ")");
        // An empty content type means the authenticator shows no transactions, so it matches none.
        String tcDisplayContentType = authenticatorInfo.getTcDisplayContentType();
        if (tcDisplayContentType.isEmpty()) {
            Log.v(TAG, "tcDisplayContentType is EMPTIED");
            return false;
        }

        List<?> pngCharacteristicsList = authenticatorInfo.getTcDisplayPngCharacteristicList();
        // A fresh list each call, so matches never carry over between authenticators.
        matchedTransactions = new ArrayList<>();
        for (final Transaction transaction : transactions) {
            // Content types must be equal; for image/png some PNG descriptor of the authenticator
            // must also equal the transaction's by JSON, and a transaction without characteristics
            // accepts any descriptor. Iterables.any is false on an empty list, so an authenticator
            // without descriptors matches no PNG transaction.
            if (tcDisplayContentType.equals(transaction.getContentType())
                    && (!tcDisplayContentType.equals("image/png")
                    || Iterables.any(pngCharacteristicsList, new Predicate() {
                        @Override
                        public boolean apply(Object object) {
                            DisplayPngCharacteristicsDescriptor descriptor = (DisplayPngCharacteristicsDescriptor) object;
                            if (transaction.getTcDisplayPngCharacteristics() != null) {
                                return descriptor.toJson().equals(transaction.getTcDisplayPngCharacteristics().toJson());
                            }
                            Log.v(TAG, "transaction.getTcDisplayPngCharacteristics() need to check the value.");
                            return true;
                        }
                    }))) {
                matchedTransactions.add(transaction);
            }
        }

        boolean matched = !matchedTransactions.isEmpty();
        Log.v(TAG, "Exit matchTransaction() return " + (matched ? "true" : "false"));
        return matched;
    }
}
