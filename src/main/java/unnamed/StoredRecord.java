/*
 * Serialized per key id: the token-and-name payload plus a sign counter that starts at 0.
 */
package unnamed;

import java.io.Serializable;

public final class StoredRecord implements Serializable {

    byte[] payload;
    int signCounter = 0;

    public StoredRecord(byte[] payload) {
        this.payload = payload;
    }
}
