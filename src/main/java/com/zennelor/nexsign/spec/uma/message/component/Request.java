/*
 * Wraps a type string and a value string as an immutable message that fromJson parses and
 * validates and toJson serializes through JsonHelper.
 */
package com.zennelor.nexsign.spec.uma.message.component;

import com.zennelor.nexsign.spec.uma.message.Message;
import com.zennelor.nexsign.util.JsonHelper;

import checks.Checks;

public class Request implements Message {
    private final String type;
    private final String value;

    public Request(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public static Request fromJson(String json) {
        Request request = JsonHelper.fromJson(json, Request.class);
        request.validate();

        return request;
    }

    @Override
    public void validate() {
        // Both fields must be non-null and non-empty, a stricter rule than the null-only checks in
        // the version message.
        Checks.require(type != null && !type.isEmpty(), "type is null or empty");
        Checks.require(value != null && !value.isEmpty(), "value is null or empty");
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }
}
