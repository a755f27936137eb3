package groups;

import java.math.BigInteger;

import sealerror.KeyException;
import sealerror.LookupException;
import sealerror.SealCryptoException;

/**
 * A Diffie-Hellman group of the seal, with the public value of each server that uses it.
 */
public interface GroupParameters {

    BigInteger getPrime();

    /**
     * The base whose powers modulo getPrime give the servers' public values.
     */
    BigInteger getGenerator();

    /** The public value (generator^secret mod prime) of the server with this id. */
    BigInteger deriveValue(String serverId) throws SealCryptoException, KeyException, LookupException;
}
