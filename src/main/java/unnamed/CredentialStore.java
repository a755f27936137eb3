/*
 * Abstracts a credential store keyed by byte arrays. It covers raw storage (store, read, check,
 * remove), creating registration records, looking up user names, sign counters, signing, and
 * deleting users; CredentialStoreFactory picks the implementation.
 */
package unnamed;

import com.zennelor.nexsign.client.common_secure_lib.vo.RegistrationInfoData;
import com.zennelor.nexsign.spec.uaf.v1tlv.AttestationCert;

import java.util.List;

public interface CredentialStore {
    AttestationCert getAttestationCert(byte[] key);

    boolean hasData(byte[] key);

    RegistrationInfoData generateRegInfo(byte[] khaToken, byte[] userName, byte[] appId);

    byte[] getData(byte[] key);

    List<byte[]> getUsernames(List<byte[]> keys);

    int incrementSignCounter(byte[] key);

    short deleteUser(byte[] khaToken);

    short deleteUserWithKey(byte[] khaToken, byte[] key);

    boolean removeData(byte[] key);

    boolean storeData(byte[] key, byte[] value);

    byte[] getUsername(byte[] key);

    byte[] sign(byte[] keyId, byte[] data, byte[] token);

    byte[] signAttestation(byte[] keyBytes, byte[] data, byte[] token);

}
