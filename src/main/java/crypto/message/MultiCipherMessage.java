/*
 * Encodes a type-16 message: two length-prefixed ciphers, an array count, length-prefixed array
 * entries, then cipherInfo filling the rest. Setters fill the fields, and encode builds the bytes
 * once and then reuses them. parseFields reads the same layout back.
 */
package crypto.message;

import java.math.BigInteger;

import sealerror.CipherArgumentException;

public final class MultiCipherMessage extends BaseMessage
{
	private byte[]		cipher1;
	private byte[]		cipher2;
	private byte[][]	cipherArray;
	private byte[]		cipherInfo;

	@Override
	public byte getType()
	{
		return 16;
	}

	@Override
	protected String encode()
	{
		// All of cipher1, cipher2 and cipherInfo must be set, or an empty string is returned.
		if (this.cipher1 == null || this.cipher2 == null
				|| this.cipherInfo == null)
		{
			return "";
		}

		// Once built, binMessage is reused, so setter calls made after the first encode do not
		// change the output.
		if (this.binMessage == null)
		{
			byte[][] segments;
			if (this.cipherArray != null)
			{
				segments = new byte[3 + this.cipherArray.length][];
			}
			else
			{
				segments = new byte[3][];
			}
			segments[0] = this.cipher1;
			segments[1] = this.cipher2;

			// The count is passed in as its own one-byte segment, so the bytes hold 1 and then the
			// count, and parseFields skips that 1. The count keeps only the low 8 bits of the
			// array length.
			byte[] cipherArrayByteCount = new byte[1];
			int index = 2;
			if (this.cipherArray != null)
			{
				cipherArrayByteCount[0] = (byte) (this.cipherArray.length & 0xff);
				segments[index] = cipherArrayByteCount;
				for (int i = 0; i < this.cipherArray.length; i++)
				{
					index++;
					segments[index] = this.cipherArray[i];
				}
			}
			else
			{
				cipherArrayByteCount[0] = 0;
				segments[index] = cipherArrayByteCount;
			}
			
			// For a 2-byte cipher1, a 1-byte cipher2, no array and a 3-byte cipherInfo, this gives
			// 16, v, 2, a, b, 1, c, 1, 0, i, j, k: 12 bytes.
			this.buildMessage(this.getVersion(), segments, this.cipherInfo);
		}
		return xi.Base64Codec.encode(this.binMessage, false);
	}

	@Override
	protected void parseFields() throws IndexOutOfBoundsException
	{
		final int skipTypeAndVer = 2;

		// Cipher1
		int index = skipTypeAndVer;
		// Tracing the 12-byte example: the length at 2 is 2, so cipher1 is bytes 3 to 4. The
		// length at 5 is 1, so cipher2 is byte 6. The index moves to 8, where the count is 0, and
		// cipherInfo is bytes 9 to 11.
		int cipher1len = this.binMessage[index++] & 0xff;
		this.cipher1 = new byte[cipher1len];
		System.arraycopy(this.binMessage, index, this.cipher1, 0,
				this.cipher1.length);

		// Cipher2
		index += cipher1len;
		int cipher2len = this.binMessage[index++] & 0xff;
		this.cipher2 = new byte[cipher2len];
		System.arraycopy(this.binMessage, index, this.cipher2, 0,
				this.cipher2.length);

		// Cipher array (the count is stored as a one-byte segment, so its length byte is skipped)
		index += cipher2len + 1;
		final int cipherArrayByteCount = this.binMessage[index++] & 0xff;
		int cipherXLen;
		if (cipherArrayByteCount != 0)
		{
			this.cipherArray = new byte[cipherArrayByteCount][];
			for (int i = 0; i < this.cipherArray.length; i++)
			{
				cipherXLen = this.binMessage[index++] & 0xff;
				this.cipherArray[i] = new byte[cipherXLen];
				System.arraycopy(this.binMessage, index, this.cipherArray[i], 0,
						this.cipherArray[i].length);

				index += cipherXLen;
			}
		}

		// Cipher info
		this.cipherInfo = new byte[this.binMessage.length - index];
		System.arraycopy(this.binMessage, index, this.cipherInfo, 0,
				this.cipherInfo.length);
	}

	public void setCipher2(BigInteger cipher2)
	{
		if (cipher2 == null)
		{
			throw new CipherArgumentException("cipher2 is null.");
		}
		// toByteArray gives two's-complement bytes, which can include a leading zero sign byte.
		this.cipher2 = cipher2.toByteArray();
	}

	public void setCipher1(byte[] cipher1)
	{
		if (cipher1 == null)
		{
			throw new CipherArgumentException("cipher1 is null.");
		}
		if (cipher1.length == 0)
		{
			throw new CipherArgumentException("cipher1.length is 0.");
		}
		this.cipher1 = cipher1;
	}

	public void setCipherArray(byte[][] cipherArray)
	{
		// null is allowed here and is encoded as a count of 0; null entries are encoded as empty
		// segments.
		this.cipherArray = cipherArray;
	}

	public void setCipherInfo(byte[] cipherInfo)
	{
		if (cipherInfo == null)
		{
			throw new CipherArgumentException("cipherInfo is null.");
		}
		if (cipherInfo.length == 0)
		{
			throw new CipherArgumentException("cipherInfo.length is 0.");
		}
		this.cipherInfo = cipherInfo;
	}
}
