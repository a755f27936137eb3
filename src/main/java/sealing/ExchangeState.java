/*
 * Exchange-mode state that keeps the client info as decoded bytes and encodes it again when read.
 */
package sealing;

import codec.ByteCodec;

final class ExchangeState extends SealState {

   private byte[] clientInfo;

   protected String getClientInfo() {
      return ByteCodec.encode(clientInfo);
   }

   protected void storeClientInfo(String clientInfo) {
      this.clientInfo = ByteCodec.decode(clientInfo);
   }

}
