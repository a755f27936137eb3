package com.zennelor.nexsign.spec.uaf.common;

/**
 * A UAF dictionary: it checks its own fields and writes itself as JSON.
 */
public interface Message {

    /** Throws IllegalStateException when a field breaks the dictionary's rules. */
    void validate();

    String toJson();

    /**
     * build() returns the interface type, so callers that need the concrete class must cast.
     */
    interface Builder {
        Message build();
    }
}
