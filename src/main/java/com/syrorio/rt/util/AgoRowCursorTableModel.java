package com.syrorio.rt.util;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A table model over the rows of a row cursor, read when it is made. Column c shows property
 * displaycols[c] (property c when displaycols is null); the columns listed in editablecols can be
 * edited, which sets the row's property.
 */
public class AgoRowCursorTableModel extends AbstractTableModel
{
	private Vector m_rows = new Vector();
	private int[] m_displaycols;
	private int[] m_editablecols;
	private String[] m_columnnames;
	private int m_columnCount;
	private AgiRowCursor m_rc;

	/**
	 * @param columnnames the column titles, or null for the property names
	 */
	public AgoRowCursorTableModel(AgiRowCursor rc, int[] displaycols, int[] editablecols, String[] columnnames)
		throws AgoException
	{
		m_displaycols = displaycols;
		m_editablecols = editablecols;
		m_columnnames = columnnames;
		m_columnCount = displaycols != null ? displaycols.length : rc.getPropertyCount();
		// Works on a copy, so the caller's cursor stays where it is. Rows are copies taken now, so
		// rows added or removed later are not shown.
		rc = m_rc = rc.copy();
		if (rc.gotoFirst())
			do
				m_rows.addElement(rc.copy());
			while (rc.gotoNext());
	}

	private int property(int column)
	{
		return m_displaycols != null ? m_displaycols[column] : column;
	}

	public int getRowCount()
	{
		return m_rows.size();
	}

	public int getColumnCount()
	{
		return m_columnCount;
	}

	public String getColumnName(int column)
	{
		// Fewer titles than columns: the rest fall back to the property name, then to Swing's
		// default column name.
		if (m_columnnames != null && column < m_columnnames.length)
			return m_columnnames[column];
		String name = m_rc.getPropertyName(property(column));
		return name != null ? name : super.getColumnName(column);
	}

	public Object getValueAt(int row, int column)
	{
		return ((AgiRowCursor) m_rows.elementAt(row)).getProperty(property(column));
	}

	public boolean isCellEditable(int row, int column)
	{
		// editablecols holds view column numbers, not property indexes.
		for (int i = 0; m_editablecols != null && i < m_editablecols.length; i++)
			if (m_editablecols[i] == column)
				return true;
		return false;
	}

	public void setValueAt(Object value, int row, int column)
	{
		// Only a value the row took is reported to the table.
		if (((AgiRowCursor) m_rows.elementAt(row)).setProperty(property(column), value))
			fireTableCellUpdated(row, column);
	}
}
