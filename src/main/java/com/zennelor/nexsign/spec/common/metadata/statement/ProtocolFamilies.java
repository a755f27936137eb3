package com.zennelor.nexsign.spec.common.metadata.statement;

/**
 * protocolFamily of a metadata statement, named as in its JSON.
 */
public enum ProtocolFamilies {
    /**
     * The constants are lower-case so valueOf matches the JSON strings directly.
     */
    uaf, u2f, fido2
}
