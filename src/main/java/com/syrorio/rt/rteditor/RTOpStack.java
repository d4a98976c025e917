/*
 * Undo and redo history for one RTPage, kept as two RTList stacks of RTOp records plus a static
 * recycle pool shared by every instance. newOp drops the redo history into the pool, reuses a
 * pooled op or makes a new one, and pushes it on the undo stack. undo and redo move ops from one
 * stack to the other until a group closes.
 */
package com.syrorio.rt.rteditor;

class RTOpStack
{
	public RTPage m_Page = null;
	public RTList m_UndoStack = new RTList();
	public RTList m_RedoStack = new RTList();

	public static RTList m_RecycleStack = new RTList();

	public RTOpStack( RTPage page )
	{
		m_Page = page;
	}

	public RTOp newOp()
	{
		RTOp op;

		m_RecycleStack.transferAllElementsFrom( m_RedoStack );

		if ( m_RecycleStack.isEmpty() )
		{
			op = new RTOp();
		}
		else
		{
			op = (RTOp)m_RecycleStack.removeFirstElement();
			op.reuse();
		}
		m_UndoStack.addElement( op );

		return op;
	}

	public int getUndoStackSize()
	{
		return m_UndoStack.count;
	}

	public int getRedoStackSize()
	{
		return m_RedoStack.count;
	}

	public int getLastUndoCommandType()
	{
		int level = 0;

		for ( RTOp op = (RTOp)m_UndoStack.last; op != null; op = (RTOp)op.prev )
		{
			if ( op.m_OpType == 999 )
			{
				level++;
			}
			if ( op.m_OpType == 0 )
			{
				level--;
			}
			if ( level == 0 )
			{
				return op.m_CommandType;
			}
		}
		return 0;
	}

	public int undo( RTCursor cursor, RTCursor selectto )
	{
		int level = 0;
		int selecting = 0;

		// Ops typed 999 and 0 bracket a group: walking back, 999 opens a level and 0 closes it, so
		// an op outside any bracket returns after one step. The result is the m_Selecting of the
		// last op moved.
		for ( RTOp op = (RTOp)m_UndoStack.removeLastElement(); op != null; op = (RTOp)m_UndoStack.removeLastElement() )
		{
			selecting = op.m_Selecting;
			op.undo( cursor, selectto );
			m_RedoStack.addElement( op );

			if ( op.m_OpType == 999 )
			{
				level++;
			}
			if ( op.m_OpType == 0 )
			{
				level--;
			}
			if ( level == 0 )
			{
				return selecting;
			}
		}
		return 0;
	}

	public int getLastRedoCommandType()
	{
		int level = 0;

		RTOp op = (RTOp)m_RedoStack.last;

		if ( op == null )
			return 0;
		else
			return op.m_CommandType;
	}

	public int redo( RTCursor cursor, RTCursor selectto )
	{
		int level = 0;
		int selecting = 0;

		for ( RTOp op = (RTOp)m_RedoStack.removeLastElement(); op != null; op = (RTOp)m_RedoStack.removeLastElement() )
		{
			selecting = op.m_Selecting;
			op.redo( cursor, selectto );
			m_UndoStack.addElement( op );

			if ( op.m_OpType == 0 )
			{
				level++;
			}
			if ( op.m_OpType == 999 )
			{
				level--;
			}
			if ( level == 0 )
			{
				return selecting;
			}
		}
		return 0;
	}

	public void clear()
	{
		m_RecycleStack.transferAllElementsFrom( m_UndoStack );
		m_RecycleStack.transferAllElementsFrom( m_RedoStack );
		releaseGarbage();
	}

	/**
	 * Releases the objects held by every pooled op, whichever instance put it there; the ops
	 * themselves stay pooled for reuse.
	 */
	public void releaseGarbage()
	{
		for ( RTOp op = (RTOp)m_RecycleStack.first; op != null; op = (RTOp)op.next )
			op.m_Objects.releaseAllElements();
	}

}
