package com.syrorio.rt.util;

/**
 * An editor keeping its own undo history under an undo chain; it is told when the chain is
 * cleared, to clear its own history too.
 */
public interface AgiUndoChainObserver
{
	public void clearUndo();
}
