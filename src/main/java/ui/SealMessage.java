/*
 * Provides static AES encrypt and decrypt helpers, random number and hashing helpers, and a thin
 * wrapper around a required SealCrypto. Both AES helpers split one byte array into a key and an IV
 * the same way. Each builds a new Cipher on every call. Each logs any GeneralSecurityException and
 * returns null instead of throwing it. isKeyReady only asks the wrapped adapter whether it holds a
 * key.
 */
package ui;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ti.ByteCodec;
import sealerror.CipherArgumentException;

public class SealMessage implements Serializable {
    private final static Logger logger = Logger.getLogger(SealMessage.class.getName());

    private byte version = 2;

    private final SealCrypto adapter;

    /**
     * Rejecting null here means isKeyReady can always call the adapter without a null check.
     */
    protected SealMessage(SealCrypto sealCryptoAdapter) {
        if (sealCryptoAdapter == null) {
            throw new CipherArgumentException("sealCryptoAdapter is null.");
        }

        this.adapter = sealCryptoAdapter;
    }

    /**
     * Returns a non-negative value spread uniformly over 0 to 2^bitLength − 1; a negative
     * bitLength makes BigInteger throw IllegalArgumentException.
     */
    protected static final BigInteger newRandomValue(int bitLength) {
        return new BigInteger(bitLength, new SecureRandom());
    }

    /**
     * The key array is split into a key and an IV: a shorter key is zero-padded, and bytes past
     * KEY_LENGTH + IV_LENGTH are ignored. For example, a key of KEY_LENGTH + 3 bytes fills IV
     * bytes 0 to 2 and leaves the rest of the IV zero.
     */
    protected static final byte[] aesEncrypt(byte[] key, String input) {
        byte[] keyBytes = new byte[Constants.KEY_LENGTH];
        byte[] ivBytes = new byte[Constants.IV_LENGTH];

        // The first KEY_LENGTH bytes form the key, up to IV_LENGTH following bytes the IV
        if (key.length < Constants.KEY_LENGTH) {
            System.arraycopy(key, 0, keyBytes, 0, key.length);
        } else {
            int keyLength = key.length;
            System.arraycopy(key, 0, keyBytes, 0, Constants.KEY_LENGTH);
            if (keyLength < Constants.KEY_LENGTH + Constants.IV_LENGTH) {
                System.arraycopy(key, Constants.KEY_LENGTH, ivBytes, 0, key.length - Constants.KEY_LENGTH);
            } else {
                System.arraycopy(key, Constants.KEY_LENGTH, ivBytes, 0, Constants.IV_LENGTH);
            }
        }

        // The algorithm name is the part of the transformation before the first slash, so a
        // transformation written as A/B/C gives a key spec for A and the key matches the cipher.
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, Constants.AES_TRANSFORMATION.split("/")[0]);
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

        try {
            // A new Cipher per call means these static helpers keep no cipher state between calls.
            Cipher cipher = Cipher.getInstance(Constants.AES_TRANSFORMATION);

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            return cipher.doFinal(ByteCodec.toBytes(input));
        } catch (GeneralSecurityException e) {
            logger.severe(e.getMessage() +
                    " (Constants.AES_TRANSFORMATION: " + Constants.AES_TRANSFORMATION +
                    ", Constants.KEY_LENGTH: " + Constants.KEY_LENGTH +
                    ", Constants.IV_LENGTH: " + Constants.IV_LENGTH +
                    ")");
        }

        // Reached only when the lookup, init or doFinal threw, so callers must handle a null
        // result.
        return null;
    }

    /**
     * Splits the key and IV exactly as aesEncrypt does, so the same key array decrypts what
     * aesEncrypt produced.
     */
    protected static final byte[] aesDecrypt(byte[] key, byte[] encrypted) {
        byte[] keyBytes = new byte[Constants.KEY_LENGTH];
        byte[] ivBytes = new byte[Constants.IV_LENGTH];

        // The first KEY_LENGTH bytes form the key, up to IV_LENGTH following bytes the IV
        if (key.length < Constants.KEY_LENGTH) {
            System.arraycopy(key, 0, keyBytes, 0, key.length);
        } else {

            int keyLength = key.length;
            System.arraycopy(key, 0, keyBytes, 0, Constants.KEY_LENGTH);
            if (keyLength < Constants.KEY_LENGTH + Constants.IV_LENGTH) {
                System.arraycopy(key, Constants.KEY_LENGTH, ivBytes, 0, key.length - Constants.KEY_LENGTH);
            } else {
                System.arraycopy(key, Constants.KEY_LENGTH, ivBytes, 0, Constants.IV_LENGTH);
            }
        }

        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, Constants.AES_TRANSFORMATION.split("/")[0]);
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

        try {
            Cipher cipher = Cipher.getInstance(Constants.AES_TRANSFORMATION);

            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            return cipher.doFinal(encrypted);
        } catch (GeneralSecurityException e) {
            logger.severe(e.getMessage() +
                    " (Constants.AES_TRANSFORMATION: " + Constants.AES_TRANSFORMATION + ", Constants.KEY_LENGTH: " + Constants.KEY_LENGTH + ")");
        }

        return null;
    }

    /**
     * Joins the arrays in order and hashes the result, so only the content counts and not where
     * the pieces split. For example, {[1,2],[3]} and {[1],[2,3]} both hash [1,2,3], and an empty
     * srcs hashes a zero-length array.
     */
    protected static final byte[] joinAndHash(byte[][] srcs) {
        int size = 0;

        for (int i = 0; i < srcs.length; i++) {
            size = size + srcs[i].length;
        }

        byte[] joined = new byte[size];

        // The offset advances by the length of the array just copied, so each source lands right
        // after the one before it.
        for (int i = 0, offset = 0; i < srcs.length; offset = offset + srcs[i].length, i++) {
            System.arraycopy(srcs[i], 0, joined, offset, srcs[i].length);
        }


        return ByteCodec.hash(joined);
    }

    public boolean isKeyReady() {
        return adapter.hasKey();
    }
}
