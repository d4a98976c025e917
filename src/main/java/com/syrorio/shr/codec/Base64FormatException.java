package com.syrorio.shr.codec;

/**
 * Thrown by Base64Decoder when its input is not valid Base64.
 */
public class Base64FormatException extends Exception
{
	/**
	 * Checked, so callers must handle bad input; the message is the JDK decoder's.
	 */
	public Base64FormatException(String msg)
	{
		super(msg);
	}
}
