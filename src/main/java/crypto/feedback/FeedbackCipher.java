/*
 * Wraps a block cipher in cipher block chaining. Each plaintext block is XORed with a chaining
 * register before encryption, and each decrypted block is XORed with it afterwards. The register
 * starts as the stored IV and then holds the last ciphertext block, and reset restores it. init
 * must run first, since it sets the direction, loads the IV and initializes the inner cipher;
 * processBlock then dispatches on that direction.
 */
package crypto.feedback;

import crypto.BlockCipher;
import crypto.CipherParameters;
import crypto.DataLengthException;
import params.ParametersWithIV;
import java.util.Arrays;

public class FeedbackCipher implements BlockCipher {

   private int blockSize;
   private BlockCipher cipher;

   private byte[] iv;
   private byte[] register;
   private byte[] pendingBlock;

   private boolean encrypting;

   public FeedbackCipher(BlockCipher cipher) {
      this.cipher = cipher;

      blockSize = cipher.getBlockSize();
      iv = new byte[blockSize];
      register = new byte[blockSize];
      pendingBlock = new byte[blockSize];
   }

   @Override
   public void init(boolean encrypting, CipherParameters params)
         throws IllegalArgumentException {
      this.encrypting = encrypting;

      if (params instanceof ParametersWithIV) {
         ParametersWithIV ivParam = (ParametersWithIV) params;
         byte[] iv = ivParam.getIV();

         if (iv.length != blockSize)
            throw new IllegalArgumentException(
                  "initialisation vector must be the same length as block size");

         // Copied before reset so that reset loads the new IV into the register.
         System.arraycopy(iv, 0, this.iv, 0, iv.length);

         reset();

         cipher.init(encrypting, ivParam.getParameters());
      } else {
         // Without an IV parameter, the previously stored IV is kept and reused.
         reset();
         cipher.init(encrypting, params);
      }
   }

   @Override
   public int processBlock(byte[] in, int inOff, byte[] out, int outOff)
         throws DataLengthException, IllegalStateException {
      return encrypting ? encryptBlock(in, inOff, out, outOff) : decryptBlock(
            in, inOff, out, outOff);
   }

   @Override
   public int getBlockSize() {
      return cipher.getBlockSize();
   }

   @Override
   public void reset() {
      System.arraycopy(iv, 0, register, 0, iv.length);
      Arrays.fill(pendingBlock, (byte) 0);

      cipher.reset();
   }

   private int encryptBlock(byte[] in, int inOff, byte[] out, int outOff)
         throws DataLengthException, IllegalStateException {
      // Only the input is bounds-checked: with blockSize 16, inOff 20 and a 32-byte array, 36 > 32
      // throws.
      if (inOff + blockSize > in.length)
         throw new DataLengthException("input buffer too short");

      for (int i = 0; i < blockSize; i++)
         register[i] ^= in[i + inOff];

      int length = cipher.processBlock(register, 0, out, outOff);

      // The ciphertext just written becomes the register for the next block.
      System.arraycopy(out, outOff, register, 0, register.length);

      return length;
   }

   private int decryptBlock(byte[] in, int inOff, byte[] out, int outOff)
         throws DataLengthException, IllegalStateException {
      if (inOff + blockSize > in.length)
         throw new DataLengthException("input buffer too short");

      // The ciphertext is saved before decryption because out may be the same buffer as in and
      // would then be overwritten.
      System.arraycopy(in, inOff, pendingBlock, 0, blockSize);

      int decrLength = cipher.processBlock(in, inOff, out, outOff);

      for (int i = 0; i < blockSize; i++)
         out[i + outOff] ^= register[i];

      // the saved ciphertext block becomes the chaining value for the next block
      byte[] inBlock = register;
      register = pendingBlock;
      pendingBlock = inBlock;

      return decrLength;
   }

}
