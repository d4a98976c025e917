package com.syrorio.rt.util;

/**
 * Thrown when metadata text is not in the format MetaDataParser reads; the message tells the
 * line and what was wrong.
 */
public class MalformedMetaDataException extends Exception
{
	public MalformedMetaDataException(String msg)
	{
		super(msg);
	}
}
