/*
 * Client side of a sealed key exchange. The constructor picks handshake or exchange state from the
 * mode and builds group parameters from the name. It then draws a random exponent and stores the
 * client public value (generator to that exponent) and a server value derived from the server id.
 * In exchange mode the calls go setClientInfo, optionally setAllowedIds, makeExchangeRequest, then
 * unsealExchangeResponse. The last one derives a hashed key, checks the decrypted server id prefix
 * and returns the rest. A successful unseal nulls the state, after which the mode checks throw
 * SealStateException, since null is not an ExchangeState.
 */
package sealing;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.logging.Logger;

import sealerror.DecodeException;
import sealerror.KeyException;
import sealerror.LookupException;
import sealerror.MissingFieldException;
import sealerror.ProtocolException;
import sealerror.SealCryptoException;
import sealerror.CipherArgumentException;
import sealerror.SealStateException;
import groups.ServerIdParameters;
import codec.ByteCodec;
import ui.AesSealCrypto;
import ui.SealCrypto;
import ui.SealMessage;
import crypto.message.MultiCipherMessage;
import crypto.message.SingleCipherMessage;

public class SealForClient extends SealMessage {

   private static final Logger logger2 = Logger.getLogger( SealForClient.class.getName() );

   private SealState state;

   /**
    * Chooses which state subclass the constructor creates; only EXCHANGE_MODE permits the exchange
    * methods.
    */
   public enum SealMode {
      HANDSHAKE_MODE,
      EXCHANGE_MODE
   }

   public SealForClient(String groupName, String serverId, SealMode sealMode)
   throws SealCryptoException, KeyException, LookupException {
      this(groupName, serverId, new AesSealCrypto(), sealMode);
   }

   public SealForClient(String groupName, String serverId,
                        SealCrypto sealCrypto, SealMode sealMode)
   throws SealCryptoException, KeyException, LookupException {
      super(sealCrypto);

      if (sealMode == SealMode.HANDSHAKE_MODE)
         this.state = new HandshakeState();
      else
         this.state = new ExchangeState();

      // The group, server id and exponent are stored before the two values are computed, because
      // both computations read them back from state.
      ServerIdParameters group = new ServerIdParameters(groupName);
      state.setGroup(group);

      // serverId는 null일 수 없음.
      if (serverId == null)
         throw new CipherArgumentException("serverId is null.");
      // The null check above runs only after the group is built, so a bad group name fails first.
      state.setServerId(serverId);

      BigInteger exponent = newRandomValue(160);
      state.setExponent(exponent);

      byte[] clientPublicValue = computeClientPublicValue();
      state.setClientPublicValue(clientPublicValue);

      BigInteger serverValue = computeServerValue(serverId);
      state.setServerPublicValue(serverValue);
   }

   /** 보내야 할 cipher1, cipher2, cipherInfo, cipherArray를 만든다. */
   public MultiCipherMessage makeExchangeRequest() {
      if (!(state instanceof ExchangeState))
         throw new SealStateException("make SealForClient with SealMode.EXCHANGE_MODE");
      ExchangeState exchangeState = (ExchangeState)state;

      // clientInfo가 설정되지 않은 상태에서 makeExchangeRequest가 호출되는 경우 오류를 반환한다.
      if (exchangeState.getClientInfo() == null)
         throw new SealStateException("clientInfo is null.");

      // 1. 매번 새로운 blindingFactor가 만들어진다.
      BigInteger blindingFactor = newRandomValue(256);
      // What is stored, and later sent as cipher2 and hashed into the key, is the server value XOR
      // the random factor, not the raw factor; each call replaces it with a fresh one.
      exchangeState.setBlindingFactor(applyBlindingFactor(blindingFactor));

      // 2. cipherInfo는 blindingFactor 값으로 clientInfo를 암호화한 것이다.
      byte[] cipherInfo = aesEncrypt(blindingFactor.toByteArray(), exchangeState.getClientInfo());

      MultiCipherMessage message = new MultiCipherMessage();

      message.setCipherInfo(cipherInfo);
      message.setCipher1(exchangeState.getClientPublicValue());
      message.setCipher2(exchangeState.getBlindingFactor());
      message.setCipherArray(exchangeState.getAllowedIds());

      return message;
   }

   public void setClientInfo(String clientInfo) {
      if (clientInfo == null)
         throw new CipherArgumentException("clientInfo is null.");
      if (clientInfo.length() == 0)
         throw new CipherArgumentException("clientInfo.length() is 0.");

      if (!(state instanceof ExchangeState))
         throw new SealStateException("make SealForClient with SealMode.EXCHANGE_MODE");
      ExchangeState exchangeState = (ExchangeState)state;

      exchangeState.storeClientInfo(clientInfo);
   }

   public void setAllowedIds(String[] allowedIds) {
      // A null array is ignored and leaves any earlier ids in place; ids are refused once the key
      // is ready.
      if (allowedIds == null)
         return;

      if (super.isKeyReady())
         throw new SealStateException("handshake was already finished");

      state.storeAllowedIds(allowedIds);
   }

   public String unsealExchangeResponse(SingleCipherMessage exchangeResponseMessage)
        throws ProtocolException, MissingFieldException, DecodeException {
      if (!(state instanceof ExchangeState))
         throw new SealStateException("make SealForClient with SealMode.EXCHANGE_MODE");
      ExchangeState exchangeState = (ExchangeState)state;

      if (exchangeResponseMessage == null)
         throw new CipherArgumentException("exchangeResponseMessage is null.");

      if (exchangeResponseMessage.getVersion() != 2)
         throw new ProtocolException("message version="+(int) exchangeResponseMessage.getVersion()+" (expected=2)");

      BigInteger cipher3 = exchangeResponseMessage.getCipher1();
      byte[] cipherInfo = exchangeResponseMessage.getCipher2();
      // A response missing both fields raises MissingFieldException and one missing exactly one
      // raises DecodeException, so the checks must stay in this order.
      if (cipher3 == null && cipherInfo == null)
         throw new MissingFieldException("exchangeResponseMessage does not contain cipher3 and cipherInfo.");
      if (cipher3 == null || cipherInfo == null)
         throw new DecodeException("exchangeResponseMessage does not contain cipher3 or ciperInfo.");

      // makeExchangeRequest()가 호출되지 않은 상태에서 초기화 되지 않은 값 때문에 오류을 반환한다.
      if (exchangeState.getBlindingFactor() == null)
         throw new ProtocolException("makeExchangeRequest() must be called.");

      BigInteger sharedValue = raiseToExponent(cipher3);

      // The key hashes six values in a fixed order: server id, client public value, stored blinded
      // factor, cipher3, server value and shared value.
      byte[] sharedKey = joinAndHash(
            new byte[][]{
                  exchangeState.getServerId(),
                  exchangeState.getClientPublicValue(),
                  exchangeState.getBlindingFactor().toByteArray(),
                  cipher3.toByteArray(),
                  exchangeState.getServerPublicValue().toByteArray(),
                  sharedValue.toByteArray()
            }
      );

      byte[] serverInfo = aesDecrypt(sharedKey, cipherInfo);

      // Decrypted data must begin with the serverId bytes, and the remainder is what gets
      // returned. A response that fails to decrypt (altered, or sealed for another key) is null.
      if (serverInfo == null || !startsWith(serverInfo, exchangeState.getServerId()))
         throw new ProtocolException("serverId is different.");
      clearState(); // request와 response를 이용해 sharedKey를 만들었으므로 더 이상 이 객체를 사용할 수 없다.

      // The local exchangeState still holds the data after clearState. Example: server id bytes
      // [7,8] and decrypted [7,8,1,2] return the encoding of [1,2].
      byte[] variableBind = Arrays.copyOfRange(serverInfo, exchangeState.getServerId().length, serverInfo.length);
      return ByteCodec.encode(variableBind);
   }

   private BigInteger applyBlindingFactor(BigInteger blindingFactor) {
      // XOR with the same server value undoes this: server value 12 and factor 10 give 6, and 6
      // XOR 12 is 10 again.
      return state.getServerPublicValue().xor(blindingFactor);
   }

   private BigInteger computeServerValue(String serverId)
           throws SealCryptoException, KeyException, LookupException {
      BigInteger G = state.getGroup().deriveValue(serverId);
      // The server id is mapped into the group, raised to the exponent modulo the prime, and read
      // back as a nonnegative number.
      BigInteger S = new BigInteger(1, ByteCodec.stripLeadingZero(G.modPow(state.getExponent(), state.getGroup().getPrime()).toByteArray()));

      return S;
   }

   private BigInteger raiseToExponent(BigInteger blindedValue) {
      return blindedValue.modPow(state.getExponent(), state.getGroup().getPrime());
   }

   private boolean startsWith(byte[] cipherInfo, byte[] clientInfo) {
      // True when the second array is a prefix of the first; an empty second array always matches,
      // and a longer one never does.
      if (cipherInfo.length < clientInfo.length)
         return false;

      for (int i=0; i<clientInfo.length; i++)
         if (clientInfo[i] != cipherInfo[i])
            return false;

      return true;
   }

   private byte[] computeClientPublicValue() {
      // Returns the two's-complement bytes of generator^exponent mod prime, which can begin with a
      // zero sign byte.
      return state.getGroup().getGenerator().modPow(state.getExponent(), state.getGroup().getPrime()).toByteArray();
   }

   private void clearState() {
      state = null;
   }

}
