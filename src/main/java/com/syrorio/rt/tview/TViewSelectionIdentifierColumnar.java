/*
 * Extends a row selection identifier with a bit set of selected cells for columnar views.
 * m_maxcells holds one past the highest cell set since the last reset, and the scans in
 * firstSelectedCell, equals, toString and isCellSelected stop there. merge ORs another
 * identifier's cells into this one. equals holds when the base cursor check passes and every cell
 * of the other identifier is also set here.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;

import java.util.BitSet;

public class TViewSelectionIdentifierColumnar extends TViewSelectionIdentifier
{
	private BitSet               m_bits;
	private int                  m_maxcells;

	public TViewSelectionIdentifierColumnar()
	{
		init();
	}

	public TViewSelectionIdentifierColumnar(DataCursor datacursor)
	{
		super(datacursor);
		init();
	}

	public TViewSelectionIdentifierColumnar(DataCursor datacursor, int cell)
	{
		super(datacursor);
		init();

		selectCell(cell, false);
	}

	private final void init()
	{
		m_bits = new BitSet(32);
	}

	/**
	 * Without keepExisting the selection is reset first, and XOR of the set with itself clears
	 * every bit. A cell of -1 then adds nothing, so selectCell(-1, false) empties the selection,
	 * while selectCell(3, true) adds cell 3 and raises m_maxcells to 4.
	 */
	public void selectCell(int cell, boolean keepExisting)
	{
		if( !keepExisting )
		{
			m_maxcells = 0;
			m_bits.xor(m_bits);
		}

		if( cell != -1 )
		{
			if( cell+1 > m_maxcells )
			{
				m_maxcells = cell+1;
			}

			m_bits.set(cell);
		}
	}

	public int firstSelectedCell()
	{
		int maxcells = m_maxcells;
		for(int i=0; i<maxcells; i++)
		{
			if( m_bits.get(i) )
			{
				return i;
			}
		}

		return -1;
	}

	public void merge(TViewSelectionIdentifier identifier)
	{
		Assert.isTrue(identifier instanceof TViewSelectionIdentifierColumnar, "Unable to merge");

		if( !(identifier instanceof TViewSelectionIdentifierColumnar) )
		{
			return;
		}

		TViewSelectionIdentifierColumnar cil = (TViewSelectionIdentifierColumnar)identifier;

		m_bits.or(cil.m_bits);
		if( cil.m_maxcells > m_maxcells )
		{
			m_maxcells = cil.m_maxcells;
		}
	}

	public boolean equals(Object obj)
	{
		if( !super.equals(obj) )
		{
			return false;
		}
		else
		{
			if( !(obj instanceof TViewSelectionIdentifierColumnar) )
			{
				return false;
			}
			else
			{
				TViewSelectionIdentifierColumnar that = (TViewSelectionIdentifierColumnar)obj;

				// Only the argument's cells are checked, so a.equals(b) can hold while b.equals(a)
				// does not; for example, a with cells {1,2} equals b with {1}, but not the
				// reverse.
				int maxcells = that.m_maxcells;
				for(int i=0; i<maxcells; i++)
				{
					if( that.m_bits.get(i) )
					{
						if( !m_bits.get(i) )
						{
							return false;
						}
					}
				}
			}
		}

		return true;
	}

	public String toString()
	{
		boolean hasselected = false;
		StringBuffer sb = new StringBuffer("Columnar");
		int maxcells = m_maxcells;
		for(int i=0; i<maxcells; i++)
		{
			if( m_bits.get(i) )
			{
				if( !hasselected )
				{
					hasselected = true;
					sb.append(": selected ");
				}

				sb.append(i+", ");
			}
		}

		return sb.toString();
	}

	public boolean isCellSelected(int cell)
	{
		if (cell >= m_maxcells)
			return false;
		return m_bits.get(cell);
	}
}
