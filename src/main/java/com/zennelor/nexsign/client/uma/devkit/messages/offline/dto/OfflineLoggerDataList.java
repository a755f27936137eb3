/*
 * Serializable holder for a list of OfflineLoggerData entries, filled one at a time or replaced
 * whole, and turned into bytes by ListSerializer.
 */
package com.zennelor.nexsign.client.uma.devkit.messages.offline.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import serialization.ListSerializer;

public final class OfflineLoggerDataList implements Serializable {
    private List<OfflineLoggerData> loggerDataList = new ArrayList<>();

    /**
     * Returns the live list, so changes by the caller alter this object.
     */
    public List<OfflineLoggerData> getLoggerDataList() {
        return loggerDataList;
    }

    public void setLoggerDataList(List<OfflineLoggerData> loggerDataList) {
        this.loggerDataList = loggerDataList;
    }

    /**
     * Appends rather than replaces, to whichever list is current, including one handed in through
     * setLoggerDataList.
     */
    public void setOfflineLoggerData(OfflineLoggerData loggerData) {
        loggerDataList.add(loggerData);
    }

    public byte[] toByte() {
        return ListSerializer.serialize(this);
    }

    @Override
    public String toString() {
        return "OfflineLoggerDataList{" +
                "loggerDataList=" + loggerDataList +
                '}';
    }
}
