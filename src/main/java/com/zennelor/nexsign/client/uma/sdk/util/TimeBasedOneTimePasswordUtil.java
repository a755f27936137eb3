/*
 * Generates eight-digit time-based one-time passwords. The seed's bytes become the HMAC-SHA1 key,
 * the number of whole minutes from Clock.currentTimeMillis() becomes the counter, and computeOtp
 * applies HOTP-style dynamic truncation to the MAC. Helpers convert between hex text and bytes,
 * and provider failures are rethrown unchecked.
 */
package com.zennelor.nexsign.client.uma.sdk.util;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import time.Clock;

public final class TimeBasedOneTimePasswordUtil {

    /**
     * Index n holds 10 to the n, so codeDigits must stay between 0 and 8.
     */
    private static final int[] powersOfTen = {
        1,
        10,
        100,
        1000,
        10000,
        100000,
        1000000,
        10000000,
        100000000
    };

    private TimeBasedOneTimePasswordUtil() { }

    /**
     * Prepends padCh until the string reaches length, and returns longer strings unchanged. For
     * example, padLeft("7", 3, '0') gives "007".
     */
    private static String padLeft(String str, int length, char padCh) {
        StringBuilder builder = new StringBuilder();
        while (length - str.length() > 0) {
            builder.append(padCh);
            length--;
        }
        return builder.append(str).toString();
    }

    private static String computeOtp(String dvc_id, long movingFactor, int codeDigits, String hmacAlgo) {
        // The counter becomes 16 hex digits and so exactly 8 big-endian bytes.
        byte[] msg = hexToBytes(padLeft(Long.toHexString(movingFactor), 16, '0'));
        byte[] key = hexToBytes(dvc_id);
        byte[] hash = hmac(hmacAlgo, key, msg);

        // The low nibble of the last byte picks an offset from 0 to 15. With a 20-byte SHA-1 MAC,
        // the four bytes read from that offset stay inside the array.
        int offset = hash[hash.length - 1] & 0x0f;

        // Masking the first byte with 0x7f clears the sign bit, so binary is a non-negative 31-bit
        // value.
        int binary =
            ((hash[offset] & 0x7f) << 24) |
            ((hash[offset + 1] & 0xff) << 16) |
            ((hash[offset + 2] & 0xff) << 8) |
            (hash[offset + 3] & 0xff);

        // For example, binary 1357872921 with 8 digits gives 57872921, and an otp of 123 is padded
        // to 00000123.
        int otp = binary % powersOfTen[codeDigits];
        return padLeft(Integer.toString(otp), codeDigits, '0');
    }

    private static byte[] hexToBytes(String hexString) {
        // The leading "10" keeps leading zero bytes that BigInteger would otherwise drop, and its
        // 0x10 byte is then cut off. So "00ff" yields {0x00, 0xff}. An even number of hex digits
        // is assumed.
        byte[] bytes = new BigInteger("10" + hexString, 16).toByteArray();
        byte[] arrayOfByte2 = new byte[bytes.length - 1];
        System.arraycopy(bytes, 1, arrayOfByte2, 0, arrayOfByte2.length);
        return arrayOfByte2;
    }

    private static byte[] hmac(String algo, byte[] cryptoKey, byte[] msg) {
        try {
            Mac mac = Mac.getInstance(algo);
            SecretKeySpec secretKeySpec = new SecretKeySpec(cryptoKey, "RAW");
            mac.init(secretKeySpec);
            return mac.doFinal(msg);
        } catch (GeneralSecurityException e) {
            throw new UndeclaredThrowableException(e);
        }
    }

    public static String generateTimeStampOneTimePassword(String seed) {
        byte[] bytes = seed.getBytes();
        StringBuffer buffer = new StringBuffer();

        for (byte b : bytes) {
            // Masking with 0xff keeps bytes above 0x7f from becoming negative ints, and padding
            // keeps each byte at two hex digits, so 0x0a becomes "0a".
            buffer.append(padLeft(Integer.toHexString(b & 0xff), 2, '0'));
        }

        // Dividing milliseconds by 60000 makes the counter, and so the password, change once per
        // minute.
        long currentTime = Clock.currentTimeMillis() / 60000L;
        String timeStampOneTimePassword = computeOtp(buffer.toString(), currentTime, 8, "HmacSHA1");

        return timeStampOneTimePassword;
    }
}
