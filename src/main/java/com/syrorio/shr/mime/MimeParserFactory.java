package com.syrorio.shr.mime;

/**
 * Makes the object that receives each header block a MimeParser reads.
 */
public interface MimeParserFactory
{
	/**
	 * Called once per parse(), before any line is read.
	 */
	MimeHeaderHolder createHeaderHolder(MimeParser parser);
}
