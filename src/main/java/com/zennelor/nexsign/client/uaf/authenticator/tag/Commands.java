/*
 * Base for TLV commands: each subclass fixes its tag through the constructor and produces its
 * encoded value in encode, with a shared Gson instance available. The Message methods get no-op
 * defaults here, since toJson returns null and validate accepts everything. Builder subclasses
 * construct concrete commands.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag;

import com.google.gson.Gson;
import com.zennelor.nexsign.spec.uaf.common.Message;

/**
 * TLV commands base class.
 */
public abstract class Commands implements Message {
    private static final String TAG = Commands.class.getSimpleName();
    protected static final Gson GSON = new Gson();

    /** Tag type. */
    private final short mTag;

    protected Commands( short tag ) {
        mTag = tag;
    }

    /**
     * Get the tag.
     */
    public short getTag() {
        return mTag;
    }

    /**
     * Create TLV value.
     */
    public abstract byte[] encode();

    @Override
    public String toJson() {
        return null;
    }

    @Override
    public void validate() {
    }

    /**
     * Builder base class.
     */
    public static abstract class Builder {
        /**
         * Create commands.
         */
        public abstract Commands build();
    }
}
