package com.syrorio.rt.util;

/**
 * A chain of undoable actions with undo and redo.
 */
public interface AgiUndoChain
{
	/** Does the action and keeps it for undo; the redo actions are dropped. */
	public void doIt(Undoable u) throws AgoException;

	public void undo() throws AgoException;

	public void redo() throws AgoException;

	public boolean canUndo();

	public boolean canRedo();

	/** Drops every action. */
	public void clear();

	/** Prints the chain to the console. */
	public void DEBUGDump();
}
