package com.zennelor.nexsign.spec.uma.registry;

/** The UMA server's actions; a message carries its action by name. */
public enum Actions {
    /**
     * Renaming a constant changes the name a message carries.
     */
    REGISTRATION, AUTHENTICATION, DEREGISTRATION, CONFIRMATION
}
