package com.zennelor.nexsign.client.uma.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * The authenticators of a user, as an operation returns them in the "authenticators" extra.
 */
public class UmaAuthenticators implements Serializable {
    private final List<UmaAuthenticator> umaAuthenticators;

    public UmaAuthenticators(List<UmaAuthenticator> umaAuthenticators) {
        // The list is kept as given. The object is serializable only if the list and its
        // UmaAuthenticator items are serializable too.
        this.umaAuthenticators = umaAuthenticators;
    }

    public List<UmaAuthenticator> getUmaAuthenticators() {
        return umaAuthenticators;
    }
}
