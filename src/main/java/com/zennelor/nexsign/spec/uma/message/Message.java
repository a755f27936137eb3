package com.zennelor.nexsign.spec.uma.message;

/**
 * A UMA server message body: it checks its own fields and writes itself as JSON.
 */
public interface Message {

    /**
     * Checks the message's own fields; toJson writes those same fields.
     */
    void validate();

    String toJson();
}
