/*
 * Undoable record of a table cell move. For SETBOUNDS_FOR_CELL, undo restores the old left/top on
 * the selected cell's info and redo reapplies the new ones; other m_Type values do nothing.
 */
package com.syrorio.rt.rteditor;

class RTLayoutBlockOp implements AgiHTMLUndoable
{
	public static final int SETBOUNDS_FOR_CELL = 1;

	public int m_Type;

	public int m_OldLeft;

	public int m_OldTop;

	public int m_NewLeft;

	public int m_NewTop;

	/**
	 * Must be set before undo or redo runs for SETBOUNDS_FOR_CELL.
	 */
	public RTTableCellBlock m_SelectedCell = null;

	public void undo()
	{
		switch (m_Type)
		{
		case SETBOUNDS_FOR_CELL:

			m_SelectedCell.m_CellInfo.m_Left = m_OldLeft;
			m_SelectedCell.m_CellInfo.m_Top = m_OldTop;

			break;
		}
	}

	public void redo()
	{
		switch (m_Type)
		{
		case SETBOUNDS_FOR_CELL:

			m_SelectedCell.m_CellInfo.m_Left = m_NewLeft;
			m_SelectedCell.m_CellInfo.m_Top = m_NewTop;

			break;
		}
	}
}
