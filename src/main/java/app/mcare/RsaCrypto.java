package app.mcare;

import android.annotation.SuppressLint;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Encrypts short strings with an RSA public key that arrives as Base64 text. Callers first turn
 * the key text into a PublicKey with parsePublicKey, then pass it with the plaintext to encrypt,
 * which returns Base64 ciphertext without line breaks. Both methods use java.util.Base64 on API 26
 * and newer, and android.util.Base64 below that. One shared instance is reached through
 * getInstance.
 */
public class RsaCrypto {
    private final String rsaTransformation = "RSA/ECB/PKCS1Padding";
    private final String aesTransformation = "AES/ECB/PKCS5Padding";
    private final String hashAlgorithm = "SHA-256";
    private final String keyAlgorithm = "RSA";
    private RsaCrypto() {}

    private static class InstanceHolder {
        /**
         * The holder class is initialized only on the first getInstance call, so the instance is
         * created lazily.
         */
        private static final RsaCrypto instance = new RsaCrypto();
    }

    public static RsaCrypto getInstance() {
        return InstanceHolder.instance;// 멀티스레드 환경에서 안전하게 인스턴스 생성됨
    }



    @SuppressLint("GetInstance")
    public String encrypt(PublicKey key, String data)
            throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Requires the provider registered as "BC", or NoSuchProviderException is thrown. PKCS#1
        // v1.5 padding limits one call to the key size in bytes minus 11, for example 245 bytes of
        // UTF-8 input with a 2048-bit key.
        Cipher cipher = Cipher.getInstance(rsaTransformation, "BC");
        cipher.init(Cipher.ENCRYPT_MODE, key);

        byte[] encryptedByte = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        String resultData;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            resultData = Base64.getEncoder().encodeToString(encryptedByte);
        } else {
            resultData = android.util.Base64.encodeToString(encryptedByte, android.util.Base64.NO_WRAP);
        }

        return resultData;
    }

    public PublicKey parsePublicKey(String publicKey) throws NoSuchAlgorithmException, InvalidKeySpecException{
        byte[] data = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            data = Base64.getDecoder().decode(publicKey.getBytes(StandardCharsets.UTF_8));
        } else {
            data = android.util.Base64.decode(publicKey.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
        }
        // The decoded bytes must be an X.509 SubjectPublicKeyInfo encoding; anything else fails
        // with InvalidKeySpecException.
        X509EncodedKeySpec spec = new X509EncodedKeySpec(data);
        KeyFactory factory = KeyFactory.getInstance(keyAlgorithm);
        return factory.generatePublic(spec);
    }
}
