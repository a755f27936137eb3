package com.zennelor.nexsign.client.uma.devkit.offline.security;

import android.content.Context;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The offline authentication key of one user (per tenant, app and client): an EC P-256 key pair
 * whose private key stays in the secure storage. Its public key goes to the server in X.509 DER
 * form (key algorithm "257"), and offline assertions are signed with SHA256withECDSA.
 */
public final class OfflineKeyManager {

    private OfflineKeyManager() {
    }

    private static SecureStorage storage(Context context) {
        return SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.WBC);
    }

    /**
     * The alias includes tenant, app, client and user, so each combination has its own key.
     */
    private static byte[] alias(UmaParameters parameters) {
        return ("offlineKey|" + parameters.getTenant() + "|" + parameters.getApp() + "|"
                + parameters.getClientId() + "|" + parameters.getUserId()).getBytes(StandardCharsets.UTF_8);
    }

    public static boolean isKeyExist(Context context, UmaParameters parameters) {
        return storage(context).isExist(alias(parameters));
    }

    /**
     * Removes only the key pair. The seed, templates and logs stay; removeOfflineAllInfo clears
     * everything.
     */
    public static boolean removeKey(Context context, UmaParameters parameters) {
        return storage(context).remove(alias(parameters));
    }

    /**
     * Returns the public key, or null when no key could be made or kept.
     */
    public static byte[] generateKeyPair(Context context, UmaParameters parameters) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair keyPair = generator.generateKeyPair();
            // The private key is stored PKCS#8-encoded, which is the form signMessage reads back.
            // The public key is returned only when that store succeeds, so a non-null result
            // always has a stored private key behind it.
            return storage(context).store(alias(parameters), keyPair.getPrivate().getEncoded())
                    ? keyPair.getPublic().getEncoded() : null;
        } catch (GeneralSecurityException e) {
            // Also returns null when the provider cannot generate a secp256r1 key.
            return null;
        }
    }

    /**
     * Returns null when the user has no key.
     */
    public static byte[] signMessage(Context context, byte[] message, UmaParameters parameters) {
        byte[] privateKey = storage(context).getData(alias(parameters));
        if (privateKey == null) {
            return null;
        }
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            // Expects the PKCS#8 bytes written by generateKeyPair.
            signature.initSign(KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
            signature.update(message);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            // Unreadable stored bytes also give null, the same result as having no key.
            return null;
        }
    }

    /**
     * Counts one more signature under the counter's key id and returns the new count (1 first).
     */
    public static int getSignCount(Context context, String keyId) {
        SecureStorage storage = storage(context);
        // The keyId text alone is the storage key, with no tenant or user prefix.
        byte[] key = keyId.getBytes(StandardCharsets.UTF_8);
        byte[] stored = storage.getData(key);
        // The count is stored as decimal text. The first call stores "1"; a stored "41" becomes
        // 42. Stored text that is not a number throws NumberFormatException.
        int count = stored == null ? 1 : Integer.parseInt(new String(stored, StandardCharsets.UTF_8)) + 1;
        storage.store(key, Integer.toString(count).getBytes(StandardCharsets.UTF_8));
        return count;
    }

    public static byte[] hmacSha256(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // An empty or null key fails here with IllegalArgumentException from SecretKeySpec,
            // not through the catch below.
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Checked crypto failures are rethrown unchecked, so callers don't have to declare
            // them.
            throw new IllegalStateException(e);
        }
    }
}
