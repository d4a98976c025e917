package com.syrorio.shr.util;

import java.net.URL;

/**
 * Thrown when a line of a JSD (jar source description) file does not follow its format.
 */
public class MalformedJSDLineException extends Exception
{
    /**
     * @param jsd the description file
     * @param lineNo the line's number, counting from 1
     * @param line the line as read
     */
    public MalformedJSDLineException(URL jsd, int lineNo, String line)
    {
        super(jsd + ", line " + lineNo + ": malformed line \"" + line + "\"");
    }
}
