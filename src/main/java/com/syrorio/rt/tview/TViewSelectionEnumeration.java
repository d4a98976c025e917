/*
 * Enumerates the cursors behind a selection manager's identifiers and returns a copy of each.
 * hasMoreElements does all the advancing: it pulls the next identifier from the manager's snapshot
 * of its list. When that identifier stands for the whole tree, it switches to a cursor enumeration
 * over the row cache, starting from the root. nextElement calls hasMoreElements first, then takes
 * from whichever source is active.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.util.DataCursor;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
  * TViewSelectionEnumeration is an enumeration of a selection manager. This
  * enumerator will enumerate all non-spanned selections so that the selection
  * is never infinite in length. Objects returned from this enumerator are
  * copies of DataCursor objects.
  */
public class TViewSelectionEnumeration implements Enumeration
{
	private TViewRowCache                m_rowcache;
	private DataCursor                   m_rootcursor;

	private boolean                      m_returnedcaretselection;

	private Enumeration                  m_idenum;
	private Enumeration                  m_datacursorenum;
	private TViewSelectionIdentifier     m_currentidentifier;

	public TViewSelectionEnumeration(TViewRowCache rowcache,
									 DataCursor rootcursor,
									 TViewSelectionManager selectionmgr)
	{
		super();

		m_rowcache = rowcache;
		m_rootcursor = rootcursor;

		m_idenum = selectionmgr.elements();
	}

	/**
	 * A non-null m_currentidentifier with no sub-enumeration means a single cursor is still
	 * pending, so repeated calls do not skip it. An exhausted sub-enumeration clears both fields
	 * so that the next identifier is fetched.
	 */
	public boolean hasMoreElements()
	{
		// return immediately when m_datacursorenum has elements
		if( null != m_datacursorenum )
		{
			if( m_datacursorenum.hasMoreElements() )
			{
				return true;
			}
			else
			{
				m_datacursorenum = null;
				m_currentidentifier = null;
			}
		}
		else if( null != m_currentidentifier )
		{
			return true;
		}

		if( !m_idenum.hasMoreElements() )
		{
			return false;
		}

		m_currentidentifier = (TViewSelectionIdentifier)m_idenum.nextElement();
		if( m_currentidentifier.getDataCursor() instanceof TViewDataCursorAll )
		{
			m_datacursorenum = new TViewDataCursorEnumeration(m_rowcache, m_rootcursor);
			return m_datacursorenum.hasMoreElements();
		}
		else
			return true;
	}

	public Object nextElement()
	{
		if( !hasMoreElements() )
		{
			throw new NoSuchElementException();
		}

		DataCursor datacursor = null;
		if( null != m_datacursorenum )
		{
			datacursor = (DataCursor) m_datacursorenum.nextElement();
		}
		else if( null != m_currentidentifier )
		{
			datacursor = m_currentidentifier.getDataCursor();
			// Clearing the identifier marks its single cursor as consumed, so the next
			// hasMoreElements call fetches a new identifier.
			m_currentidentifier = null;
		}

		if( null == datacursor )
			throw new NoSuchElementException();
		else
			return datacursor.copy();
	}

	public TViewRow row(DataCursor datacursor)
	{
		return m_rowcache.createRow(datacursor);
	}
}
