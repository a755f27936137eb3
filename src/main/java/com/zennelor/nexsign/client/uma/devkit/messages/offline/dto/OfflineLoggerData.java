package com.zennelor.nexsign.client.uma.devkit.messages.offline.dto;

import java.io.Serializable;

/**
 * One offline authentication, logged for the server (sent as "offlineLogs" with the next online
 * request).
 */
public class OfflineLoggerData implements Serializable {
    /**
     * Only the time is logged; the class is Serializable so the stored log list can hold it.
     */
    private final String timeStamp;

    public OfflineLoggerData(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
