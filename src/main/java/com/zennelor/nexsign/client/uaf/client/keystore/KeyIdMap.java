/*
 * Holds one authenticator's key IDs for each app ID in a concurrent map, which rejects null app
 * IDs and lists.
 */
package com.zennelor.nexsign.client.uaf.client.keystore;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The KeyIdMap class.
 *
 */
public final class KeyIdMap
{
    public KeyIdMap()
    {
    }

    public KeyIdMap(String appId, List<String> keyIds)
    {
        this.keyIdsByAppId.put(appId, keyIds);
    }

    public final Map<String, List<String>> keyIdsByAppId = new ConcurrentHashMap<String, List<String>>();
}
