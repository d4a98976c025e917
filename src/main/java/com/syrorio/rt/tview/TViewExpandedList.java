/*
 * Tracks which nodes of a DataCursor tree are expanded in a view display, assigns display entry
 * numbers to the visible nodes and counts the visible entries. A Hashtable normally lists the
 * expanded nodes; in inverted mode it lists the collapsed ones, so any node not listed counts as
 * expanded. getNextDataCursor is the visible-order walk shared by the loading, renumbering and
 * counting code, and it descends only into expanded nodes. Expansion can be saved as a Boolean
 * property named by the view format, which setRootDataCursor reads back. The total count is
 * cached, with -1 meaning stale.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.util.DataCursor;

import java.util.Enumeration;
import java.util.Hashtable;

public final class TViewExpandedList {
    public TViewExpandedList(TViewDisplay viewdisplay, DataCursor dc) {
        this(viewdisplay, dc, false);
    }
    public TViewExpandedList(TViewDisplay viewdisplay, DataCursor dc, boolean inverted) {
        m_viewdisplay = viewdisplay;
        m_inverted = inverted;
        setRootDataCursor(dc);
    }

    // sets the root cursor and iterates through all nodes, adding expanded ones
    public void setRootDataCursor(DataCursor dc) {
        m_rootdatacursor = dc;
        m_datacursorlist = new Hashtable();
        m_totalexpandedentrycount = -1;
        if (m_rootdatacursor == null)
            return;

        boolean treechanged = false;

        // is this view intended to display a saved expanded list?
        String expandedpropertyname = m_viewdisplay.viewFormat().getExpandedPropertyName();
        if (expandedpropertyname != null) {
            DataCursor dcwalker = m_rootdatacursor;
            while ((dcwalker = getNextDataCursor(dcwalker)) != null) {
                Object objVal = dcwalker.getProperty(expandedpropertyname);
                if ((objVal != null) && (objVal instanceof Boolean)) {
                    boolean bVal = ((Boolean)objVal).booleanValue();
                    if (bVal) {
                        // The node is added before the walk advances, so its children become part
                        // of the same walk. In inverted mode add removes the node from the
                        // collapsed list instead.
                        add(dcwalker);
                        treechanged = true;
                    }
                }
            }
        }

        // if I am the view that was saved, or if I am using inverted expanded collapse, do renumber
        if (treechanged || m_inverted) {
            if (expandedpropertyname == null && m_inverted == false)
                return;
            // renumber the display entry numbers
            renumber(m_rootdatacursor);
        }
    }

    /**
     * The saved property is marked TRUE, a copy of the cursor is stored, the count is invalidated,
     * and renumbering starts at this node because its children now follow it.
     */
    public void expand(DataCursor dc) {
        String expandedpropertyname;

        // if store is there, mark this node
        if ((expandedpropertyname = m_viewdisplay.viewFormat().getExpandedPropertyName()) != null)
            dc.setProperty(expandedpropertyname, Boolean.TRUE);

        DataCursor node = dc.copyCursor();

        // add this entry
        add(node);

        m_totalexpandedentrycount = -1; // needed before renum
        renumber(node); // this changes the displayentrynumber
    }

    /**
     * Inverted mode stores collapsed nodes, so expanding a node removes it from the table.
     */
    private final void add(DataCursor dc) {
        if (! m_inverted)
            m_datacursorlist.put(dc, dc);
        else
            m_datacursorlist.remove(dc);
    }

    /**
     * Renumbering from the node skips its now hidden children, so later nodes move up in the
     * numbering.
     */
    public void collapse(DataCursor dc) {
        String expandedpropertyname;

        // if store is there, setPropertyIf false
        if ((expandedpropertyname = m_viewdisplay.viewFormat().getExpandedPropertyName()) != null)
            dc.setProperty(expandedpropertyname, Boolean.FALSE);

        remove(dc);
        m_totalexpandedentrycount = -1; // needed before renum
        renumber(dc); // this changes the displayentrynumber
    }

    /**
     * This mirrors add: inverted mode records collapsed nodes, so collapsing a node puts it into
     * the table.
     */
    private final void remove(DataCursor dc) {
        if (! m_inverted)
            m_datacursorlist.remove(dc);
        else
            m_datacursorlist.put(dc, dc);
    }

		/**
		 * Starting from the start node's own number, each later visible node gets the next number;
		 * if the start is 4, the following nodes get 5, 6, 7. The finally block ends the wait
		 * cursor even when it returns early on a null start.
		 */
		private final void renumber(DataCursor startnode) {
        AtHelper.beginWaitCursor(m_viewdisplay);
					
        try {
			if (startnode == null) {
				return;
			}
                   
           int i = startnode.getDisplayEntryNumber();
					
           DataCursor current = startnode;
           while ((current = getNextDataCursor(current)) != null) {
              ++i;
              current.setDisplayEntryNumber(i);
			}
        }
			finally {
				AtHelper.endWaitCursor(m_viewdisplay);
			}
	}
	//end renumber

    private DataCursor getNextDataCursor(DataCursor startnode) {
        DataCursor current = startnode.copyCursor();
        if (current.equals(m_rootdatacursor)) {
            if (current.gotoChildNT())
                return current;
            else
                return null;
        }
        else {
            // did it have a child?
            if (isExpanded(current) && current.gotoChildNT())
                return current;

            // then try a peer
            if (current.gotoNextNT())
                return current;

            // up we go
            while (current.gotoParent()) {
                if (current.equals(m_rootdatacursor))
                    break;

                // yes to peer?
                if (current.gotoNextNT())
                    return current;
            }
        }
        return null;
    }
	//end getNextDataCursor

    public boolean isExpanded(DataCursor dc) {
        // Membership is read the other way round in inverted mode.
        if (! m_inverted)
            return m_datacursorlist.containsKey(dc);
        else
            return !m_datacursorlist.containsKey(dc);
    }

    /**
     * Resets to non-inverted mode with nothing expanded.
     */
    public void clear() {
        m_inverted = false;
        m_datacursorlist.clear();
        m_totalexpandedentrycount = -1;
    }

    /**
     * The count starts from the root's child count and adds the child counts of expanded nodes; a
     * root with 3 children, one expanded with 2 children, gives 5. A negative count is added by
     * its absolute value and keeps the total out of the cache, so it is recomputed next time.
     */
    public int totalExpandedEntryCount() {
		
        if (m_rootdatacursor == null) {
            return 0;
        }
 
        if( m_totalexpandedentrycount != -1 ) {
            return m_totalexpandedentrycount;
        }
		
        boolean reachedlistsize = false;
        int i = m_rootdatacursor.getChildEntryCount();
        if( i < 0 ) {
            reachedlistsize = true;
            i = Math.abs( i );
        }
		
        if (! m_inverted) {
            Enumeration enumeration = m_datacursorlist.elements();
            while (enumeration.hasMoreElements()) {
            
                DataCursor dc = (DataCursor)enumeration.nextElement();

                // is dc still expanded at all levels? only if all parent nodes are too..
                boolean isexpanded = true;
                // A listed node counts only if every ancestor other than the root is also
                // expanded.
                DataCursor cursor_up_the_tree = dc.copyCursor();
                while (isexpanded && cursor_up_the_tree.gotoParent()) {
                    if (! cursor_up_the_tree.equals(m_rootdatacursor))
                        isexpanded = isExpanded(cursor_up_the_tree);
                }
                if (isexpanded) {
                    // dc might have children that are expanded
                    dc.copyCursor().gotoChildNT();
                    int entrycount = dc.getChildEntryCount();
                    if( entrycount < 0 ) {
                        reachedlistsize = true;
                        i += Math.abs( entrycount );
                    }
                    else {
                        i += entrycount;
                    }
                }
            }
        }
        else  {
            // In inverted mode the visible nodes are walked directly, and each expanded one adds
            // its child count.
            DataCursor dc = m_rootdatacursor;
            // go through ALL Display Nodes
            while ((dc = getNextDataCursor(dc)) != null) {
                if (isExpanded(dc)) {
                    int entrycount = dc.getChildEntryCount();
                    if( entrycount < 0 ) {
                        reachedlistsize = true;
                        i += Math.abs( entrycount );
                    }
                    else {
                        i += entrycount;
                    }
                }
            }
        }

        if( reachedlistsize == false ) {
            m_totalexpandedentrycount = i;
        }
	  
        return i;
    }

    // force the TViewExpandedList to get rid of it's cache.
	public void clearCache() {
		m_totalexpandedentrycount = -1;
	}        

    /**
     * Prints each visible node's Name property, display number and object to standard output.
     */
    private final void dumpStore(String s) {
        System.out.println();
        System.out.println(s + "Dumping store:");

        DataCursor dc = m_rootdatacursor.copyCursor();
        Object name;
        while ((dc = getNextDataCursor(dc)) != null) {
            name = dc.getProperty("Name");
            System.out.println(name + " is " + dc.getDisplayEntryNumber() + " for " + dc.getObject().toString());
        }
    }

    private TViewDisplay m_viewdisplay;
    private DataCursor m_rootdatacursor;
    /**
     * Each entry maps a cursor to itself.
     */
    private Hashtable m_datacursorlist;
	
    private boolean m_inverted;
    /**
     * -1 means stale; it is set only when the total saw no negative child count.
     */
    private int m_totalexpandedentrycount;
}
