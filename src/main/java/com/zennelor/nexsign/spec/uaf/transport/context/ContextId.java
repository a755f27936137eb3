package com.zennelor.nexsign.spec.uaf.transport.context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Ids of the client contexts an OxygenContext may carry: the kinds of context data in this package.
 */
public final class ContextId {
    private static final Set<String> sContextId = new HashSet<>(Arrays.asList("DeviceIdInfo", "LocationInfo"));

    private ContextId() {
    }

    /**
     * Case-sensitive: only an exact listed id passes, and null gives false rather than throwing.
     */
    public static boolean contains(String id) {
        return id != null && sContextId.contains(id);
    }
}
