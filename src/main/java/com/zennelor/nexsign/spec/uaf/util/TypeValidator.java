/*
 * Format and range checks for strings and numbers found in UAF messages. Each method returns a
 * boolean. The string checks use regular expressions, or base64url decoding followed by a
 * byte-length range, and decode failures come back as false.
 */
package com.zennelor.nexsign.spec.uaf.util;

import com.google.common.io.BaseEncoding;

import java.util.regex.Pattern;

import com.google.common.collect.Range;

public final class TypeValidator {

  private static final long UNSIGNED_LONG_MAX_VALUE = 0xffffffffL;

  private static final int UNSIGNED_SHORT_MAX_VALUE = 0xffff;

  private static final short OCTET_MAX_VALUE = 0xff;

  private TypeValidator() {
    throw new AssertionError();
  }

  public static boolean isValidAaid(String aaid) {
    // Requires four hex digits, a '#', then four hex digits, for example "ABCD#0001". A null
    // argument throws NullPointerException.
    return aaid.matches("\\p{XDigit}{4}#\\p{XDigit}{4}");
  }

  public static boolean isValidAttestationCertificateKeyIdentifier(String aki) {
    // Only lowercase hex digits are accepted.
    return aki.matches("[0-9a-f]*");
  }

  public static boolean isValidIso8601Date(String date) {
    // Checks the shape only: days 01 to 31 are accepted for every month.
    return date.matches("^[0-9]{4}-(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[0-1])$");
  }

  public static boolean isValidKeyId(String keyId) {
    try {
      // An invalid base64url string throws IllegalArgumentException and yields false. A valid one
      // passes only if it decodes to 32 through 2048 bytes.
      byte[] decoded = BaseEncoding.base64Url().decode(keyId);
      return Range.closed(32, 2048).contains(decoded.length);
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  public static boolean isValidServerChallenge(String challenge) {
    try {
      byte[] decoded = BaseEncoding.base64Url().decode(challenge);
      // The challenge must decode to 8 through 64 bytes.
      return Range.closed(8, 64).contains(decoded.length);
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  public static boolean isValidTrustedFacetId(String appId) {
    // The patterns are compiled on every call. The URL pattern must match the whole string, while
    // the others use find().
    Pattern urlPattern = Pattern.compile(
        "^(https:\\/\\/)?([\\da-z\\.-]+)\\.([a-z\\.]{2,6})([\\/\\w_\\.-]*)*\\/?$",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    // With MULTILINE, ^ also matches after a line break, so the prefix may start any line.
    Pattern androidPattern = Pattern.compile(
        "^(android:apk-key-hash:)+",
        Pattern.MULTILINE | Pattern.DOTALL);
    Pattern iosPattern = Pattern.compile(
        "^(ios:bundle-id:)+",
        Pattern.MULTILINE | Pattern.DOTALL);
    Pattern tizenPattern = Pattern.compile(
        "^(tizen:pkg-key-hash:)+",
        Pattern.MULTILINE | Pattern.DOTALL);
    Pattern fido2Pattern = Pattern.compile(
        "^(fido2:)?([\\da-z\\.-]+)\\.([a-z\\.]{2,6})([\\/\\w_\\.-]*)*\\/?$",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    // Any string containing "localhost" passes regardless of the other patterns.
    return urlPattern.matcher(appId).matches()
        || appId.contains("localhost")
        || androidPattern.matcher(appId).find()
        || iosPattern.matcher(appId).find()
        || tizenPattern.matcher(appId).find()
        || fido2Pattern.matcher(appId).find();
  }

  public static boolean isOctet(short value) {
    try {
      // The bounds are inclusive, so 0 through 255 pass and negative shorts fail.
      return Range.closed((short) 0, OCTET_MAX_VALUE).contains(value);
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  public static boolean isUnsignedLong(long value) {
    try {
      // The inclusive range is 0 through 4294967295, the unsigned 32-bit range.
      return Range.closed(0L, UNSIGNED_LONG_MAX_VALUE).contains(value);
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  public static boolean isUnsignedShort(int value) {
    // The inclusive range is 0 through 65535.
    try {
      return Range.closed(0, UNSIGNED_SHORT_MAX_VALUE).contains(value);
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  public static boolean isValidAaguid(String aaguid) {
    // Only null is rejected; no format is checked.
    return aaguid != null;
  }
}
