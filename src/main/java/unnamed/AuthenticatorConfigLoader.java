/*
 * Loads an optional JSON asset listing which authenticators to activate, and derives a key by
 * iterated SHA-256. loadCustomAuthenticators reads the asset text through readAssetText and parses
 * it with Gson. Any read or parse failure gives null, which AuthenticatorManager treats as
 * "register every available authenticator".
 */
package unnamed;

import android.content.Context;

import com.google.common.primitives.Bytes;

import com.google.gson.Gson;
import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.util.CustomActivatedAuthenticators;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AuthenticatorConfigLoader {
    public static CustomActivatedAuthenticators loadCustomAuthenticators() {
        // AuthenticatorActivity.sApplicationContext must already be set, because readAssetText
        // catches only IOException and a null context would throw on getAssets().
        String json = readAssetText(AuthenticatorActivity.sApplicationContext, "custom_authenticator_list.json");
        if (json != null) {
            try {
                return new Gson().fromJson(json, CustomActivatedAuthenticators.class);
            } catch (com.google.gson.JsonSyntaxException e) {
                e.getMessage();
            }
        }
        return null;
    }

    private static String readAssetText(Context context, String str) {
        try {
            InputStream open = context.getAssets().open(str);
            // The buffer is sized from available() and filled by one read call; the bytes are
            // decoded with the platform default charset.
            int available = open.available();
            byte[] bytes = new byte[available];
            open.read(bytes);
            open.close();
            return new String(bytes);
        } catch (IOException unused) {
            return null;
        }
    }

    public static byte[] deriveHash(byte[] salt) {
        // The salt is followed by the bytes of a fixed suffix string, encoded with the platform
        // default charset.
        byte[] key = Bytes.concat(salt, "\u0628\u062c\u062f\u064a\u0629".getBytes());
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
            digest = null;
        }
        if (digest == null) {
            return null;
        }
        // Round one hashes salt plus suffix, and each later round hashes the previous 32-byte
        // output, because digest() also resets the MessageDigest. The result is a chain of 1000
        // SHA-256 applications.
        for (int i = 0; i < 1000; i++) {
            digest.update(key);
            key = digest.digest();
        }
        return key;
    }
}
