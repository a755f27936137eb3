/*
 * Presents a transport-layer ServerResponse to SDK callers, together with the response header map
 * it arrived with. Plain fields are forwarded. The additional token list is rebuilt as this
 * package's Token wrappers, skipping null entries, which Token's constructor rejects with
 * IllegalArgumentException.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import com.zennelor.nexsign.spec.uaf.transport.UafStatusCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.common.base.Preconditions;

public class ServerResponse {

    private final static String className = ServerResponse.class.getSimpleName();

    private final com.zennelor.nexsign.spec.uaf.transport.ServerResponse serverResponse;
    private final Map<String, String> responseHeader;

    /**
     * Only the response is required. The header map is kept as passed, even when it is null.
     */
    ServerResponse(com.zennelor.nexsign.spec.uaf.transport.ServerResponse serverResponse, Map<String, String> responseHeader) {
        Preconditions.checkArgument(serverResponse != null, "serverResponse is null");
        this.serverResponse = serverResponse;
        this.responseHeader = responseHeader;
    }

    /**
     * A null list gives null. Otherwise the method returns a new list in source order with
     * rejected tokens removed, so a list of token, null, token gives two Token wrappers.
     */
    public List<Token> getAdditionalTokenList() {
        List<com.zennelor.nexsign.spec.uaf.transport.Token> tokenList = serverResponse.getAdditionalTokenList();
        if (tokenList == null) {
            return null;
        }
        List<Token> retTokenList = new ArrayList<>();
        for (com.zennelor.nexsign.spec.uaf.transport.Token t : tokenList) {
            try {
                retTokenList.add(new Token(t));
            } catch (IllegalArgumentException e) {
                // nothing to do
            }
        }
        return retTokenList;
    }

    public String getDescription() {
        return serverResponse.getDescription();
    }

    public String getLocation() {
        return serverResponse.getLocation();
    }

    public String getNewUafRequest() {
        return serverResponse.getNewUafRequest();
    }

    public String getPostData() {
        return serverResponse.getPostData();
    }

    public Map<String, String> getResponseHeader() {
        return responseHeader;
    }

    /**
     * Returns the raw numeric code. toString renders it by name through
     * UafStatusCode.stringValueOf.
     */
    public int getStatusCode() {
        return serverResponse.getStatusCode();
    }

    @Override
    public String toString() {
        // Prints the raw token list and omits the response header.
        return "ServerResponse{" +
                "statusCode=" + UafStatusCode.stringValueOf(serverResponse.getStatusCode()) +
                ", description='" + serverResponse.getDescription() + '\'' +
                ", additionalTokens=" + serverResponse.getAdditionalTokenList() +
                ", location='" + serverResponse.getLocation() + '\'' +
                ", postData='" + serverResponse.getPostData() + '\'' +
                ", newUAFRequest='" + serverResponse.getNewUafRequest() + '\'' +
                '}';
    }
}
