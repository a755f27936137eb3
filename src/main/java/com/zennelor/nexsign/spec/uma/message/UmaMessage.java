/*
 * Base for UMA messages, holding the phase, the action and a settable extension map. fromJson
 * parses any Message type and runs its validate before returning, so malformed input throws there.
 * toJson serializes the runtime subclass.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;
import com.zennelor.nexsign.util.JsonHelper;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
public abstract class UmaMessage implements Message {
    private final Phases phase;
    private Actions actions;
    @Setter private Map<String, String> extension;

    public UmaMessage() {
        // The no-arg form leaves both action and phase null.
        this(null, null);
    }

    protected UmaMessage(Actions actions, Phases phase) {
        this.actions = actions;
        this.phase = phase;
    }

    public static <T extends Message> T fromJson(String json, Class<T> clazz) {
        T t = JsonHelper.fromJson(json, clazz);
        // Validation runs on the concrete type, so subclass rules apply.
        t.validate();
        return t;
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }
}
