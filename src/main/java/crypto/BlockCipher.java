package crypto;

/** A block cipher engine, one block at a time. */
public interface BlockCipher {
   void init(boolean encrypting, CipherParameters params) throws IllegalArgumentException;

   int getBlockSize();

   /**
    * Throws DataLengthException when in or out is too short for the block.
    */
   int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws DataLengthException, IllegalStateException;

   void reset();
}
