package com.syrorio.shr.mime;

/**
 * A malformed MIME header block (or, in subclasses, the end of the input before one).
 */
public class MimeParserException extends Exception
{
	/**
	 * Checked. It is also the parent of HttpParserEofException, so a catch of this type catches
	 * end of input too.
	 */
	public MimeParserException(String msg)
	{
		super(msg);
	}
}
