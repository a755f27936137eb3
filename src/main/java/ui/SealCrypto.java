/*
 * Contract for an externalizable crypto holder that reports whether a key is loaded.
 */
package ui;

import java.io.Externalizable;

public interface SealCrypto extends Externalizable {
	boolean hasKey();
}
