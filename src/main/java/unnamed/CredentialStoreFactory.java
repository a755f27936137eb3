/*
 * Picks a credential store from the seventh key character: '2' or '4' gives a
 * HardwareCredentialStore, '5' a KeystoreCredentialStore, and anything else null. Keys shorter
 * than seven characters throw.
 */
package unnamed;

import android.content.Context;

public final class CredentialStoreFactory {

    public static CredentialStore create(Context context, byte[] keyBytes, byte[] ivBytes) {
        // the seventh character selects the storage backend
        char version = new String(keyBytes).charAt(6);
        if (version != '2' && version != '4') {
            if (version == '5') {
                return new KeystoreCredentialStore(context, keyBytes, ivBytes);
            }
            return null;
        }
        return new HardwareCredentialStore(context, version, keyBytes, ivBytes);
    }
}
