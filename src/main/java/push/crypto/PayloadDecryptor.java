package push.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the alert and ext of an encrypted push message: Base64 of AES/CBC, the key's text as
 * the AES key and its first 16 bytes as the IV.
 */
public class PayloadDecryptor {

    public static byte[] decrypt(String cipherText, String key) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key text must be 16, 24 or 32 UTF-8 bytes. Fewer than 16 throws here.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes, 0, 16));
        // Bad Base64, bad padding or a wrong key throws.
        return cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
    }
}
