package com.syrorio.shr.mime;

import java.io.IOException;

/**
 * Receives what a MimeParser reads from one header block: its first line (e.g. an HTTP request
 * line), each header, then the end of the block. It is what parse() returns.
 */
public interface MimeHeaderHolder
{
	/**
	 * @param line the first non-empty line, or null at the end of the input
	 */
	void notifyFirstLine(String line) throws MimeParserException, IOException;

	/**
	 * Name and value come trimmed. Continuation lines are joined with one space. Headers arrive in
	 * input order, with each repeated name sent separately.
	 */
	void notifyHeader(String name, String value) throws MimeParserException;

	/**
	 * The header block is complete; the body, if any, follows in parser.getInputStream().
	 */
	void notifyEndParsing(MimeParser parser) throws MimeParserException, IOException;
}
