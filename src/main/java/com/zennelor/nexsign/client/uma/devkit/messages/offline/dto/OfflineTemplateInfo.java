package com.zennelor.nexsign.client.uma.devkit.messages.offline.dto;

import java.io.Serializable;

/**
 * One UAF registration that offline authentication can use (an entry of the server's
 * "uafRegInfo"), with the hash of the fingerprint it was enrolled with.
 */
public class OfflineTemplateInfo implements Serializable {
    /**
     * Fields are not final so JSON deserialization can fill them. The field names are the keys of
     * the stored JSON, so renaming one makes entries saved earlier read back with that field null.
     */
    private String uafAppId;
    private String uafKeyId;
    private String uafUsrVrfCd;
    private String uafAaid;
    private String hash;

    public OfflineTemplateInfo(String uafAppId, String uafKeyId, String uafUsrVrfCd, String uafAaid, String hash) {
        this.uafAppId = uafAppId;
        this.uafKeyId = uafKeyId;
        this.uafUsrVrfCd = uafUsrVrfCd;
        this.uafAaid = uafAaid;
        this.hash = hash;
    }

    public String getUafAppId() {
        return uafAppId;
    }

    public String getUafKeyId() {
        return uafKeyId;
    }

    public String getUafUsrVrfCd() {
        return uafUsrVrfCd;
    }

    public String getUafAaid() {
        return uafAaid;
    }

    public String getHash() {
        return hash;
    }
}
