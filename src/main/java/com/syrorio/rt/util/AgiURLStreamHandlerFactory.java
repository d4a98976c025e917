package com.syrorio.rt.util;

import java.net.URLStreamHandlerFactory;

/**
 * A URL stream handler factory the runtime can install (see AGC.setURLStreamHandlerFactory).
 */
public interface AgiURLStreamHandlerFactory extends URLStreamHandlerFactory
{
}
