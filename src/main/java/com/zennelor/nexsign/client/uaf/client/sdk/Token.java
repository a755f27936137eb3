/*
 * Wraps a transport-layer token as a type and value pair for SDK callers.
 * ServerResponse.getAdditionalTokenList creates these.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import com.google.common.base.Preconditions;

public class Token {

    private final com.zennelor.nexsign.spec.uaf.transport.Token sererToken;

    /**
     * Package-private. A null token raises IllegalArgumentException, so the list builder can drop
     * it.
     */
    Token(com.zennelor.nexsign.spec.uaf.transport.Token token) {
        Preconditions.checkArgument(token != null, "token is null");
        this.sererToken = token;
    }

    public String getType() {
        return this.sererToken.getType();
    }

    public String getValue() {
        return this.sererToken.getValue();
    }

    @Override
    public String toString() {
        // Type and value are printed in full, without truncation.
        final StringBuilder sb = new StringBuilder("Token{");
        sb.append("type='").append(this.sererToken.getType()).append('\'');
        sb.append(", value='").append(this.sererToken.getValue()).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
