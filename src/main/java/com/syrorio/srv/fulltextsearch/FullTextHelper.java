package com.syrorio.srv.fulltextsearch;

/**
 * The helper process of the text search engine on platforms that need one; without the
 * engine there is no task to run.
 */
public class FullTextHelper {
	/**
	 * There is never a task to perform: this only reports that no engine is installed.
	 */
	public static void performFTTask() {
		System.out.println("full text helper: no text search engine is installed");
	}

	public static void shutdown() {
	}
}
