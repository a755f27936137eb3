/*
 * Loads a properties file once in the constructor and keeps it for lookups. The prime and
 * generator are parsed up front from hex. deriveValue later reads one server's public value from
 * the same properties and accepts it only inside the group's range.
 */
package groups;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Properties;

import sealerror.KeyException;
import sealerror.LookupException;
import sealerror.SealCryptoException;

/**
 * The group and server public values of a seal profile file (the app's asset nexsign-uma-s1.bin):
 * properties "prime" and "generator", and one entry per server id, all in hex.
 */
public class ServerIdParameters implements GroupParameters {

    private final Properties profile = new Properties();
    private final BigInteger prime;
    private final BigInteger generator;

    /**
     * Any failure while loading is rewrapped as SealCryptoException with the cause's text. This
     * covers a missing file, an absent "prime" or "generator" (BigInteger gets null and throws
     * NullPointerException), and bad hex (NumberFormatException).
     */
    public ServerIdParameters(String profilePath) throws SealCryptoException {
        try (InputStream in = new FileInputStream(profilePath)) {
            profile.load(in);
            prime = new BigInteger(profile.getProperty("prime"), 16);
            generator = new BigInteger(profile.getProperty("generator"), 16);
        } catch (IOException | RuntimeException e) {
            throw new SealCryptoException("seal profile " + profilePath + " unreadable: " + e);
        }
    }

    @Override
    public BigInteger getPrime() {
        return prime;
    }

    @Override
    public BigInteger getGenerator() {
        return generator;
    }

    @Override
    public BigInteger deriveValue(String serverId) throws LookupException, KeyException {
        String hex = profile.getProperty(serverId);
        if (hex == null)
            throw new LookupException("no public value for server id " + serverId);
        try {
            BigInteger value = new BigInteger(hex, 16);
            // Only 1 < value < prime is accepted; with prime 23, values 2 to 22 pass, while 1 and
            // 23 are rejected.
            if (value.compareTo(BigInteger.ONE) > 0 && value.compareTo(prime) < 0)
                return value;
        } catch (NumberFormatException e) {
            // reported below
        }
        // Reached both for hex that fails to parse and for a value outside the range.
        throw new KeyException("public value of server id " + serverId + " is not in the group");
    }
}
