package crypto;

/** Parameters (a key, an IV with its key, ...) that initialise a cipher. */
public interface CipherParameters {
}
