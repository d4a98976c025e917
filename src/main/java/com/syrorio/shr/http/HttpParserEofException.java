package com.syrorio.shr.http;

import com.syrorio.shr.mime.MimeParserException;

/**
 * Thrown by the request parser when the stream ends before a request starts, i.e. the peer
 * closed the connection; not an error to report.
 */
public class HttpParserEofException extends MimeParserException
{
    /**
     * As a subclass it passes through the parser's throws clauses. Catch it before
     * MimeParserException to tell a closed connection from bad input.
     */
    public HttpParserEofException(String msg)
    {
        super(msg);
    }
}
