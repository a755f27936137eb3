/*
 * Carries an app version, update URL and system type code as an immutable message that converts to
 * and from JSON through JsonHelper, with fromJson checking each parsed object.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.util.JsonHelper;

import checks.Checks;

public class UmaVersionRequestReturn implements Message {
    private final String appVersion;
    private final String updateUrl;
    private final String systemTypeCode;

    /**
     * The constructor does not call validate, so an instance built directly stays unchecked until
     * validate is called on it.
     */
    public UmaVersionRequestReturn(String appVersion,
                                   String updateUrl,
                                   String systemTypeCode) {
        this.appVersion = appVersion;
        this.updateUrl = updateUrl;
        this.systemTypeCode = systemTypeCode;
    }

    public static UmaVersionRequestReturn fromJson(String json) {
        UmaVersionRequestReturn uvrr = JsonHelper.fromJson(json, UmaVersionRequestReturn.class);
        uvrr.validate();
        return uvrr;
    }

    @Override
    public void validate() {
        // Only nulls are rejected here, so empty strings pass all three checks.
        Checks.require(appVersion != null, "appVersion is null");
        Checks.require(updateUrl != null, "updateUrl is null");
        Checks.require(systemTypeCode != null, "systemTypeCode is null");
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getSystemTypeCode() {
        return systemTypeCode;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }
}
