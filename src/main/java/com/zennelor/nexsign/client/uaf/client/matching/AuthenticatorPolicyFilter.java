/*
 * Filters authenticator descriptions against a server policy: getAvailableAuthenticators first
 * drops candidates that match any disallowed criteria, then builds one AuthenticatorSelection per
 * accepted group in which every criteria finds a candidate. All matching goes through the one
 * AuthenticatorMatcher made in the constructor. That matcher also holds state that is read back
 * after a match (attestation type, matched transactions), so those reads must follow the match
 * call they belong to. Non-empty constructor transactions add a transaction check to
 * accepted-group matching and are what getTransactionsFor matches against.
 */
package com.zennelor.nexsign.client.uaf.client.matching;

import com.zennelor.nexsign.client.uaf.client.Messenger;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;
import com.zennelor.nexsign.spec.uaf.protocol.Policy;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

public class AuthenticatorPolicyFilter {
    private static final String TAG = "b";

    protected AuthenticatorMatcher matcher;
    /**
     * Null or empty means accepted-group matching checks the match criteria only.
     */
    protected List<Transaction> transactions = null;

    public AuthenticatorPolicyFilter(String appId, List<Transaction> transactions, Messenger messenger) {
        // appId is required, while transactions may be null.
        Preconditions.checkNotNull(appId, "appId is NULL");
        matcher = new AuthenticatorMatcher(appId, messenger);
        this.transactions = transactions;
    }

	/**
	 * Returns one selection per accepted group whose every criteria found a candidate, in group
	 * order, so the result can be empty. For each criteria, the first matching candidate in list
	 * order is taken.
	 */
	private List<AuthenticatorSelection> matchAcceptedAuthenticators(
		final List<AuthenticatorInfo> candidates, List<List<MatchCriteria>> accepted
	) {
        Log.v(TAG, "matchAcceptedAuthenticators("
            + candidates
            + ", " + accepted
            + ") is called");

        List<AuthenticatorSelection> result = new ArrayList<>();
        for (List<MatchCriteria> listElement : accepted) {
            // Skipping matters: an empty group would otherwise pass the size check below with zero
            // entries and add an empty selection.
            if (listElement.isEmpty()) {
                Log.v(TAG, "listElement is empty");
                continue;
            }

            int size = listElement.size();
            AuthenticatorSelection selection = new AuthenticatorSelection();
            for (final MatchCriteria matchCriteria : listElement) {
                AuthenticatorInfo authenticator = Iterables.find(candidates, new Predicate<AuthenticatorInfo>() {
                    @Override
                    public boolean apply(AuthenticatorInfo candidate) {
                    	AuthenticatorMatcher authMatcher = matcher;
                    	MatchCriteria criteria = matchCriteria;
                    	List<Transaction> transaction = transactions;
                    	boolean isTransactionDefined = !AuthenticatorMatcher.isNullOrEmpty(transaction);
                        if (!authMatcher.match(candidate, criteria)) {
                            Log.v(AuthenticatorMatcher.TAG, "Not matched with MatchCriteria.");
                            return false;
                        }

                        if (!isTransactionDefined) {
                            return true;
                        }
                        // With transactions defined, a candidate that fits the criteria is still
                        // rejected unless it also matches them.
                        return authMatcher.matchTransaction(candidate, transaction);
                    }
                }, null);
                if (authenticator == null) {
                    Log.v(TAG, "No matched authenticator with " + matchCriteria);
                    // One unmatched criteria ends the group early, so the size check below rejects
                    // it.
                    break;
                } else {
                	AuthenticatorMatcher authMatcher = matcher;
                	// Iterables.find stops at the first accepted candidate, so the matcher state
                	// read here comes from the calls made for that candidate; reading it later
                	// would pick up state from other calls.
                	Short matchStatus = authMatcher.attestationType;
                      List<Transaction> matchedTransaction = authMatcher.getMatchedTransactions();
                  AuthenticatorSelection.SelectionEntry entry = new AuthenticatorSelection.SelectionEntry();
                  entry.statusCode = matchStatus;
                  entry.transactions = matchedTransaction;
                  // keyIds stay null when the criteria is null.
                  if (matchCriteria != null) {
                      entry.keyIds = matchCriteria.getKeyIdList();
                  }
				// Entries are keyed by authenticator, so a second criteria matched by the same
				// authenticator overwrites the first entry.
				selection.entries.put(authenticator, entry);
                }
            }
            // Example: a group of two criteria both matched by authenticator A yields one entry,
            // and 1 != 2 drops the group.
            if (selection.entries.size() == size) {
                result.add(selection);
            }
        }
        return result;
    }

	/**
	 * Returns null when the authenticator does not match the stored transactions; otherwise
	 * returns the subset the matcher recorded for that match.
	 */
	public final List<Transaction> getTransactionsFor(AuthenticatorInfo aInfo) {
        if (!matcher.matchTransaction(aInfo, transactions)) {
            return null;
        }
        return matcher.getMatchedTransactions();
    }

    /**
     * Remove a list of disallowed Authenticators from a list of Authenticators.
     *
     * @param candidates The list of available Authenticators that
     * we want to remove from.
     * @param disallowed The list of disallowed Authenticators in policy.
     * @return A list of Authenticators that is available by filtering
     * the disallowed list, or empty list if not found.
     */
    public final List<AuthenticatorInfo> removeDisallowedAuthenticators(
        final List<AuthenticatorInfo> candidates,
        List<MatchCriteria> disallowed
    ) {
        Log.v(TAG, "removeDisallowedAuthenticators("
            + candidates
            + ", " + disallowed
            + ") is called");

        Preconditions.checkNotNull(candidates, "candidates is NULL");
        Preconditions.checkNotNull(disallowed, "disallowed is NULL");

        // Filtering works on a copy, so the caller's list is never modified.
        List<AuthenticatorInfo> result = new ArrayList<>(candidates);
        for (final MatchCriteria criteria : disallowed) {
			Iterables.removeIf(result, new Predicate<AuthenticatorInfo>() {
                @Override
				public boolean apply(AuthenticatorInfo candidate) {
                Log.d(TAG, candidate
                    + " is removed by " + criteria);
                // A candidate matching any one disallowed criteria is removed.
                return matcher.match(candidate, criteria);
            }
			});
        }

        return result;
    }

    /**
     * Get available authenticators,
     * that meet the authenticator policy processing rules.
     *
     * @param candidates The list of available Authenticators.
     * @param policy Server policy.
     * @return A list of Authenticators,
     * that meet the criteria specified in the policy, or an empty list.
     */
    public final List<AuthenticatorSelection> getAvailableAuthenticators(
		ImmutableList<AuthenticatorInfo> candidates, Policy policy
	) {
        Log.v(TAG, "getAvailableAuthenticators("
            + candidates + ", " + policy + ")");

        Preconditions.checkNotNull(candidates, "candidates is NULL");
        // A null disallowed list passes all candidates on unchanged, and a null accepted group
        // list is not guarded here.
        Preconditions.checkNotNull(policy, "policy is NULL");

        // 1. disallowed filtering
        List<AuthenticatorInfo> matchedAAIDs = policy.getDisallowedList() == null ? candidates :
            this.removeDisallowedAuthenticators(candidates, policy.getDisallowedList());

        // 2. 남은 애들에 대해서 matchCriteria 찾아서 matching 끝나면 끝
        return this.matchAcceptedAuthenticators(matchedAAIDs, policy.getAcceptedGroups());

    }

}
