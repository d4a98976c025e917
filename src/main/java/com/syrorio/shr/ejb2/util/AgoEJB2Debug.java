package com.syrorio.shr.ejb2.util;

/**
 * The debug flags of the EJB 2 runtime, a bit set.
 */
public class AgoEJB2Debug {
	private static int g_flags = 0;

	/**
	 * Only adds bits; nothing here clears them. The method is synchronized so concurrent calls
	 * lose no bits.
	 */
	public static synchronized void addToDebug(int flags) {
		g_flags |= flags;
	}
}
