package com.syrorio.des.impl.desutil;

/**
 * Holds one public int constant, named like its class, set to zero.
 */
public class TimestampPatterns
{
	public static final int TimestampPatterns = 0;
}
