/*
 * Keeps one process-wide instance whose key is read from a private preferences file named after
 * the package, or made and written there on first use. encrypt and decrypt both build a fresh
 * AES/CBC cipher from that key and a fixed IV, then Base64 the result without line wraps.
 * getStoredKey passes the key itself through encrypt.
 */
package push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the push settings' keys and values (AES, Base64). The same text always gives the same
 * cipher text, so an encrypted key can be looked up. The 16-character key is made once per install.
 */
public class PrefCrypto {

    private static PrefCrypto instance;
    private final String key;

    private PrefCrypto(String key) {
        this.key = key;
    }

    /**
     * Synchronized so that two first calls can't each make a key and overwrite the other's.
     */
    public static synchronized PrefCrypto getInstance(Context context) {
        if (instance == null) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CRYPTO", Context.MODE_PRIVATE);
            String key = prefs.getString("KEY", null);
            if (key == null) {
                StringBuilder made = new StringBuilder();
                SecureRandom random = new SecureRandom();
                // Example: 16 characters from this 62-letter ASCII alphabet are 16 UTF-8 bytes,
                // which is a 128-bit AES key.
                for (int i = 0; i < 16; i++) {
                    made.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(62)));
                }
                key = made.toString();
                // commit writes synchronously, so the key is stored before any text is encrypted
                // with it; without it, earlier cipher text could not be decrypted later.
                prefs.edit().putString("KEY", key).commit();
            }
            instance = new PrefCrypto(key);
        }
        return instance;
    }

    public String encrypt(String text) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * Throws when the text is not valid Base64 or was not made with this key, since the padding
     * check then fails.
     */
    public String decrypt(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /** The payload key, encrypted as the settings are. */
    public String getStoredKey() throws Exception {
        return encrypt(key);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is the same for every call, so equal plain text always encrypts to equal cipher
        // text, and an encrypted key can be looked up.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
        return cipher;
    }
}
