/*
 * Reads and writes a type-17 message built from the Base64 string: a length-prefixed cipher1, then
 * cipher2 filling the remaining bytes. A message of only the two header bytes holds neither
 * cipher. encode builds the bytes only when none have been parsed or built.
 */
package crypto.message;

import java.math.BigInteger;

import sealerror.DecodeException;
import sealerror.NullArgumentException;
import sealerror.VersionException;

public final class SingleCipherMessage extends BaseMessage
{
	private byte[]	cipher1;
	private byte[]	cipher2;

	public SingleCipherMessage(String base64String) throws NullArgumentException, DecodeException, VersionException
	{
		super(base64String);
	}

	@Override
	public byte getType()
	{
		return 17;
	}

	public BigInteger getCipher1()
	{
		if (this.cipher1 == null)
		{
			return null;
		}
		// The bytes are read as an unsigned magnitude, so the value is never negative.
		return new BigInteger(1, this.cipher1);
	}

	public byte[] getCipher2()
	{
		// The stored array itself is returned, so a caller's changes reach this message.
		return this.cipher2;
	}
	
	@Override
	protected String encode()
	{
		// Without both ciphers the message holds only type and version
		if (this.binMessage == null)
		{
			// If only one of the two ciphers is set, only the header is written.
			if (this.cipher1 != null && this.cipher2 != null)
			{
				byte[][] segments = new byte[1][];
				segments[0] = this.cipher1;
				this.buildMessage(this.getVersion(), segments, this.cipher2);
			}
			else
			{
				this.binMessage = new byte[2];
				this.binMessage[0] = this.getType();
				this.binMessage[1] = this.getVersion();
			}
		}
		return xi.Base64Codec.encode(this.binMessage, false);
	}

	protected void parseFields() throws IndexOutOfBoundsException
	{
		// A message of type and version only carries no ciphers
		if (this.binMessage.length == 2)
		{
			return;
		}
		
		final int skipTypeAndVer = 2;

		// Cipher1
		int index = skipTypeAndVer;
		int cipher1len = this.binMessage[index++] & 0xff;
		this.cipher1 = new byte[cipher1len];
		System.arraycopy(this.binMessage, index, this.cipher1, 0,
				this.cipher1.length);

		// Cipher2
		index += cipher1len;
		// cipher2 takes all the bytes after cipher1 and may be empty.
		this.cipher2 = new byte[this.binMessage.length - index];
		System.arraycopy(this.binMessage, index, this.cipher2, 0,
				this.cipher2.length);
	}
}
