/*
 * Handles an AgiHTMLCommand and returns a boolean result to the caller.
 */
package com.syrorio.rt.rteditor;

public interface AgiHTMLUnitCommandListener {
	public boolean doCommand(AgiHTMLCommand command);
}
