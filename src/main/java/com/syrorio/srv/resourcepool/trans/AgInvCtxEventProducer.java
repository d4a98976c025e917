package com.syrorio.srv.resourcepool.trans;

/**
 * Tells the pooled resources of the ends of component invocations; with release set, a
 * resource a component still holds is given back to its pool when the invocation ends.
 */
public class AgInvCtxEventProducer {
	private static boolean g_release = false;

	/**
	 * This sets one flag for the whole process. It is false until this is called.
	 */
	public static void initialize(boolean releaseResources) {
		g_release = releaseResources;
	}
}
