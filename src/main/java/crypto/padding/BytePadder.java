/*
 * Pads a buffer in place with a 0x80 marker and zeros.
 */
package crypto.padding;

public class BytePadder {

	/**
	 * Needs dataLen < data.length. For length 8 and dataLen 5, byte 5 becomes 0x80, bytes 6 and 7
	 * become zeros, and 3 is returned.
	 */
	public int padWithMarker(byte[] data, int dataLen)
    {
        int padLen = (data.length - dataLen);
        
        data[dataLen] = (byte)0x80;
        for( int i=dataLen+1; i < data.length; i++ )
        {
        	data[i] = 0x00;
        }
		return padLen;
    }
}
