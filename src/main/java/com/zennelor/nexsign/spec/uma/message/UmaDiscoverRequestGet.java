/*
 * Discovery request listing authenticator data. It implements Message directly rather than
 * extending UmaMessage. fromJson parses with JsonHelper and then validates, so a payload without
 * the list fails before reaching callers.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.message.component.UmaAuthenticatorData;
import com.zennelor.nexsign.util.JsonHelper;

import java.util.List;

import com.google.common.base.Preconditions;

public class UmaDiscoverRequestGet implements Message {
    private final List<UmaAuthenticatorData> umaAuthenticatorDatas;

    public UmaDiscoverRequestGet(List<UmaAuthenticatorData> umaAuthenticatorDatas) {
        this.umaAuthenticatorDatas = umaAuthenticatorDatas;
    }

    public static UmaDiscoverRequestGet fromJson(String json) {
        UmaDiscoverRequestGet umaDiscoverRequestGet =
                JsonHelper.fromJson(json, UmaDiscoverRequestGet.class);
        // Rejects a parsed object whose list is null by throwing IllegalArgumentException.
        umaDiscoverRequestGet.validate();
        return umaDiscoverRequestGet;
    }

    /**
     * Returns the stored list itself under a different name than the field.
     */
    public List<UmaAuthenticatorData> getDiscoverDataList() {
        return umaAuthenticatorDatas;
    }

    @Override
    public void validate() {
        Preconditions.checkArgument(umaAuthenticatorDatas != null, "umaAuthenticatorDatas is null");
    }

    @Override
    public String toJson() {
        // Serializes this object as a whole through JsonHelper.
        return JsonHelper.toJson(this);
    }
}
