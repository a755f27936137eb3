package stubserver;

import java.math.BigInteger;
import java.util.Arrays;

import codec.ByteCodec;
import groups.GroupParameters;
import groups.ServerIdParameters;
import sealerror.DecodeException;
import sealerror.SealCryptoException;
import ui.AesSealCrypto;
import ui.SealMessage;

/**
 * Stand-in for the UMA server's side of the seal exchange, written from the client's protocol
 * (sealing.SealForClient): it opens a sealed request body and seals the reply to it. The server's
 * secret belongs to the public value of the server id "nexsign-uma-s1" in the profile asset
 * src/main/assets/nexsign-uma-s1.bin.
 */
public final class SealServer extends SealMessage {

    private static final BigInteger SECRET = new BigInteger("74b3820f8ff813173b2ce8fcad0d2742b7f81cb", 16);

    private final GroupParameters group;
    private final String serverId;

    public SealServer(String profilePath, String serverId) throws SealCryptoException {
        super(new AesSealCrypto());
        this.group = new ServerIdParameters(profilePath);
        this.serverId = serverId;
    }

    /** Opens a request body that SealForClient.makeExchangeRequest() sealed (a MultiCipherMessage). */
    public Exchange open(String request) throws DecodeException {
        byte[] bin;
        try {
            bin = xi.Base64Codec.decode(request);
        } catch (NegativeArraySizeException e) {
            throw new DecodeException("request is not Base64");
        }
        if (bin.length < 2 || bin[0] != 16 || bin[1] != 2)
            throw new DecodeException("not a version 2 exchange request");
        try {
            int i = 2;
            byte[] cipher1 = Arrays.copyOfRange(bin, i + 1, i += 1 + (bin[i] & 0xff));
            byte[] cipher2 = Arrays.copyOfRange(bin, i + 1, i += 1 + (bin[i] & 0xff));
            int allowedIds = bin[i + 1] & 0xff;
            for (i += 2; allowedIds > 0; allowedIds--)
                i += 1 + (bin[i] & 0xff);
            return new Exchange(cipher1, cipher2, Arrays.copyOfRange(bin, i, bin.length));
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            throw new DecodeException("request fields: " + e);
        }
    }

    /** One client's exchange: its opened info, and the sealing of the reply for it. */
    public final class Exchange {
        private final byte[] clientPublicValue;
        private final byte[] blindedValue;
        private final BigInteger sharedServerValue;
        public final String clientInfo;

        private Exchange(byte[] cipher1, byte[] cipher2, byte[] cipherInfo) throws DecodeException {
            BigInteger prime = group.getPrime();
            clientPublicValue = cipher1;
            blindedValue = cipher2;
            // the client's generator^x raised to this server's secret: the value it blinded with
            sharedServerValue = new BigInteger(1, cipher1).modPow(SECRET, prime);
            BigInteger blindingFactor = new BigInteger(1, cipher2).xor(sharedServerValue);
            byte[] info = aesDecrypt(blindingFactor.toByteArray(), cipherInfo);
            if (info == null)
                throw new DecodeException("client info does not decrypt");
            clientInfo = ByteCodec.encode(info);
        }

        /** The reply body for SealForClient.unsealExchangeResponse (a SingleCipherMessage). */
        public String seal(String serverInfo) {
            BigInteger prime = group.getPrime();
            BigInteger exponent = newRandomValue(160);
            BigInteger cipher3 = group.getGenerator().modPow(exponent, prime);
            byte[] sharedKey = joinAndHash(new byte[][]{ByteCodec.decode(serverId), clientPublicValue, blindedValue,
                    cipher3.toByteArray(), sharedServerValue.toByteArray(),
                    new BigInteger(1, clientPublicValue).modPow(exponent, prime).toByteArray()});
            byte[] c3 = cipher3.toByteArray();
            byte[] cipherInfo = aesEncrypt(sharedKey, serverId + serverInfo);
            byte[] bin = new byte[3 + c3.length + cipherInfo.length];
            bin[0] = 17;
            bin[1] = 2;
            bin[2] = (byte) c3.length;
            System.arraycopy(c3, 0, bin, 3, c3.length);
            System.arraycopy(cipherInfo, 0, bin, 3 + c3.length, cipherInfo.length);
            return xi.Base64Codec.encode(bin, false);
        }
    }
}
