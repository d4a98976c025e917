/*
 * Enumerates cursors below a root in depth-first pre-order, leaving out the root itself.
 * hasMoreElements computes the next cursor into an on-deck slot, so calling it again does not
 * advance. nextElement promotes that cursor to current and throws NoSuchElementException at the
 * end.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.util.DataCursor;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class TViewDataCursorEnumeration implements Enumeration {
    public TViewDataCursorEnumeration(TViewRowCache rowcache, DataCursor rootdatacursor) {
        m_rowcache = rowcache;
        m_rootdatacursor = rootdatacursor;
    }

    public boolean hasMoreElements() {
        if (m_rootdatacursor == null)
            return false;
        if (m_ondeckdatacursor != null)
    		return true;

        DataCursor dc;
        // On the first call the walk starts at the root's first child, if there is one.
        if (m_datacursor == null) {
            dc = m_rootdatacursor.copyCursor();
            if (! dc.gotoChildNT())
                return false;
            else {
                m_datacursor = dc;
                m_ondeckdatacursor = m_datacursor.copyCursor();
                return true;
            }
        }
           
        // Order of moves: the child first, then the next sibling, then climbing up for the first
        // ancestor that has a next sibling. For a root R with children A (which has child A1) and
        // B, the walk yields A, A1, B and stops when the climb from B reaches R.
        dc = m_datacursor.copyCursor();
        if (dc.gotoChildNT()) {
            m_ondeckdatacursor = dc;
            return true;
        }
        else if (dc.gotoNextNT()) {
            m_ondeckdatacursor = dc;
            return true;
        }
        else  {
            while (dc.gotoParent()) {
                if (dc.equals(m_rootdatacursor)) {
                    return false;
                }
                if (dc.gotoNextNT()) {
                    m_ondeckdatacursor = dc;
                    return true;
                }
            }
        }

        //finished
        m_datacursor = null;
        m_rootdatacursor = null;
        m_ondeckdatacursor = null;
        return false;
    }

    public Object nextElement() {
        if (! hasMoreElements()) {
          throw new NoSuchElementException();
        }
        m_datacursor = m_ondeckdatacursor;
        m_ondeckdatacursor = null;
        return m_datacursor;
    }
       
    private TViewRowCache m_rowcache;
    private DataCursor m_rootdatacursor;
    private DataCursor m_datacursor;
    private DataCursor m_ondeckdatacursor;
}
