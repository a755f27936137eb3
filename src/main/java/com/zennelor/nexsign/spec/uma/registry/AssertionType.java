package com.zennelor.nexsign.spec.uma.registry;

/** The kind of assertion a UMA message carries. */
public enum AssertionType {
    /**
     * The only assertion kind defined for UMA messages.
     */
    UAF
}
