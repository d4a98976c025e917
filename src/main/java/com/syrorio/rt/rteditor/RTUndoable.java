/*
 * An undo record whose doIt does nothing and whose undo and redo each pass a fixed command code to
 * the page's doCommand, so the page does the real work. Instances are pooled in a shared static
 * stack: newUndoable reuses one when the stack is not empty, and recycle puts one back.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Undoable;

class RTUndoable extends RTElement implements Undoable
{
    public static RTList m_RecycleStack = new RTList(); //of RTUndoable
    public static final int MAX_SIZE = 100;

    private RTPage m_Page;

    // data methods

    public static RTUndoable newUndoable( RTPage page )
    {
        if (m_RecycleStack.isEmpty()) return new RTUndoable( page );

        RTUndoable u = (RTUndoable) m_RecycleStack.removeLastElement();
        u.init( page );
        return u;
    }

    public RTUndoable( RTPage page )
    {
        init( page );
    }

    private void init( RTPage page )
    {
        m_Page = page;
    }

    // methods

    public void doIt() throws AgoException
    {
        // do nothing
    }

    public void undo() throws AgoException
    {
        m_Page.doCommand( 1501, 0, 0, null );
    }

    public void redo() throws AgoException
    {
        m_Page.doCommand( 1502, 0, 0, null );
    }

    public boolean combine( Undoable u )
    {
        return false;
    }

    public void recycle()
    {
        // Checked before the add, so the pool stops growing at MAX_SIZE (100) entries, and any
        // instance past that is simply not kept.
        if (m_RecycleStack.count < MAX_SIZE)
            m_RecycleStack.addElement( this );

        // A pooled instance has no page until init runs again, so calling undo or redo on it
        // before then throws a NullPointerException.
        m_Page = null;
    }
}
