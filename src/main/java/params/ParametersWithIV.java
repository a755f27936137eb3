/*
 * The IV is cloned on the way in and on every get, so neither the caller nor a reader can change
 * the stored bytes; the inner parameters are kept as given.
 */
package params;

import crypto.CipherParameters;

/** Cipher parameters with the IV of a chaining mode. */
public class ParametersWithIV implements CipherParameters {
   private final CipherParameters parameters;
   private final byte[] iv;

   public ParametersWithIV(CipherParameters parameters, byte[] iv) {
      this.parameters = parameters;
      this.iv = iv.clone();
   }

   public byte[] getIV() {
      return iv.clone();
   }

   public CipherParameters getParameters() {
      return parameters;
   }
}
