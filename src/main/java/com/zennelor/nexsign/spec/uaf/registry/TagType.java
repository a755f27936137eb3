/*
 * Holds the short tag codes of the UAF TLV registry and two lookups built from them: a map from
 * each listed code to its constant's name, and a set of the codes counted as attestation tags.
 * Both are filled once in the static initializer and only read afterwards through the static
 * methods. The name map and the attestation set are separate lists, so a new tag has to be added
 * to each one it belongs in. Callers test membership with contains or containAttestationType, and
 * turn a code into a readable name with stringValueOf, which falls back to an empty string.
 */
package com.zennelor.nexsign.spec.uaf.registry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class TagType {

  public static final short TAG_ASSERTION_INFO = 0x2E0E;
  public static final short TAG_AAID = 0x2E0B;
  public static final short TAG_ATTESTATION_CERT= 0x2E05;
  public static final short TAG_ATTESTATION_BASIC_FULL = 0x3E07;
  public static final short TAG_ATTESTATION_BASIC_ECDAA = 0x3E09;
  public static final short TAG_ATTESTATION_BASIC_SURROGATE = 0x3E08;
  public static final short TAG_ATTESTATION_ATTCA = (short) 0x3e0a;
  public static final short TAG_AUTHENTICATOR_NONCE = 0x2E0F;
  public static final short TAG_COMPOSITE = 0x1000;
  public static final short TAG_COUNTERS = 0x2E0D;
  public static final short TAG_CRITICAL = 0x2000;
  public static final short TAG_EXTENSION_1 = 0x3E11;
  public static final short TAG_EXTENSION_2 = 0x3E12;
  public static final short TAG_EXTENSION_DATA = 0x2E14;
  public static final short TAG_EXTENSION_ID = 0x2E13;
  public static final short TAG_FINAL_CHALLENGE = 0x2E0A;
  public static final short TAG_KEYID = 0x2E09;
  public static final short TAG_PUB_KEY = 0x2E0C;
  public static final short TAG_RAW_USER_VERIFICATION_INDEX = 0x0103;
  public static final short TAG_RAW_USER_VERIFICATION_STATE = 0x0105;
  public static final short TAG_RESERVED_5 = 0x0201;
  public static final short TAG_SIGNATURE = 0x2E06;
  public static final short TAG_TRANSACTION_CONTENT_HASH = 0x2E10;
  public static final short TAG_UAFV1_AUTH_ASSERTION = 0x3E02;
  public static final short TAG_UAFV1_KRD = 0x3E03;
  public static final short TAG_UAFV1_REG_ASSERTION = 0x3E01;
  public static final short TAG_UAFV1_SIGNED_DATA = 0x3E04;
  public static final short TAG_USER_VERIFICATION_INDEX = 0x0104;
  public static final short TAG_USER_VERIFICATION_STATE = 0x0106;

  /**
   * Keys are the boxed codes, and each value is spelled like the constant it names, so
   * stringValueOf(TAG_KEYID) gives "TAG_KEYID". Not every constant above has an entry:
   * TAG_COMPOSITE and TAG_CRITICAL, for example, are absent and therefore fail contains.
   */
  private static Map<Short, String> sTagType = new HashMap<>();
  /**
   * Codes accepted by containAttestationType. This set is kept apart from the name map, so
   * TAG_ATTESTATION_ATTCA is in this set while stringValueOf returns an empty string for it.
   */
  private static Set<Short> sAttestationType = new HashSet<>();

  /**
   * Throwing here keeps the class from being instantiated even through reflection, so it is used
   * only through its static members.
   */
  private TagType() {
    throw new AssertionError();
  }

  static {
    sTagType.put(TAG_UAFV1_REG_ASSERTION, "TAG_UAFV1_REG_ASSERTION");
    sTagType.put(TAG_UAFV1_AUTH_ASSERTION, "TAG_UAFV1_AUTH_ASSERTION");
    sTagType.put(TAG_UAFV1_KRD, "TAG_UAFV1_KRD");
    sTagType.put(TAG_UAFV1_SIGNED_DATA, "TAG_UAFV1_SIGNED_DATA");

    sTagType.put(TAG_ATTESTATION_CERT, "TAG_ATTESTATION_CERT");
    sTagType.put(TAG_SIGNATURE, "TAG_SIGNATURE");
    sTagType.put(TAG_ATTESTATION_BASIC_FULL, "TAG_ATTESTATION_BASIC_FULL");
    // The literal equals TAG_ATTESTATION_BASIC_SURROGATE, so this entry is the name for that
    // constant.
    sTagType.put((short) 0x3E08, "TAG_ATTESTATION_BASIC_SURROGATE");

    sTagType.put(TAG_KEYID, "TAG_KEYID");
    sTagType.put(TAG_FINAL_CHALLENGE, "TAG_FINAL_CHALLENGE");
    sTagType.put(TAG_AAID, "TAG_AAID");
    sTagType.put(TAG_PUB_KEY, "TAG_PUB_KEY");
    sTagType.put(TAG_COUNTERS, "TAG_COUNTERS");
    sTagType.put(TAG_ASSERTION_INFO, "TAG_ASSERTION_INFO");
    sTagType.put(TAG_AUTHENTICATOR_NONCE, "TAG_AUTHENTICATOR_NONCE");
    sTagType.put(TAG_TRANSACTION_CONTENT_HASH, "TAG_TRANSACTION_CONTENT_HASH");

    sTagType.put(TAG_EXTENSION_1, "TAG_EXTENSION_1");
    sTagType.put(TAG_EXTENSION_2, "TAG_EXTENSION_2");
    sTagType.put(TAG_EXTENSION_ID, "TAG_EXTENSION_ID");
    sTagType.put(TAG_EXTENSION_DATA, "TAG_EXTENSION_DATA");

    sTagType.put(TAG_RAW_USER_VERIFICATION_INDEX, "TAG_RAW_USER_VERIFICATION_INDEX");
    sTagType.put(TAG_USER_VERIFICATION_INDEX, "TAG_USER_VERIFICATION_INDEX");
    sTagType.put(TAG_RAW_USER_VERIFICATION_STATE, "TAG_RAW_USER_VERIFICATION_STATE");
    sTagType.put(TAG_USER_VERIFICATION_STATE, "TAG_USER_VERIFICATION_STATE");
    sTagType.put(TAG_RESERVED_5, "TAG_RESERVED_5");

    // TODO: 리스트로 관리하는 것이 좋을 것 같음.
    sAttestationType.add(TAG_ATTESTATION_CERT);
    sAttestationType.add(TAG_ATTESTATION_BASIC_FULL);
    sAttestationType.add(TAG_ATTESTATION_BASIC_SURROGATE);
    sAttestationType.add(TAG_ATTESTATION_ATTCA);
  }

  /**
   * Null gives false, because HashMap accepts a null key but none is ever stored.
   */
  public static boolean contains(Short tagType) {
    return sTagType.containsKey(tagType);
  }

  /**
   * Checks only the attestation set, not the name map, and null gives false.
   */
  public static boolean containAttestationType(Short attestationType) {
    return attestationType != null && sAttestationType.contains(attestationType);
  }

  /**
   * Unknown codes and null both yield an empty string instead of null, so the result can be
   * concatenated directly. For example, 0x2E0C gives "TAG_PUB_KEY".
   */
  public static String stringValueOf(Short tagType) {
    return tagType != null && contains(tagType) ? sTagType.get(tagType) : "";
  }

}
