package com.zennelor.nexsign.spec.uma.registry;

/** Whether a UMA message belongs to the request (req) or the response (res) step of an action. */
public enum Phases {
    /**
     * REQUEST is the req step of an action, RESPONSE the res step.
     */
    REQUEST, RESPONSE
}
