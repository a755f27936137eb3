/*
 * Serializable holder for SdCacheInfo entries, filled one at a time or replaced whole, and turned
 * into bytes by ListSerializer.
 */
package com.zennelor.nexsign.client.uma.devkit.messages.shareddevice.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import serialization.ListSerializer;

public class SdCacheInfoList implements Serializable {

    private List<SdCacheInfo> cacheList = new ArrayList<>();

    public List<SdCacheInfo> getInfoList() {
        return cacheList;
    }

    /**
     * Appends to the current list rather than replacing it.
     */
    public void setSdCacheInfo(SdCacheInfo sdCacheInfo) {
        cacheList.add(sdCacheInfo);
    }

    public void setSdCacheList(List<SdCacheInfo> cacheList) {
        this.cacheList = cacheList;
    }

    public byte[] toByte() {
        return ListSerializer.serialize(this);
    }
}
