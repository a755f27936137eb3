/*
 * Wraps transaction content bytes as one TLV element under TAG, checking only that the content is
 * present.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import com.google.common.base.Preconditions;

public class TagTransactionContent {

    private static final short TAG = 0x2810;

    private final byte[] mTransactionContent;

    public TagTransactionContent(byte[] transactionContent) {
        // The array is stored by reference, so edits the caller makes before encode change the
        // encoded content.
        mTransactionContent = transactionContent;
    }

    public byte[] encode() {
        Preconditions.checkNotNull(mTransactionContent,
                "mTransactionContent is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putValue(mTransactionContent)
                .encode();
    }
}
