package com.syrorio.rt.util;

/**
 * An action kept on an undo chain: done once, then undone and redone on request.
 */
public interface Undoable
{
	/** Does the action for the first time. */
	public void doIt() throws AgoException;

	/**
	 * Called on the most recent action; the chain moves it to the redo list only when this returns
	 * normally.
	 */
	public void undo() throws AgoException;

	public void redo() throws AgoException;

	/** Merges the following action u into this one; returns false when they stay separate. */
	public boolean combine(Undoable u);

	/** Called when the chain drops the action for good. */
	public void recycle();
}
