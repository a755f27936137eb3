package crypto;

/** An input or output buffer too short for a cipher operation. */
public class DataLengthException extends RuntimeException {
   /**
    * Unchecked, so callers of processBlock need not declare it.
    */
   public DataLengthException(String message) {
      super(message);
   }
}
