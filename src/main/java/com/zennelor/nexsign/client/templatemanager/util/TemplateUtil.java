/*
 * Maps either an authenticator ID or a type name to an integer made of bit flags, returning -1 for
 * anything it does not recognise.
 */
package com.zennelor.nexsign.client.templatemanager.util;

public class TemplateUtil {
    public static int converAAIdToUserVerficationType(byte[] aaId) {
        // Only the eighth character (index 7) of the ID is read, decoded with the platform
        // charset; an ID shorter than eight characters throws StringIndexOutOfBoundsException.
        char type = new String(aaId).charAt(7);
        switch (type) {
            case '5':
                return 0x00000004;
            case '3':
                return 0x00000008;
            case '2':
                return 0x00000010;
            case '4':
                // ORs three flags into 0x418, the same value the "faceandvoice" type gives below.
                return 0x00000400 | 0x00000008 | 0x00000010;
            case '0':
            case '1':
                return 0x00002;
            default:
                return -1;
        }
    }

    public static int converTypeToUserVerficationType(String type) {
        // A null type throws NullPointerException from the string switch, and matching is
        // case-sensitive.
        switch (type) {
            case "voice":
                return 0x00000008 ;
            case "face":
                return 0x00000010;
            case "faceandvoice":
                return 0x00000400 | 0x00000008 | 0x00000010;
            default:
                return -1;
        }
    }
}
