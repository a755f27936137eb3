/*
 * Builds groups of authenticators from lists of MatchCriteria. Within one list every criteria must
 * be met by some authenticator, namely the first one CriteriaMatcher accepts, and the list yields
 * a group only if all are met. When the transactions field is non-empty a candidate must also be
 * able to display at least one transaction. A group whose AAID list equals one already collected
 * is dropped, so the result keeps the order of the first list producing each group.
 */
package com.zennelor.nexsign.client.uaf.client.sdk.selection;

import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Predicate;

import com.google.common.collect.Iterables;

/**
 * Groups the authenticators that match the accepted MatchCriteria lists.
 */
public class AuthenticatorMatcher {
    public static final String TAG = "b";

    protected CriteriaMatcher matcher = new CriteriaMatcher();
    /**
     * Empty by default, which turns the transaction check off; filling it makes every candidate
     * also pass matchTransaction.
     */
    protected List<Transaction> transactions = new ArrayList<>();

    public final List<AuthenticatorGroup> matchAcceptedAuthenticators(List<AuthenticatorInfo> authenticatorInfoList, List<List<MatchCriteria>> listAcceptedCriteria) {
        Log.v(TAG, "matchAcceptedAuthenticators(" + authenticatorInfoList + ", " + listAcceptedCriteria + ") is called");
        final List<AuthenticatorGroup> result = new ArrayList<>();

        for (final List<MatchCriteria> listElement : listAcceptedCriteria) {
            if (listElement.isEmpty()) {
                Log.v(TAG, "listElement is empty");
                continue;
            }

            final AuthenticatorGroup group = new AuthenticatorGroup();
            for (final MatchCriteria criteria : listElement) {
                // With a null default, Iterables.find returns the first authenticator in list
                // order that passes, or null, so the candidate order decides which of several
                // matching authenticators joins the group.
                final AuthenticatorInfo authenticatorInfo = (AuthenticatorInfo) Iterables.find(
                        authenticatorInfoList, new Predicate() {
                            @Override
                            public boolean apply(Object object) {
                                AuthenticatorInfo candidate = (AuthenticatorInfo) object;
                                boolean hasTransactions = !CriteriaMatcher.isNullOrEmpty(transactions);
                                if (!matcher.match(candidate, criteria)) {
                                    Log.v(CriteriaMatcher.TAG, "Not matched with MatchCriteria.");
                                    return false;
                                }
                                if (!hasTransactions) {
                                    return true;
                                }
                                return matcher.matchTransaction(candidate, transactions);
                            }
                        }, null);

                // One unmet criteria empties the group and ends the inner loop, so the list gives
                // no group; example: criteria [A, B] where only A is met yields nothing.
                if (authenticatorInfo == null) {
                    Log.v(TAG, "No matched authenticator with " + criteria);
                    group.aaidByAuthenticator.clear();
                    break;
                } else {
                    group.aaidByAuthenticator.put(authenticatorInfo, authenticatorInfo.getAaid());
                }
            }

            ArrayList<AuthenticatorGroup> tmp = new ArrayList<AuthenticatorGroup>(result);
            // Skips the group when one already in the result has an equal AAID list; List equality
            // is order-sensitive, so the same AAIDs in another order count as a different group.
            if(Iterables.any(tmp, new Predicate() {
                @Override
                public boolean apply(Object object) {
                    boolean isAlreadyGrouped = false;
                    List<String> tgroupKeyIdList = ((AuthenticatorGroup) object).getAaids();
                    for(int i=0;i<result.size();i++) {
                        if(group.getAaids().equals(tgroupKeyIdList)) {
                            isAlreadyGrouped = true;
                            break;
                        }
                    }
                    return isAlreadyGrouped;
                }
            })) {
                continue;
            }

            // Leaves out groups emptied by an unmet criteria.
            if (group.aaidByAuthenticator.size() > 0) {
                result.add(group);
            }
        }
        return result;
    }
}
