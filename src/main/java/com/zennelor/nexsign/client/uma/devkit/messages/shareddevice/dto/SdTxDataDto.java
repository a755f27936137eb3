package com.zennelor.nexsign.client.uma.devkit.messages.shareddevice.dto;

/**
 * Transaction text of a shared-device user operation, sent as JSON in txData.
 */
public class SdTxDataDto {
    /**
     * The field names become the keys of the txData JSON; renaming one changes what the server
     * receives.
     */
    private final String title;
    private final String content;
    private final String userName;
    private final String deviceName;

    public SdTxDataDto(String title, String content, String userName, String deviceName) {
        this.title = title;
        this.content = content;
        this.userName = userName;
        this.deviceName = deviceName;
    }
}
