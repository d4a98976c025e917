package com.syrorio.rt.atlas;

import com.syrorio.rt.util.AGC;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//
//Provides wait cursor functionality for dependent windows.
//
class WaitHelper extends WindowAdapter
{
    private static boolean debug = false;

    /**
     * Parallel to m_cursors: index i holds a component and the cursor to restore on it.
     */
    private Vector m_components = new Vector();
    private Vector m_cursors    = new Vector();
    /**
     * Count of nested begin calls still unmatched; the saved cursors are restored only when it
     * returns to zero.
     */
    private int m_waitlevel;

    private static final Cursor WAIT_CURSOR =
        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);


    // These collectively allow us to associate helper objects with windows.
    // Orphans are listed until a helper for their window is created.
    //
    private static Hashtable m_hash = new Hashtable();
    /**
     * Components whose begin came before they were in a Window; end removes them again without
     * touching any cursor.
     */
    private static Vector m_orphans = new Vector();


    static final void setCursor(Component c, Cursor cursor)
    {
        WaitHelper wh = getHelper(c);

        // While a wait is in progress the requested cursor is stored for later restoring instead
        // of being applied over the wait cursor.
        if (wh != null && wh.m_waitlevel > 0)
        {
			if (debug)
            	dp("setCursor calling assert", c, cursor);
        
			wh.agAssert(c, cursor);
        }
        else
		{
			if (debug)
            	dp("  * setCursor calling setTree", c, cursor);

            setTree(c, cursor);
		}
    }

    // Begins depiction of wait cursor (possibly nested)
    // for a given window or a descendent of a window.
    //
    static final void begin(Component c)
    {
        Component x = getMaster(c);

        if (x == null)
            m_orphans.addElement(c);
        else
        {
            WaitHelper wh = (WaitHelper) m_hash.get(x);

            // The constructor registers itself in m_hash and may begin adopted orphans, which
            // raises the level before this increment.
            if (wh == null)
                wh = new WaitHelper((Window) x);

            wh.m_waitlevel += 1;

			if (debug)
            	dp("begin calling assert", c, null);

            wh.agAssert(c, null);
        }
    }

    // This method reverses that of begin.
    //
    static final void end(Component c)
    {
        // lastIndexOf pairs an end with the most recent matching begin when the same component was
        // begun more than once.
        int orphan_idx = m_orphans.lastIndexOf(c);

        if (orphan_idx != -1)
            m_orphans.removeElementAt(orphan_idx);
        else
        {
            WaitHelper wh = getHelper(c);

            // The component may no longer be under its window, so every helper's recorded
            // components are searched instead.
            if (wh == null)
                endOrphan(c);

            else if (wh != null  &&  wh.m_waitlevel > 0)
            {
				if (debug)
                	dp("end calling reset", c, null);
            
				wh.reset();
            }
			else
			{
				if (debug)
                	dp("end NOT calling reset", c, null);
			}
        }
    }

    // Private methods
    // ---------------

    private WaitHelper(Window aw)
    {
        aw.addWindowListener(this);
        m_hash.put((Object) aw, (Object) this);
        adoptOrphans(aw);
    }

    // Begins the wait cursor for any orphaned components that are
    // descendents of a given window.
    //
    private void adoptOrphans(Window aw)
    {
        Component c;

        // Runs backwards so that removing entries does not shift the ones still to be visited.
        for (int i = m_orphans.size();  i > 0;   )
        {
            c = (Component) m_orphans.elementAt(--i);

            if (aw.isAncestorOf(c))
            {
                m_orphans.removeElementAt(i);
                begin(c);
            }
        }
    }

    // Find a helper that has information about a given orphan component,
    // and reset the helper.
    //
    private static void endOrphan(Component orphan)
    {
        for (   Enumeration e = m_hash.elements();
                e.hasMoreElements();
            )
        {
            WaitHelper wh = (WaitHelper) e.nextElement();

            if (wh.m_components.contains(orphan))
            {
                if (wh.m_waitlevel > 0)
				{
					if (debug)
                		dp("endOrphan calling reset", orphan, null);

                    wh.reset();
                    return;
				}
				else
				{
					if (debug)
                		dp("endOrphan NOT calling reset", orphan, null);
				}
            }
        }
    }

    // Get the topmost component of a given comp's parentage.
    //
    private static Component getMaster(Component c)
    {
        while (c != null && !(c instanceof Window))
            c = c.getParent();

        return c;
    }

    // Find a helper (if any) that governs use of wait cursors
    // upon a given Component and all its descendents.
    //
    private static WaitHelper getHelper(Component c)
    {
        Component x = getMaster(c);

        return (x == null ?
                    null :
                        (WaitHelper) m_hash.get(x)
               );
    }

    // Reduce level of wait cursor.  Cancel results if all wait "locks"
    // have been removed.
    //
    private void reset()
    {
        --m_waitlevel;

        if (m_waitlevel == 0)
        {
            int n = m_cursors.size();
            Cursor cursor;
            Component c;

            for (int i = 0;  i < n;  i += 1)
            {
                c = (Component) m_components.elementAt(i);
                cursor = (Cursor) m_cursors.elementAt(i);

				if (debug)
                	dp("  * reset calling setTree", c, cursor);

				// While a drag is active the saved cursors are thrown away without being restored.
				if (!AtHelper.isDragOperationActive())
				{
                	setTree(c, cursor);
				}
            }

            m_cursors.setSize(0);
            m_components.setSize(0);
        }
    }

    // Listener method
    // ---------------

    // Called by windowing system when parent window is closed.
    // Cancels-out wait lock, just in case.
    //
    public void windowClosed(WindowEvent e)
    {
        if (m_waitlevel > 0)
        {
            // Forcing the level to 1 makes this single reset restore every saved cursor no matter
            // how deeply waits were nested.
            m_waitlevel = 1;
            reset();
        }

        m_hash.remove(e.getWindow());
    }

    private void agAssert(Component c, Cursor cursor)
    {
        int idx = m_components.indexOf(c);

        if (idx != -1)
        {
			if (debug)
            	dp("  **** assert saving cursor, replacing " 
								+ m_cursors.elementAt(idx), c, WAIT_CURSOR);

            // A null cursor from begin keeps the value already saved; only setCursor overwrites
            // it.
            if (cursor != null)
                m_cursors.setElementAt(cursor, idx);
        }
        else
        {
            // On Java versions older than 1.2.2 the current cursor is saved; on later ones null is
            // saved, and restoring it clears the cursor set on the component.
            if (cursor == null && !AGC.javaVersionIsCompatible(1, 2, 2))
                cursor = c.getCursor();

			if (debug)
            	dp("  **** assert saving cursor ", c, cursor);

            // Both vectors grow together so that their indexes keep matching.
            m_cursors.addElement(cursor);
            m_components.addElement(c);

			if (debug)
            	dp("  * assert calling setTree", c, WAIT_CURSOR);

			if (!AtHelper.isDragOperationActive())
			{
            	setTree(c, WAIT_CURSOR);
			}
        }
    }

    // recursive method that ensures a given component
    // and its entire hierarchy are changed
    //
    private static void setTree(Component component, Cursor cursor)
    {
		// leave cursors alone while a drag operation is active
		//
		if (AtHelper.isDragOperationActive())
		{
			return;
		}

        component.setCursor(cursor);

        if (component instanceof Container)
        {
            Component[] a_comps = ((Container) component).getComponents();

            for ( int i = 0;  i < a_comps.length;  i++ )
            {
                setTree(a_comps[i], cursor);
            }
        }
    }

    private static void dp(String strMsg, Component c, Cursor cursor)
    {
        WaitHelper hw = getHelper(c);

        if (hw != null)
            strMsg += (" waitlevel=" + hw.m_waitlevel);

        if (c != null)
            strMsg += (" c=" + c.getClass().getName());

        if (cursor != null)
            strMsg += (" cursor=" + cursor);

        System.out.println("  " + strMsg);
    }

}
