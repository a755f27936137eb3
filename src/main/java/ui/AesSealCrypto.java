/*
 * Holds an AES key for a seal object and stores it through Java externalization as one serialized
 * object, so readExternal must read back exactly what writeExternal wrote. Both ciphers are
 * created once, in the constructor, from the shared transformation. If either lookup fails,
 * construction ends in an UnsupportedCryptoException.
 */
package ui;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;

import sealerror.UnsupportedCryptoException;

public class AesSealCrypto implements SealCrypto {
	private Key key;

	private final SecureRandom random = new SecureRandom();

	private Cipher encryptCipher;
	private Cipher decryptCipher;

	public AesSealCrypto() {
		try {
			encryptCipher = Cipher.getInstance(Constants.AES_TRANSFORMATION);
			decryptCipher = Cipher.getInstance(Constants.AES_TRANSFORMATION);
		} catch (GeneralSecurityException e) {
			throw new UnsupportedCryptoException(e.getMessage() +
					" (unsupported crypto is used: " + Constants.AES_TRANSFORMATION + ")");
		}
	}

	@Override
	public boolean hasKey() {
		// In this class only readExternal assigns the key, so an instance that was created but
		// never read in reports no key.
		return key != null;
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		key = (Key)input.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeObject(key);
	}
}
