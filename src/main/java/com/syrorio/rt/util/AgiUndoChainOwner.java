package com.syrorio.rt.util;

/**
 * The owner of an undo chain, told each time the chain changes so it can update its undo
 * and redo commands.
 */
public interface AgiUndoChainOwner
{
	public void updateUndoMenu();
}
