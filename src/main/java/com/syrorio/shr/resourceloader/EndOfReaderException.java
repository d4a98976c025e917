/*
 * Package-constructible AgoException subclass whose only constructor passes null to its
 * superclass.
 */
package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.AgoException;

public class EndOfReaderException extends AgoException
{
    EndOfReaderException()
    {
        super(null);
    }
}
