package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AGC;

/**
 * Locations of server resources, relative to a web base.
 */
public class URLLocs
{
	/** The folder of the served pages, ending in '/' (the ini location Pages). */
	public static final String PAGES_REL_PATH = AGC.getPagesPath();
}
