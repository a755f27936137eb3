/*
 * Holds the authenticators chosen for one accepted policy group, each mapped in insertion order to
 * a SelectionEntry with its status code, transactions and key IDs.
 */
package com.zennelor.nexsign.client.uaf.client.matching;

import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Transaction;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AuthenticatorSelection {
    public static final class SelectionEntry {
        /**
         * The policy filter sets this from the matcher's attestation type, and both add methods
         * here leave it null.
         */
        public Short statusCode;
        public List<Transaction> transactions;
        public List<String> keyIds;
        /*package*/ SelectionEntry() {
            keyIds = null;
        }
    }
    /**
     * Putting an authenticator that is already present replaces its entry but keeps its original
     * position.
     */
    public final Map<AuthenticatorInfo, SelectionEntry> entries;

    public AuthenticatorSelection() {
        this.entries = new LinkedHashMap<>();
    }

    /**
     * Adds the authenticator with an all-null entry and returns this for chaining.
     */
    public final AuthenticatorSelection addAuthenticator(AuthenticatorInfo authenticatorInfo) {
        entries.put(authenticatorInfo, new SelectionEntry());
        return this;
    }

    public final AuthenticatorSelection addAuthenticatorWithCriteria(
        AuthenticatorInfo info, List<Transaction> transactions, List<String> keyIds
    ) {
        SelectionEntry entry = new SelectionEntry();
        entry.transactions = transactions;
        entry.keyIds = keyIds;
        entries.put(info, entry);
        return this;
    }

    /**
     * Returns a new set of the keys in insertion order, so changing it leaves entries untouched.
     */
    public final Set<AuthenticatorInfo> getAuthenticators() {
        LinkedHashSet<AuthenticatorInfo>result = new LinkedHashSet<>();
        result.addAll(this.entries.keySet());
        return result;
    }

}
