/*
 * Encodes the authenticator's reply to a sign request as one TLV block. The static factory stores
 * four parts. encode writes them as values under the fixed tag TAG_CMD, in this order: the status
 * code, then either the user name and key handle entries or the assertion, then any extensions.
 * Each part encodes itself.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorAssertion;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserNameAndKeyHandle;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.util.List;

public final class SignCommandResponse extends Commands {

  /**
   * Outer tag of the response; passed to the superclass and reused as the encoder's tag, so the
   * two always agree.
   */
  private static final short TAG_CMD = 13827;

  private final TagAuthenticatorAssertion mTagAuthenticatorAssertion;
  private final List<Extension> mTagExtensionList;
  private final TagStatusCode mTagStatusCode;
  private final List<TagUserNameAndKeyHandle> mTagUserNameAndKeyHandleList;

  private SignCommandResponse(
      TagAuthenticatorAssertion tagAuthenticatorAssertion,
      TagStatusCode tagStatusCode,
      List<TagUserNameAndKeyHandle> tagUserNameAndKeyHandleList,
      List<Extension> tagExtensionList) {
    super(TAG_CMD);
    mTagAuthenticatorAssertion = tagAuthenticatorAssertion;
    mTagExtensionList = tagExtensionList;
    mTagStatusCode = tagStatusCode;
    mTagUserNameAndKeyHandleList = tagUserNameAndKeyHandleList;
  }

  /**
   * Returns the finished response directly; any argument may be null, and encode decides what to
   * write by which fields are null.
   */
  public static SignCommandResponse newBuilder(
      final TagAuthenticatorAssertion tagAuthenticatorAssertion,
      final TagStatusCode tagStatusCode,
      final List<TagUserNameAndKeyHandle> tagUserNameAndKeyHandleList,
      final List<Extension> extensionList) {

    return new SignCommandResponse(
        tagAuthenticatorAssertion, tagStatusCode, tagUserNameAndKeyHandleList, extensionList);
  }

  @Override
  public byte[] encode() {

    TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);

    // Always written first and dereferenced without a check, so the status code must be non-null.
    tlvEncoder.putValue(mTagStatusCode.encode());

    // Either the user name / key handle list or the assertion is encoded, never both
    if (mTagUserNameAndKeyHandleList != null && mTagAuthenticatorAssertion == null) {
      // If both fields are set or both are null, neither branch runs and the block holds only the
      // status and any extensions.
      for (TagUserNameAndKeyHandle tagUserNameAndKeyHandle : mTagUserNameAndKeyHandleList) {
        tlvEncoder.putValue(tagUserNameAndKeyHandle.encode());
      }
    } else if (mTagUserNameAndKeyHandleList == null && mTagAuthenticatorAssertion != null) {
      tlvEncoder.putValue(mTagAuthenticatorAssertion.encode());
    }

    if (mTagExtensionList != null) {
      for (Extension extension : mTagExtensionList) {
        tlvEncoder.putValue(extension.encode());
      }
    }

    // Returns the outer tag wrapping every value appended above, in order.
    return tlvEncoder.encode();
  }
}
