package com.zennelor.nexsign.client.uma.devkit.operation;

/**
 * Rewrites a server reply (already unsealed) before the operation parses it.
 */
public interface MessageConverter {
    /**
     * Returns the JSON the operation parses in place of responseJson.
     */
    String processResponse(String responseJson);
}
