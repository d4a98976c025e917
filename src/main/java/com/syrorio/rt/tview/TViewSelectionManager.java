package com.syrorio.rt.tview;

import com.syrorio.rt.util.Assert;

import java.util.Enumeration;
import java.util.Vector;

/**
  * TViewSelectionManager manages a selection in a nonspanned tree view. This
  * implementation uses a collection of selectable objects as the storage
  * mechanism for the selection. Each object can represent a selected row
  * or a subtree (spanned selection). All selectable objects are subclasses
  * of the TViewSelectionIdentifier.
  */
public final class TViewSelectionManager
{
	private boolean                      m_inShiftState;
	private boolean                      m_all;
	private Vector                       m_selectionidlist;
	private TViewSelectionIdentifier     m_caretselectionid;
	private TViewSelectionIdentifier     m_shiftselectionid;

	public TViewSelectionManager()
	{
		super();

		m_all = false;
		m_inShiftState = false;
		m_selectionidlist = new Vector();
	}

	public void setCaret(TViewSelectionIdentifier selectionid)
	{
		m_caretselectionid = selectionid;
	}

	public TViewSelectionIdentifier getCaret()
	{
		return m_caretselectionid;
	}

	/**
	  * Add a selection identifier foro the tree view. This selection identifier may
	  * represent a single row or a subtree.
	  *
	  * @param selectionid The selection identifier to add.
	  */
	public void add(TViewSelectionIdentifier selectionid)
	{
		add(selectionid, m_selectionidlist);
	}

	private final void add(TViewSelectionIdentifier selectionid, Vector selectionidlist)
	{
		// Once everything is selected, additions are ignored. Null ids are ignored as well.
		if( m_all || selectionid == null )
		{
			return;
		}

		TViewSelectionIdentifier found_selectionid;

		if(     (found_selectionid = find(selectionid, selectionidlist)) != null &&
				!(found_selectionid.getDataCursor() instanceof TViewDataCursorAll) )
		{
			// attempt to aggregate multiple columnar selectionids
			if( selectionid instanceof TViewSelectionIdentifierColumnar )
			{
				found_selectionid.merge(selectionid);
			}
		}
		else
		{
			selectionidlist.addElement(selectionid);
		}

		return;
	}

	/**
	  * Remove a selection identifier to the tree view.
	  * @param selectionid The selection identifier to remove.
	  */
	public void remove(TViewSelectionIdentifier selectionid)
	{
		Assert.isTrue(!m_all, "Can't remove one row when m_all is set true");

		if( m_all )
		{
			return;
		}

		Vector selectionidlist = m_selectionidlist;

		TViewSelectionIdentifier found_selectionid;

		if(     (found_selectionid = find(selectionid, selectionidlist)) != null &&
				!(found_selectionid.getDataCursor() instanceof TViewDataCursorAll) )
		{
			selectionidlist.removeElement(found_selectionid);
		}

		return;
	}

	/**
	  * Determine if a guest selection identifier is selected.
	  * @param selectionid A guest selection identifier.
	  */
	public boolean isSelected(TViewSelectionIdentifier selectionid)
	{
		if( m_all )
		{
			return true;
		}

		Vector selectionidlist = m_selectionidlist;

		TViewSelectionIdentifier found_selectionid;

		if( (found_selectionid = find(selectionid, selectionidlist)) == null )
		{
			return false;
		}
		else
		{
			return found_selectionid.equals(selectionid);
		}
	}

	/**
	  * Determine if a guest selection identifier is the caret.
	  * @param selectionid A guest selection identifier.
	  */
	public boolean isCaret(TViewSelectionIdentifier selectionid)
	{
		if( m_caretselectionid == null )
		{
			return false;
		}
		else
		{
			return m_caretselectionid.equals(selectionid);
		}
	}

	private TViewSelectionIdentifier find(
			TViewSelectionIdentifier selectionid, Vector selectionidlist)
	{
		if( selectionid == null || selectionid.getDataCursor() == null)
		{
			return null;
		}
		else
		{
			Enumeration e = selectionidlist.elements();

			while( e.hasMoreElements() )
			{
				TViewSelectionIdentifier ancestor_selectionid =
						(TViewSelectionIdentifier)e.nextElement();

				// A null entry or null cursor ends the search with no match, even if later entries
				// would match.
				if( ancestor_selectionid == null || ancestor_selectionid.getDataCursor() == null )
				{
					return null;
				}
				else
				{
					// Equality is checked both ways because cursor equals may not be symmetric.
					if( ancestor_selectionid.getDataCursor().equals(selectionid.getDataCursor()) )
					{
						return ancestor_selectionid;
					}
					else if( selectionid.getDataCursor().equals(ancestor_selectionid.getDataCursor()) )
					{
						return ancestor_selectionid;
					}
				}
			}
		}

		return null;
	}

	public int count()
	{
		// Everything selected is reported as Integer.MAX_VALUE rather than a real row count.
		return (m_all) ? Integer.MAX_VALUE : m_selectionidlist.size();
	}

	public void clear()
	{
		m_all = false;

		m_selectionidlist.removeAllElements();
		m_caretselectionid = null;
		m_shiftselectionid = null;
	}

	public void selectAll()
	{
		clear();

		// The select-all marker is stored as an ordinary identifier. m_all is left false, so count
		// and add keep their normal behavior.
		add(new TViewSelectionIdentifier(new TViewDataCursorAll()));
		return;
	}

	public boolean allSelected()
	{
		return m_all;
	}

	public Enumeration elements()
	{
		// Returns a snapshot, so later changes to the selection don't disturb an active
		// enumeration.
		return ((Vector)m_selectionidlist.clone()).elements();
	}

	public boolean getShiftState()
	{
		return m_inShiftState;
	}

	public void setShiftState(boolean shiftState)
	{
		m_inShiftState = shiftState;
	}

	public void setShiftBase(TViewSelectionIdentifier selectionid)
	{
		m_shiftselectionid = selectionid;
	}

	public TViewSelectionIdentifier getShiftBase()
	{
		return m_shiftselectionid;
	}
}
