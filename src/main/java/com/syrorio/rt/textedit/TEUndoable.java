package com.syrorio.rt.textedit;

import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoLinkedList;
import com.syrorio.rt.util.ListNode;
import com.syrorio.rt.util.Undoable;

/** 
 * A single undoable/redoable text edit operation that records the
 * selection, caret, insert count and deleted text for later restore.
 * Instances are pooled on a free list.
 */
final class TEUndoable
	extends
		ListNode
	implements
		Undoable
{
	/**
	 * Pool shared by every instance; recycle() appends to it and getUndoable() takes from its
	 * head.
	 */
	private static final AgoLinkedList
					g_freelist	= new AgoLinkedList();
				
	int				m_selstart;
	int				m_selend;
	int				m_caretpos;
	int				m_inscount;
	char			m_delchars[];
	TEUndoable		m_prevaction;
	TextEdit		m_te;
	int				m_command;
	
	public String toString()
	{
		AgoEditBuffer	buf = new AgoEditBuffer();
		
		buf.append("[TEUndoable");
		buf.append(" selection=(");
		buf.append(m_selstart);
		buf.append(" to ");
		buf.append(m_selend);
		buf.append('/');
		buf.append(m_caretpos);
		buf.append(")");
		buf.append(" inscount= ");
		buf.append(m_inscount);
		
		if (m_delchars != null)
		{
			buf.append(", replace='");
			// Inserts the deleted characters at the end of the buffer, assuming index -1 means
			// append.
			buf.munge(-1, 0, m_delchars, 0, m_delchars.length);
			buf.append("'");
		}
		buf.append(']');
		return buf.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.syrorio.rt.util.Undoable#doIt()
	 */
	public void doIt()
	{
	}

	/* (non-Javadoc)
	 * @see com.syrorio.rt.util.Undoable#undo()
	 */
	public void undo()
	{
		// Undo runs this action first and its chained previous action second, the reverse of redo.
		m_te.internalUndo(this);
		if (m_prevaction != null)
		{
			m_te.internalUndo(m_prevaction);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.syrorio.rt.util.Undoable#redo()
	 */
	public void redo()
	{
		// Redo replays the previous action before this one so the pair reapplies in original
		// order.
		if (m_prevaction != null)
		{
			m_te.internalRedo(m_prevaction);
		}
		m_te.internalRedo(this);
	}
	
	/* (non-Javadoc)
	 * @see com.syrorio.rt.util.Undoable#combine(com.syrorio.rt.util.Undoable)
	 */
	public boolean combine(Undoable u)
	{
		// Never merges with another undoable, so each edit stays a separate undo step.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.syrorio.rt.util.Undoable#recycle()
	 */
	public void recycle()
	{
		// Recycling releases the whole chain, so a chained action must not stay in use elsewhere.
		if (m_prevaction != null)
		{
			m_prevaction.recycle();
			m_prevaction = null;
		}
		m_delchars = null;
		m_te = null;
		// Fields other than the chain, deleted text and editor keep old values; callers must reset
		// them after getUndoable().
		g_freelist.appendTail(this);
	}
	
	/**
	 * Returns a recycled TEUndoable, or a new one if none is free.
	 */
	static TEUndoable getUndoable()
	{
		TEUndoable	u= (TEUndoable) g_freelist.removeHead();
		
		if (u == null)
		{
			u = new TEUndoable();
		}
		return u;
	}
}
