package com.syrorio.rt.tview;

import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;

/**
  * TViewSelectionIdentifier is the base class for identifying a selected row.
  * As a minimum, each selected row obtains a DataCursor instance to identify
  * the row. Derived classes provide additional data for refining a selection.
  */
public class TViewSelectionIdentifier
{
	private DataCursor m_datacursor;

	public TViewSelectionIdentifier()
	{
		super();

		m_datacursor = null;
	}

	public TViewSelectionIdentifier(DataCursor datacursor)
	{
		super();

		m_datacursor = datacursor;
	}

	public DataCursor getDataCursor()
	{
		return m_datacursor;
	}

	public void setDataCursor(DataCursor datacursor)
	{
		m_datacursor = datacursor;
	}

	/**
	  * Merge the other identifier into this one.
	  */
	public void merge(TViewSelectionIdentifier identifier)
	{
		// Only identifiers for the same row may be merged; the base class has no more data to
		// combine.
		Assert.isTrue(identifier.getDataCursor().equals(getDataCursor()),
					  "Merge error.");
		return;
	}

	public boolean equals(Object obj)
	{
		if( !(obj instanceof TViewSelectionIdentifier) )
		{
			return false;
		}
		else
		{
			TViewSelectionIdentifier that = (TViewSelectionIdentifier)obj;
			if( that == this )
			{
				return true;
			}
			else if( (null == m_datacursor) || (null == that.m_datacursor) )
			{
				return false;
			}
			else
			{
				if(     m_datacursor != null &&
						that.m_datacursor != null &&
						m_datacursor != that.m_datacursor &&
						!(m_datacursor instanceof TViewDataCursorAll) &&
						!(that.m_datacursor instanceof TViewDataCursorAll) &&
						!that.m_datacursor.equals(m_datacursor) )
					return false;
			}
		}

		return true;
	}

	public String toString()
	{
		return "TViewSelID:"+m_datacursor.toString();
	}
}
