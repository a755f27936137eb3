/*
 * Pairs an assertion type with a string value as an immutable message, which fromJson parses and
 * validates and toJson writes back through JsonHelper.
 */
package com.zennelor.nexsign.spec.uma.message.component;

import com.zennelor.nexsign.spec.uma.message.Message;
import com.zennelor.nexsign.spec.uma.registry.AssertionType;
import com.zennelor.nexsign.util.JsonHelper;

import checks.Checks;

public class Assertion implements Message {
    private final AssertionType type;
    private final String value;

    /**
     * No checks run here, so callers building an Assertion directly must call validate themselves.
     */
    public Assertion(AssertionType type, String value) {
        this.type = type;
        this.value = value;
    }

    public static Assertion fromJson(String json) {
        Assertion assertion = JsonHelper.fromJson(json, Assertion.class);
        assertion.validate();

        return assertion;
    }

    @Override
    public void validate() {
        Checks.require(type != null, "type is null");
        // The value must be non-null and non-empty, while the type only needs to be non-null.
        Checks.require(value != null && !value.isEmpty(), "value is null or empty");
    }

    public AssertionType getType() {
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
