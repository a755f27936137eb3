/*
 * Checks the bit-flag fields of authenticator metadata for allowed values and allowed
 * combinations; the fields are key protection, matcher protection and attachment hint. Each
 * private checker first requires the value to be accepted by its registry type's contains(). It
 * then splits the value into single bits with isSet and rejects forbidden combinations. The public
 * entry points run the checks on an AuthenticatorInfo, on raw values, or on MatchCriteria, where
 * absent fields are skipped.
 */
package com.zennelor.nexsign.spec.uaf.util;

import com.zennelor.nexsign.spec.common.registry.AttachmentHint;
import com.zennelor.nexsign.spec.common.registry.KeyProtection;
import com.zennelor.nexsign.spec.common.registry.MatcherProtection;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;

public final class AuthenticatorValidator {

  private AuthenticatorValidator() {
    // Throwing stops even reflective instantiation of this static-only class.
    throw new AssertionError();
  }

  private static boolean isValidAttachmentHint(int attachmentHint) {
    if (!AttachmentHint.contains(attachmentHint)) {
      return false;
    }

    boolean isSingleBinding = isSet(attachmentHint, 1);
    boolean isPlatformBinding = isSet(attachmentHint, 2);
    boolean isSessionBinding = isSet(attachmentHint, 4);
    boolean isTransactionBinding = isSet(attachmentHint, 8);
    boolean isMultiBinding = isSet(attachmentHint, 16);
    boolean isPasskeyBinding = isSet(attachmentHint, 32);
    boolean isHybridBinding = isSet(attachmentHint, 64);
    boolean isRemovableBinding = isSet(attachmentHint, 128);
    boolean isSynchronizableBinding = isSet(attachmentHint, 256);

    // Bit 1 must stand alone: a hint of 1 passes, while 3 (1|2) fails.
    if (isSingleBinding && (isPlatformBinding || isSessionBinding || isTransactionBinding
        || isMultiBinding || isPasskeyBinding || isHybridBinding || isRemovableBinding
        || isSynchronizableBinding)) {
      return false;
    }

    // Bits 16, 32 and 256 each require bit 8. For example 24 (16|8) passes, while 16 alone fails.
    if (isMultiBinding && !isTransactionBinding) {
      return false;
    }

    if (isPasskeyBinding && !isTransactionBinding) {
      return false;
    }

    if (isSynchronizableBinding && !isTransactionBinding) {
      return false;
    }

    return true;
  }

  public static boolean isValidAuthenticator(AuthenticatorInfo authenticator) {
    // The && chain stops at the first failing check. A null authenticator throws
    // NullPointerException.
    return isValidKeyProtection(authenticator.getKeyProtection())
        && isValidMatcherProtection(authenticator.getMatcherProtection())
        && isValidAttachmentHint(authenticator.getAttachmentHint());
  }

  public static boolean isValidAuthenticatorMetadata(
      short keyProtection, short matcherProtection, int attachmentHint) {
    // Runs the same three checks on raw values, for callers that do not have an AuthenticatorInfo.
    return isValidKeyProtection(keyProtection)
        && isValidMatcherProtection(matcherProtection)
        && isValidAttachmentHint(attachmentHint);
  }

  private static boolean isValidKeyProtection(short keyProtection) {
    if (!KeyProtection.contains(keyProtection)) {
      return false;
    }

    boolean isSoftware = isSet(keyProtection, 1);
    boolean isHardware = isSet(keyProtection, 2);
    boolean isTee = isSet(keyProtection, 4);
    boolean isSecureElement = isSet(keyProtection, 8);
    boolean isRemoteHandle = isSet(keyProtection, 16);

    // Software (1) excludes hardware (2), TEE (4) and secure element (8), so 3 fails.
    if (isSoftware && (isHardware || isTee || isSecureElement)) {
      return false;
    }

    // TEE needs hardware and excludes secure element: 6 passes, 4 fails and 14 fails.
    if (isTee && (!isHardware || isSecureElement)) {
      return false;
    }

    // A secure element implies hardware: 10 passes, 8 fails.
    if (isSecureElement && !isHardware) {
      return false;
    }

    // Remote handle (16) needs at least one other protection bit: 16 fails, 17 passes.
    if (isRemoteHandle && !(isSoftware || isTee || isSecureElement || isHardware)) {
      return false;
    }

    return true;
  }

  public static boolean isValidMatchCriteria(MatchCriteria matchCriteria) {
    // Criteria fields are optional. A null means no constraint, so that check is skipped and the
    // value is not unboxed.
    Short keyProtection = matchCriteria.getKeyProtection();
    if (keyProtection != null) {
      if (!isValidKeyProtection(keyProtection)) {
        return false;
      }
    }

    Short matcherProtection = matchCriteria.getMatcherProtection();
    if (matcherProtection != null) {
      if (!isValidMatcherProtection(matcherProtection)) {
        return false;
      }
    }

    Integer attachmentHint = matchCriteria.getAttachmentHint();
    if (attachmentHint != null) {
      if (!isValidAttachmentHint(attachmentHint)) {
        return false;
      }
    }

    return true;
  }

  private static boolean isValidMatcherProtection(short matcherProtection) {
    if (!MatcherProtection.contains(matcherProtection)) {
      return false;
    }

    boolean isSoftware = isSet(matcherProtection, 1);
    boolean isTee = isSet(matcherProtection, 2);
    boolean isSecureElement = isSet(matcherProtection, 4);

    // At most one of bits 1, 2 and 4 may be set: 2 passes, 6 fails.
    if (isSoftware && (isTee || isSecureElement)) {
      return false;
    }

    if (isTee && isSecureElement) {
      return false;
    }

    return true;
  }

  /**
   * The parameter is int, so short arguments widen before masking.
   */
  private static boolean isSet(int flag, int mask) {
    return (flag & mask) != 0;
  }
}
