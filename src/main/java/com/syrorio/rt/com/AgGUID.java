/*
 * Packs the eleven integer parts of a GUID into 16 bytes, which native calls receive through
 * refByteArray; equals compares those bytes.
 */
package com.syrorio.rt.com;

/**
 * A helper class for creating 128-bit GUID values.
 *
 */
public class AgGUID
{
	/*
	 * The underlying data model for an AgGUID is a byte array.
	 */
	private byte[] bytes;

	public AgGUID(int data1, int data2, int data3, int data4_1, int data4_2, int data4_3, int data4_4, int data4_5, int data4_6, int data4_7, int data4_8)
	{
		bytes = new byte[16];

		// data1 is stored low byte first, so 0x20404 gives the bytes 0x04, 0x04, 0x02, 0x00.
		this.bytes[ 0] = (byte)((data1 >> 0 ) & 0xFF);
		this.bytes[ 1] = (byte)((data1 >> 8 ) & 0xFF);
		this.bytes[ 2] = (byte)((data1 >> 16) & 0xFF);
		this.bytes[ 3] = (byte)((data1 >> 24) & 0xFF);
		this.bytes[ 4] = (byte)((data2 >> 0 ) & 0xFF);
		this.bytes[ 5] = (byte)((data2 >> 8 ) & 0xFF);
		this.bytes[ 6] = (byte)((data3 >> 0 ) & 0xFF);
		this.bytes[ 7] = (byte)((data3 >> 8 ) & 0xFF);
		// Each of the eight trailing parts keeps only its low byte, in argument order.
		this.bytes[ 8] = (byte)data4_1;
		this.bytes[ 9] = (byte)data4_2;
		this.bytes[10] = (byte)data4_3;
		this.bytes[11] = (byte)data4_4;
		this.bytes[12] = (byte)data4_5;
		this.bytes[13] = (byte)data4_6;
		this.bytes[14] = (byte)data4_7;
		this.bytes[15] = (byte)data4_8;
	}

	/**
	 * Returns the array itself, not a copy, so callers must not change it.
	 */
	byte[] refByteArray()
	{
		return bytes;
	}

	public boolean equals(Object obj)
	{
		if ( obj instanceof AgGUID == false )
			return false;

		byte[] objbytes = ((AgGUID)obj).bytes;
		// Both arrays are always 16 long, because only the constructor sets them.
		int cnt = this.bytes.length;
		for ( int i=0; i<cnt; i++ )
		{
			if ( this.bytes[i] != objbytes[i] )
				return false;
		}
		return true;
	}
}
