/*
 * Lays out binary messages that travel as Base64: byte 0 is the type, byte 1 is the protocol
 * version (1 or 2), and the rest is fields read and written by subclasses. The decoding
 * constructor decodes Base64, checks the header, then runs the subclass parseFields through
 * parseAndCheck. On the encoding side, subclasses call buildMessage to lay out the header,
 * length-prefixed segments and a final segment with no prefix.
 */
package crypto.message;

import java.util.Arrays;

import sealerror.DecodeException;
import sealerror.NullArgumentException;
import sealerror.VersionException;

public abstract class BaseMessage
{
	private byte version;
	protected byte[] binMessage;

	public BaseMessage()
	{
	}

	public BaseMessage(String base64String) throws NullArgumentException,
			DecodeException, VersionException
	{
		if (base64String == null)
		{
			throw new NullArgumentException("base64String is null.");
		}

		try
		{
			// A NegativeArraySizeException from the decoder is reported as a DecodeException.
			this.binMessage = xi.Base64Codec.decode(base64String);
		}
		catch (NegativeArraySizeException ex)
		{
			throw new DecodeException("base64 decoding failed.");
		}

		// The header is checked first, so parseFields can rely on at least two bytes and a
		// matching type.
		this.validateHeader();
		this.parseAndCheck();
	}

	public abstract byte getType();

	/**
	 * The version comes from the field if it is nonzero, else from byte 1 of a message that is
	 * already built or parsed, else it is 2.
	 */
	public byte getVersion()
	{
		if ((this.version & 0xff) > 0)
		{
			return version;
		}

		if (this.binMessage != null && this.binMessage.length >= 2
				&& this.binMessage[1] != 0)
		{
			return this.binMessage[1];
		}

		return (byte) 2;
	}

	protected void buildMessage(byte version, byte[][] segments, byte[] lastSegment)
	{
		this.build(version, segments, lastSegment);
	}

	protected abstract void parseFields() throws IndexOutOfBoundsException;

	/**
	 * Size is 2 header bytes, plus one length byte and the data for each segment, plus the last
	 * segment. For segments {3 bytes, null} and a 4-byte last segment: 2 + 2 + 3 + 4 = 11.
	 */
	private void build(byte version, byte[][] segments, byte[] lastSegment)
	{
		final int index0 = 0;
		final int index1 = 1;
		int size = 2;
		if (segments != null)
		{
			size += segments.length;
			for (int i = 0; i < segments.length; i++)
			{
				if (segments[i] != null)
				{
					size += segments[i].length;
				}
			}
		}

		if (lastSegment != null)
		{
			size += lastSegment.length;
		}

		this.binMessage = new byte[size];
		// Type
		this.binMessage[index0] = (byte) (this.getType() & 0xff);
		// Version
		this.binMessage[index1] = version;

		int startIndex = 2;
		if (segments != null)
		{
			for (int i = 0; i < segments.length; i++)
			{
				if (segments[i] == null)
				{
					// A null segment takes up only a zero length byte, so it parses back as an
					// empty array.
					this.binMessage[startIndex] = 0;
					startIndex++;
				}
				else
				{
					// A length is kept in one byte, so only segments of at most 255 bytes
					// round-trip.
					this.binMessage[startIndex++] = (byte) (segments[i].length & 0xff);
					System.arraycopy(segments[i], 0, this.binMessage, startIndex,
							segments[i].length);
					startIndex = startIndex + segments[i].length;
				}
			}
		}

		// The last segment has no length byte, so parsers take it as all the bytes that remain.
		if (lastSegment != null)
		{
			System.arraycopy(lastSegment, 0, this.binMessage, startIndex,
					lastSegment.length);
		}
	}

	private void validateHeader() throws DecodeException, VersionException
	{
		if (this.binMessage.length < 2)
		{
			throw new DecodeException("binMessage.length="
					+ this.binMessage.length + " (Constants.MIN_LENGTH_MESSAGE=2)");
		}

		if (this.getType() != this.binMessage[0])
		{
			throw new DecodeException("type=" + this.binMessage[0]
					+ " (exptected=" + this.getType() + ")");
		}

		// The version is read unsigned, and only 1 and 2 pass.
		int msgVersion = this.binMessage[1] & 0xff;
		if (msgVersion == 0 || 2 < msgVersion)
		{
			throw new VersionException(
					"message protocol version="
							+ msgVersion
							+ " (supportable highest protocol version=2)");
		}
	}

	private void parseAndCheck() throws DecodeException
	{
		try
		{
			this.parseFields();
		}
		catch (IndexOutOfBoundsException ex)
		{
			// Reading past the end while parsing is reported as a DecodeException that includes
			// the whole byte array.
			throw new DecodeException(ex.getMessage() + " "
					+ Arrays.toString(this.binMessage));
		}
	}

	protected abstract String encode();

	public String toString()
	{
		return this.encode();
	}
}
