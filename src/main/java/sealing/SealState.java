/*
 * Holds the values SealForClient shares across its steps: group, decoded server and allowed ids,
 * exponent, public values and blinding factor. Setters store without checks. Getters return the
 * stored arrays and objects directly, so a caller's changes to a returned array show up here.
 */
package sealing;

import java.math.BigInteger;

import groups.GroupParameters;
import codec.ByteCodec;

/* SealForClient의 state 추상화 */
abstract class SealState {

   private GroupParameters group;
   private byte[] serverId;
   /**
    * Holds one decoded array per id, in the order given.
    */
   private byte[][] allowedIds;
   private BigInteger exponent;
   private byte[] clientPublicValue;
   /**
    * Holds the server value XORed with the random factor, as SealForClient stores it, and stays
    * null until a request is made, which unsealExchangeResponse checks.
    */
   private BigInteger blindingFactor;
   private BigInteger serverPublicValue;

   protected void setExponent(BigInteger exponent) {
      this.exponent = exponent;
   }

   protected void setGroup(GroupParameters group) {
      this.group = group;
   }

   protected void setClientPublicValue(byte[] clientPublicValue) {
      this.clientPublicValue = clientPublicValue;
   }

   protected void storeAllowedIds(String[] allowedIds) {
      // Replaces any earlier ids; each element is decoded separately, and an empty array leaves an
      // empty list.
      this.allowedIds = new byte[allowedIds.length][];
      for (int i=0; i<allowedIds.length; i++)
         this.allowedIds[i] = ByteCodec.decode(allowedIds[i]);
   }

   protected GroupParameters getGroup() {
      return group;
   }

   protected void setServerId(String serverId) {
      // Stored decoded, so getServerId returns raw bytes and not the text.
      this.serverId = ByteCodec.decode(serverId);
   }

   protected void setBlindingFactor(BigInteger blindingFactor) {
      this.blindingFactor = blindingFactor;
   }

   protected void setServerPublicValue(BigInteger serverPublicValue) {
      this.serverPublicValue = serverPublicValue;
   }

   protected byte[] getServerId() {
      return serverId;
   }

   protected byte[][] getAllowedIds() {
      return allowedIds;
   }

   protected BigInteger getExponent() {
      return exponent;
   }

   protected byte[] getClientPublicValue() {
      return clientPublicValue;
   }

   protected BigInteger getBlindingFactor() {
      return blindingFactor;
   }

   protected BigInteger getServerPublicValue() {
      return serverPublicValue;
   }

}
