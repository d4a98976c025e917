package com.syrorio.des.impl.desutil;

/**
 * Holds one public int constant, named like its class, set to zero.
 */
public class TimePatterns
{
	public static final int TimePatterns = 0;
}
