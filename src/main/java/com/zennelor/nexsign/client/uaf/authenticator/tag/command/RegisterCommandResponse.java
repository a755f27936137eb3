/*
 * Serializes a registration reply under the 0x3602 tag: a status code, an authenticator assertion,
 * an optional key handle and optional extensions. newBuilder stores the four values as given, and
 * encode passes each one's own encoding to a TlvEncoder in that order. The status code and
 * assertion are encoded without a null check and must be present; the key handle and extension
 * list are skipped when null.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorAssertion;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandle;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.util.List;

/**
 * This class represent the UAF Register command response tag
 */
public final class RegisterCommandResponse extends Commands {
    /**
     * The (short) cast does not change 0x3602, which is below 0x7FFF.
     */
    private static final short TAG_CMD = (short) 0x3602;

    private final TagStatusCode mTagStatusCode;
    private final TagAuthenticatorAssertion mTagAuthenticatorAssertion;
    private final TagKeyHandle mTagKeyHandle;
    private final List<Extension> mTagExtensionList;

    private RegisterCommandResponse(final TagStatusCode tagStatusCode,
                                    final TagAuthenticatorAssertion tagAuthenticatorAssertion,
                                    final TagKeyHandle tagKeyHandle,
                                    final List<Extension> tagExtensionList) {
        super(TAG_CMD);
        mTagStatusCode = tagStatusCode;
        mTagAuthenticatorAssertion = tagAuthenticatorAssertion;
        mTagKeyHandle = tagKeyHandle;
        mTagExtensionList = tagExtensionList;
    }

    public static RegisterCommandResponse newBuilder(final TagStatusCode tagStatusCode,
                                                     final TagAuthenticatorAssertion tagAuthenticatorAssertion,
                                                     final TagKeyHandle tagKeyHandle,
                                                     final List<Extension> tagExtensionList) {
        return new RegisterCommandResponse(tagStatusCode,
                tagAuthenticatorAssertion,
                tagKeyHandle,
                tagExtensionList);
    }

    @Override
    public final byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);
        tlvEncoder.putValue(mTagStatusCode.encode());
        tlvEncoder.putValue(mTagAuthenticatorAssertion.encode());
        // With no key handle, the assertion is followed directly by any extensions.
        if (mTagKeyHandle != null) {
            tlvEncoder.putValue(mTagKeyHandle.encode());
        }
        // A null or empty list writes nothing after the fixed fields; otherwise each extension
        // adds one nested value, in list order.
        if (mTagExtensionList != null) {
            for (Extension ext : mTagExtensionList) {
                tlvEncoder.putValue(ext.encode());
            }
        }
        return tlvEncoder.encode();
    }
}
