/*
 * Nests an already-built error code element inside an outer TLV element under TAG_CMD. The inner
 * element's complete encoding becomes the outer element's value.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public final class TagNexsignErrorCodeResponse {

    private static final short TAG_CMD = 0x4601;

    private final TagNexsignErrorCode mTagErrorCode;

    private TagNexsignErrorCodeResponse(TagNexsignErrorCode tagErrorCode) {
        mTagErrorCode = tagErrorCode;
    }

    /**
     * Despite the name, this returns the finished response itself; no build step is needed before
     * encode.
     */
    public static TagNexsignErrorCodeResponse newBuilder(TagNexsignErrorCode tagErrorCode) {
        return new TagNexsignErrorCodeResponse(tagErrorCode);
    }

    public final byte[] encode() {

        // The inner element is not null-checked, so a null error code surfaces here as a
        // NullPointerException from the method call.
        return TlvEncoder.newEncoder(TAG_CMD)
                .putValue(mTagErrorCode.encode())
                .encode();
    }
}
