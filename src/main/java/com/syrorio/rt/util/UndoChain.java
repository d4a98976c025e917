package com.syrorio.rt.util;

import java.util.ArrayList;

/**
 * The undo chain of a document: actions done through it can be undone and redone in order.
 * A new action drops the actions undone before it. The owner is told of every change.
 */
public class UndoChain implements AgiUndoChain
{
	private AgiUndoChainOwner m_owner;
	private final ArrayList m_undo = new ArrayList();
	private final ArrayList m_redo = new ArrayList();
	private AgiUndoChainObserver m_observer;

	/** @param owner told when the chain changes; may be null */
	public UndoChain(AgiUndoChainOwner owner)
	{
		m_owner = owner;
	}

	/** Sets the editor whose own undo history is cleared along with this chain. */
	public void setUndoObserver(AgiUndoChainObserver observer)
	{
		m_observer = observer;
	}

	/**
	 * A failed action is recycled and never enters the chain, and the redo list is left as it was.
	 */
	public void doIt(Undoable u) throws AgoException
	{
		try
		{
			u.doIt();
		}
		catch (AgoException e)
		{
			u.recycle();
			throw e;
		}
		// A done action drops everything undone before it. If the last undo entry combines with
		// it, the new action is recycled instead of added.
		recycleAll(m_redo);
		Undoable last = m_undo.isEmpty() ? null : (Undoable)m_undo.get(m_undo.size() - 1);
		if (last != null && last.combine(u))
			u.recycle();
		else
			m_undo.add(u);
		changed();
	}

	public void undo() throws AgoException
	{
		if (m_undo.isEmpty())
			return;
		Undoable u = (Undoable)m_undo.get(m_undo.size() - 1);
		// The action leaves the undo list only after undo() returns, so if it throws the chain is
		// unchanged.
		u.undo();
		m_undo.remove(m_undo.size() - 1);
		m_redo.add(u);
		changed();
	}

	public void redo() throws AgoException
	{
		if (m_redo.isEmpty())
			return;
		Undoable u = (Undoable)m_redo.get(m_redo.size() - 1);
		// Same order as undo: the action moves back to the undo list only when redo() succeeds.
		u.redo();
		m_redo.remove(m_redo.size() - 1);
		m_undo.add(u);
		changed();
	}

	public boolean canUndo()
	{
		return !m_undo.isEmpty();
	}

	public boolean canRedo()
	{
		return !m_redo.isEmpty();
	}

	public void clear()
	{
		// Both lists are emptied and their actions recycled before the observer clears its own
		// history.
		recycleAll(m_undo);
		recycleAll(m_redo);
		if (m_observer != null)
			m_observer.clearUndo();
		changed();
	}

	public void DEBUGDump()
	{
		System.out.println("UndoChain " + this + ": " + m_undo.size() + " to undo, " + m_redo.size() + " to redo");
		for (int i = m_undo.size() - 1; i >= 0; i--)
			System.out.println("  undo " + m_undo.get(i));
		for (int i = m_redo.size() - 1; i >= 0; i--)
			System.out.println("  redo " + m_redo.get(i));
	}

	private static void recycleAll(ArrayList actions)
	{
		for (int i = 0; i < actions.size(); i++)
			((Undoable)actions.get(i)).recycle();
		actions.clear();
	}

	private void changed()
	{
		if (m_owner != null)
			m_owner.updateUndoMenu();
	}
}
