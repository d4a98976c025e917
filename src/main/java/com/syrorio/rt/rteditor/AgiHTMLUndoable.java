/*
 * A reversible change; undo reverts it and redo reapplies it.
 */
package com.syrorio.rt.rteditor;

public interface AgiHTMLUndoable {
	void undo();
	void redo();
}
