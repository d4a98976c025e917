package com.syrorio.des.impl.build;

/**
 * Receives the progress of a build: status messages while it runs, and its end.
 */
public interface BuilderListener
{
	void displayBuildStatus(String message);

	/**
	 * Marks the build's end; no outcome is passed.
	 */
	void buildDone();
}
