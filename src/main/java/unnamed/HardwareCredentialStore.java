/*
 * Implements CredentialStore by handing each call to an SmInteractionManager, with a mode taken
 * from the backend character and protocol version 3. Calls that need them also pass the key and IV
 * bytes given at construction. Each method catches SecurityMgrErrorException, saves its result in
 * lastErrorCode and returns a failure value instead: null, false or -1.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

import com.zennelor.nexsign.client.common_secure_lib.SmInteractionManager;
import com.zennelor.nexsign.client.common_secure_lib.exception.SecurityMgrErrorException;
import com.zennelor.nexsign.client.common_secure_lib.vo.RegistrationInfoData;
import com.zennelor.nexsign.spec.uaf.v1tlv.AttestationCert;

import java.util.List;

class HardwareCredentialStore implements CredentialStore {
    /**
     * Created once in the constructor from the app's data directory and the bytes of the device's
     * android_id setting.
     */
    private final SmInteractionManager interactionManager;
    private final byte[] ivData;
    private final byte[] keyData;

    /**
     * 0 for '4', 1 for '2', 3 for any other character; CredentialStoreFactory only passes '2' or
     * '4', so 3 is not reached through it.
     */
    private final int mode;
    private final int protocolVersion;

    /**
     * Result code of the most recent failed call; it is overwritten on each failure and never
     * cleared on success, so it can be stale.
     */
    private int lastErrorCode = 0;

    HardwareCredentialStore(Context context, char version, byte[] keyBytes, byte[] ivBytes) {
        this.protocolVersion = 3;
        if (version == '4') {
            this.mode = 0;
        } else if (version == '2') {
            this.mode = 1;
        } else {
            this.mode = 3;
        }

        String dataDir = context.getApplicationInfo().dataDir;

        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        this.keyData = keyBytes;
        this.ivData = ivBytes;
        this.interactionManager = new SmInteractionManager(context, dataDir, androidId.getBytes());

        // Only mode 1, from backend '2', loads the TA binary, and it does so in the constructor
        // before any other manager call.
        if (this.mode == 1) {
            this.interactionManager.setTaBinary(559200, "54750013000300030053445300010000", context);
        }
    }

    @Override
    public final byte[] sign(byte[] keyId, byte[] data, byte[] token) {
        // With a token, the first argument is 0 and the token, key and IV are passed. Without one,
        // it is 1 and all three are null, so that path relies only on keyId and data.
        try {
            if (token != null) {
                return this.interactionManager.signData(0, this.mode, this.protocolVersion, keyId, data, token, this.keyData, this.ivData);
            }
            return this.interactionManager.signData(1, this.mode, this.protocolVersion, keyId, data, null, null, null);
        } catch (SecurityMgrErrorException e) {
            this.lastErrorCode = e.getResult();
            return null;
        }
    }

    @Override
    public final byte[] getData(byte[] key) {
        try {
            // The constant 6 is the same second argument that storeData, getUsername and
            // getUsernames pass, so reads and writes use matching arguments.
            return this.interactionManager.getData(this.mode, 6, key);
        } catch (SecurityMgrErrorException e) {
            this.lastErrorCode = e.getResult();
            return null;
        }
    }

    @Override
    public final List<byte[]> getUsernames(List<byte[]> keys) {
        try {
            // Returns the manager's list as is, or null on failure; unlike getData, it also passes
            // the key and IV.
            return this.interactionManager.getUsernameList(this.mode, 6, keys, this.keyData, this.ivData);
        } catch (SecurityMgrErrorException e) {
            this.lastErrorCode = e.getResult();
            return null;
        }
    }

    @Override
    public final byte[] signAttestation(byte[] keyBytes, byte[] data, byte[] token) {
        try {
            // Same signData call as the token path of sign, but data goes where sign puts keyId,
            // the data slot is null, and the caller's keyBytes replace the stored key.
            return this.interactionManager.signData(0, this.mode, this.protocolVersion, data, null, token, keyBytes, this.ivData);
        } catch (SecurityMgrErrorException e) {
            this.lastErrorCode = e.getResult();
            return null;
        }
    }

    @Override
    public final short deleteUserWithKey(byte[] khaToken, byte[] key) {
        try {
            // Same destroyUserInfo call as deleteUser, but key names one entry where deleteUser
            // passes null; returns the manager's status, or -1 on exception.
            return this.interactionManager.destroyUserInfo(0, this.mode, this.protocolVersion, khaToken, key, this.keyData, this.ivData);
        } catch (SecurityMgrErrorException e) {
            this.lastErrorCode = e.getResult();
            return -1;
        }
    }

    @Override
    public final boolean removeData(byte[] key) {
        try {
            // removeData and hasData pass only the mode and key, with no constant 6 and no key or
            // IV.
            return this.interactionManager.remove(this.mode, key);
        } catch (SecurityMgrErrorException e) {
            this.lastErrorCode = e.getResult();
            return false;
        }
    }

    @Override
    public final boolean storeData(byte[] key, byte[] value) {
        try {
            return this.interactionManager.store(this.mode, 6, key, value);
        } catch (SecurityMgrErrorException e) {
            this.lastErrorCode = e.getResult();
            return false;
        }
    }

    @Override
    public final boolean hasData(byte[] key) {
        try {
            return this.interactionManager.isExist(this.mode, key);
        } catch (SecurityMgrErrorException e) {
            this.lastErrorCode = e.getResult();
            return false;
        }
    }

    @Override
    public final AttestationCert getAttestationCert(byte[] key) {
        try {
            byte[] certification = this.interactionManager.getCertification(this.mode, this.protocolVersion, key);
            // A null certificate and an exception both return null; only the exception updates
            // lastErrorCode.
            if (certification != null) {
                AttestationCert attestationCert = new AttestationCert();
                attestationCert.setValue(certification);
                return attestationCert;
            }
            return null;
        } catch (SecurityMgrErrorException e) {
            this.lastErrorCode = e.getResult();
            return null;
        }
    }

    @Override
    public final int incrementSignCounter(byte[] key) {
        try {
            // Returns the value from the manager's getSignCounter call, which gets the key and IV,
            // or -1 on failure; callers must treat -1 as an error, not as a counter.
            return this.interactionManager.getSignCounter(this.mode, this.protocolVersion, key, this.keyData, this.ivData);
        } catch (SecurityMgrErrorException e) {
            this.lastErrorCode = e.getResult();
            return -1;
        }
    }

    @Override
    public final RegistrationInfoData generateRegInfo(byte[] khaToken, byte[] userName, byte[] appId) {
        try {
            // Passes four nulls in the middle and the IV but not the stored key bytes; appId goes
            // just before the IV.
            return this.interactionManager.generateRegInfo(this.mode, this.protocolVersion, khaToken, userName, null, null, null, null, appId, this.ivData);
        } catch (SecurityMgrErrorException e) {
            this.lastErrorCode = e.getResult();
            return null;
        }
    }

    @Override
    public final short deleteUser(byte[] khaToken) {
        try {
            return this.interactionManager.destroyUserInfo(0, this.mode, this.protocolVersion, khaToken, null, this.keyData, this.ivData);
        } catch (SecurityMgrErrorException e) {
            this.lastErrorCode = e.getResult();
            return -1;
        }
    }

    @Override
    public final byte[] getUsername(byte[] key) {
        try {
            return this.interactionManager.getUsername(this.mode, 6, key, this.keyData, this.ivData);
        } catch (SecurityMgrErrorException e) {
            this.lastErrorCode = e.getResult();
            return null;
        }
    }
}
