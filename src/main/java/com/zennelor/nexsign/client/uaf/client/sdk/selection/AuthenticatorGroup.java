package com.zennelor.nexsign.client.uaf.client.sdk.selection;

import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  Authenticators are grouped under certain condition.
 *  Authenticators in same group fulfill one list of MatchCriteria requested by RP.
 */
public final class AuthenticatorGroup {
    /**
     * Insertion order is kept, so getAaids follows the order in which the criteria matched.
     * Putting an authenticator that is already present keeps its original position.
     */
    final Map<AuthenticatorInfo, String> aaidByAuthenticator = new LinkedHashMap<AuthenticatorInfo, String>();

    /**
     * Returns grouped Authenticators.
     *
     * @return Set of Authenticators
     */
    public final Set<AuthenticatorInfo> getAuthenticators() {
        // Returns a copy, so callers cannot change the group.
        Set<AuthenticatorInfo> authenticatorInfoSet = new LinkedHashSet<>();
        authenticatorInfoSet.addAll(aaidByAuthenticator.keySet());
        return authenticatorInfoSet;
    }

    /**
     * Returns aaid list of grouped Authenticators.
     *
     * @return List of aaid of Authenticators
     */
    public final List<String> getAaids() {
        // Returns a copy whose order is the insertion order.
        return new ArrayList<>(aaidByAuthenticator.values());
    }
}
