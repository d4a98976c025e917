package com.syrorio.rt.rteditor;

import java.util.Hashtable;
import java.util.Vector;

public class RTCommandHandler   {

	public RTPage m_Page = null;

	public RTCursor m_Cursor = null;
	public RTCursor m_SelectTo = null;
	public RTCursor m_TempCursor = null;
	public RTFontStyleInfo m_CurrentFontStyleInfo = null;
	public int m_DetectedType = 0;
	public int m_SelectingFrom = 1;

	public RTBlock m_DetectedBlock = null;
	public RTUnit m_DetectedUnit = null;
	public int m_DetectedWordPos = 0;
	public int m_Selecting = 0;

	public RTUnit m_ActivatedUnit = null;

	public int m_CursorX = 0;
	public int m_CursorY = 0;
	public int m_CursorWidth = 0;
	public int m_CursorHeight = 0;

	public int m_LastCommand = 0;
	public int m_LastX = 0;

	public int m_RelayoutScope = 0;

	public Vector m_CustomLines = new Vector<>();
	public Hashtable m_CustomDrawnLines = new Hashtable<>();


	/**
	 * Recomputes the string and comment bits for every unit in the cursor's block, scanning from
	 * its first unit so that state carries across lines.
	 */
	private void computeLexicalContext()
	{
		final int IN_STRING =	2;
		final int IN_COMMENT =	4;

		int mode = 0;
		boolean bs = false;
		boolean line_comment = false;
	
		// lexical context is only tracked in source mode
		if (m_Page.m_Mode != 3)
			return;

		for (RTUnit unit = (RTUnit)(m_Cursor.m_Block.m_Units.first); unit != null; unit = (RTUnit)(unit.next))
		{
			// Keeps only bit 0 and replaces the string and comment bits with the state in force
			// before this unit, so a unit that opens a string or comment gets its own bit added
			// below.
			unit.m_LexicalContext &= 0x1;
			unit.m_LexicalContext |= mode;

			// token unit
			if (unit.m_Type == 8)
			{
				RTTokenUnit tu = (RTTokenUnit)unit;
				if (tu.m_Token == '\\')
				{
					// A backslash counts only inside a string. Two in a row cancel, so an escaped
					// backslash does not escape the next quote.
					if ((mode & IN_STRING) != 0)
					{
						if (bs)
							bs = false;
						else
							bs = true;
					}
				}
				else if (tu.m_Token == '\"')
				{
					if ((mode & IN_COMMENT) != 0)
					{
						bs = false;
					}
					else if ((mode & IN_STRING) != 0)
					{
						// An escaped quote stays inside the string. The closing quote was already
						// stamped with the string bit above, so it renders as part of the string.
						if (bs)
							bs = false;
						else
							mode -= IN_STRING;
					}
					else
					{
						unit.m_LexicalContext |= IN_STRING;
						mode |= IN_STRING;

						bs = false;
					}
				}
				else if (tu.m_Token == '*')
				{
					bs = false;
					// A slash followed by an asterisk opens a block comment only outside strings
					// and comments. The slash was stamped before the mode changed, so it is marked
					// here as well.
					if ((mode & (IN_STRING | IN_COMMENT)) == 0)
					{
						RTUnit prev = (RTUnit)(tu.prev);
						if (prev.m_Type == 8)
						{
							RTTokenUnit tmp = (RTTokenUnit)prev;
							if (tmp.m_Token == '/')
							{
								mode |= IN_COMMENT;
								tmp.m_LexicalContext |= IN_COMMENT;
								tu.m_LexicalContext |= IN_COMMENT;
							}
						}
					}
				}
				else if (tu.m_Token == '/')
				{
					bs = false;
					// A slash is examined even inside a comment, so that an asterisk followed by a
					// slash can close a block comment.
					if ((mode & IN_STRING) == 0)
					{
						RTUnit prev = (RTUnit)(tu.prev);
						if (prev.m_Type == 8)
						{
							RTTokenUnit tmp = (RTTokenUnit)prev;
							if (tmp.m_Token == '/')
							{
								// Two slashes inside a block comment do not start a line comment,
								// so the next line break will not end that block comment.
								if ((mode & IN_COMMENT) == 0)
								{
									tmp.m_LexicalContext |= IN_COMMENT;
									tu.m_LexicalContext |= IN_COMMENT;
									mode |= IN_COMMENT;
									line_comment = true;
								}
							}
							else if (tmp.m_Token == '*')
							{
								if ((mode & IN_COMMENT) != 0)
								{
									mode -= IN_COMMENT;
								}
							}
						}
					}
				}
			}
			// line break ends a line comment
			else if (unit.m_Type == 2)
			{
				bs = false;
				// Only line comments end at a line break. Block comments carry on across lines.
				if (line_comment)
				{
					mode -= IN_COMMENT;
					line_comment = false;
				}
			}
			else
			{
				bs = false;
			}
		}
	}



	public void locateCursor()
	{
		// With no selection active, the caret is drawn at m_SelectTo, so it must mirror m_Cursor.
		if (m_Selecting == 0)
		{
			m_SelectTo.copyFrom(m_Cursor);
		}

		if (m_SelectTo.m_Unit == null)
		{
			m_SelectTo.gotoBlockHome();
		}		
		else if (m_SelectTo.m_Unit.m_Line == null)
		{
			m_SelectTo.gotoBlockHome();
		}
			
		// If no laid-out line is found even at block home, the caret geometry is zeroed rather
		// than located.
		if (m_SelectTo.m_Unit.m_Line == null)
		{
			m_CursorX = 0;
			m_CursorY = 0;
			m_CursorWidth = 0;
			m_CursorHeight = 0;
			return;
		}

		m_SelectTo.m_Unit.m_Line.locateCursor(this, m_SelectTo);
	}




	/**
	 * Rebuilds the map from scratch so that lines no longer listed lose their custom drawing.
	 */
	public void refreshCustomLines()
	{
		m_CustomDrawnLines.clear();

		// m_CustomLines holds pairs of a line number and a draw argument. A trailing odd element
		// is ignored, for example size 5 gives 2 pairs.
		int n = m_CustomLines.size() / 2;
		for (int i = 0; i < n; ++i)
		{
			int linenum = ((Integer)(m_CustomLines.elementAt(i * 2))).intValue();
			Object drawarg = m_CustomLines.elementAt(i * 2 + 1);
			RTLine line = (RTLine)(m_Page.m_ToplevelBlock.m_TextLines.getElementAt(linenum));
			if (line != null)
				m_CustomDrawnLines.put(line, drawarg);
		}
	}


	public Object getCustomLineObject(RTLine line)
	{
		return m_CustomDrawnLines.get(line);
	}




	//----------------------- moving cursor -----------------------

	private void moveTo(int command, int scope)
	{
		if (m_Selecting != 0)
			endSelection();

		// Saves the cursor so it can be restored unchanged when the move fails.
		m_TempCursor.copyFrom(m_Cursor);
		if (!moveCursor(m_Cursor, command, scope))
		{
			notifyError(1);
			m_Cursor.copyFrom(m_TempCursor);
			return;
		}
		m_CurrentFontStyleInfo.copy(m_Cursor.getFontStyle());
		m_CurrentFontStyleInfo.reset();

		notifyChange(1);
	}

	private boolean moveCursor(RTCursor cursor, int command, int scope)
	{
		if (!moveCursorHelper(cursor, command, scope))
			return false;

		// move the cursor off a noSplit position
		if (cursor.noSplit())
		{
			switch (command)
			{
			// backward commands
			case 1:
			case 3:
			case 5:
			case 7:
			case 9:
			case 11:
			case 13:
			case 15:
			case 19:
			case 101:
			case 103:
			case 105:
			case 107:
			case 109:
			case 111:
			case 113:
			case 115:
			case 119:
				// In mode 3 the walk off a noSplit position runs opposite to the command's
				// direction.
				while (cursor.noSplit() && ((m_Page.m_Mode==3) ? cursor.gotoNextUnit() : cursor.gotoPrevUnit()))
					;
				break;
			// forward commands
			case 2:
			case 4:
			case 6:
			case 8:
			case 10:
			case 12:
			case 14:
			case 16:
			case 17:
			case 18:
			case 20:
			case 102:
			case 104:
			case 106:
			case 108:
			case 110:
			case 112:
			case 114:
			case 116:
			case 117:
			case 118:
			case 120:
				while (cursor.noSplit() && ((m_Page.m_Mode==3) ? cursor.gotoPrevUnit() : cursor.gotoNextUnit()))
					;
				break;
			}
		}

		return true;
	}

	private boolean moveCursorHelper(RTCursor cursor, int command, int scope)
	{
		switch (command)
		{
		case 1:
			return cursor.gotoPrevPos();
		case 2:
			return cursor.gotoNextPos();
		case 3:
			return cursor.gotoPrevWordBegin();
		case 4:
			return cursor.gotoNextWordBegin();
		case 5:
			return gotoPrevLine(cursor);
		case 6:
			return gotoNextLine(cursor);
		case 7:
			return cursor.gotoPrevParagraphBegin();
		case 8:
			return cursor.gotoNextParagraphBegin();
		case 9:
			return cursor.gotoLineBegin();
		case 10:
			return cursor.gotoLineEnd();
		case 11:
			return cursor.gotoPageBegin();
		case 12:
			return cursor.gotoPageEnd();
		case 13:
			return gotoPrevScreen(cursor);
		case 14:
			return gotoNextScreen(cursor);
		case 15:
			return gotoScreenFirstPos(cursor);
		case 16:
			return gotoScreenLastPos(cursor);
		case 17:
			// Relayout runs first so that line numbers reflect the current text.
			m_RelayoutScope |= 6;
			doRelayout();
			m_RelayoutScope |= 6;
			return gotoLineNum(cursor, scope);
		case 18:
			m_RelayoutScope |= 6;
			doRelayout();
			return gotoColumnNum(cursor, scope);
		case 19:
			return gotoPrevNPos(cursor, scope);
		case 20:
			return gotoNextNPos(cursor, scope);
		case 21:
			m_RelayoutScope |= 6;
			return gotoParagraphNum(cursor, scope);
		}
		// Unknown commands fail without moving.
		return false;
	}

	private boolean gotoPrevLine(RTCursor cursor)
	{
		RTLine line = cursor.m_Unit.m_Line;
		RTLine prev_line = (RTLine)(line.prev);

		// Sets m_CursorX, which seeds m_LastX for the column to aim at.
		line.locateCursor(this, cursor);

		// keep the remembered x while moving up or down line by line
		if (m_LastCommand != 5 && m_LastCommand != 105 &&
			m_LastCommand != 6 && m_LastCommand != 106)
		{
			m_LastX = m_CursorX;
		}

		// When the line above is the first in the list, the move leaves the block. Top level
		// fails. A cell moves into the row above, or to the line before the table when the cell is
		// in row 0.
		if (prev_line.prev == null)
		{
			if (m_Cursor.m_Block.m_Type == 1)
			{
				return false;
			}
			else if (m_Cursor.m_Block.m_Type == 2)
			{
				RTTableCellBlock cell = (RTTableCellBlock)(m_Cursor.m_Block);
				RTTableBlock table = (RTTableBlock)(cell.m_ParentBlock);

				if (cell.m_RowIndex != 0)
				{
					// Probes 10 pixels above the cell's top edge, which lands in the row above.
					tryCursor(table, cell.m_AbsYOffset - 10);
					if (m_DetectedType != 1)
						return false;

					return cursor.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos);
				}
				else
				{
					RTTableUnit table_unit = table.m_TableUnit;
					prev_line = (RTLine)(table_unit.m_Line.prev);
					if (prev_line == null)
						return false;
				}
			}
			else
			{
				return false;
			}
		}
		else if (prev_line.m_EmbeddedBlock != null && prev_line.m_EmbeddedBlock.m_Type == 3)
		{
			RTTableBlock table = (RTTableBlock)(prev_line.m_EmbeddedBlock);
			// Probes 10 pixels above the table's bottom, which lands in its last row.
			tryCursor(table, table.m_AbsYOffset + table.m_Height - 10);

			if (m_DetectedType != 1)
				return false;

			return cursor.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos);
		}

		prev_line.detectObject(this, m_LastX, prev_line.m_AbsYOffset);
		if (m_DetectedType == 0)
			return false;

		return cursor.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos);
	}

	// probes the table at growing distances left and right of m_LastX until a unit is hit
	private void tryCursor(RTTableBlock table, int y)
	{
		// Offsets step 0, 10, ..., 1020. For example, with m_LastX 35 the probes go 35, 45/25,
		// 55/15, 65/5, 75, and the left probe at -5 is skipped because x must stay above 0.
		m_DetectedType = 0;
		for (int n = 0; n < 1024; n += 10)
		{
			if (m_DetectedType != 1)
			{
				m_DetectedType = 0;
				table.detectObject(this, m_LastX + n, y);
			}
			if (m_DetectedType != 1)
			{
				int newx = m_LastX - n;
				if (newx > 0)
				{
					m_DetectedType = 0;
					table.detectObject(this, m_LastX - n, y);
				}
			}
			if (m_DetectedType == 1)
				return;
		}
	}

	private boolean gotoNextLine(RTCursor cursor)
	{
		RTLine line = cursor.m_Unit.m_Line;
		RTLine next_line = (RTLine)(line.next);

		line.locateCursor(this, cursor);

		// keep the remembered x while moving up or down line by line
		if (m_LastCommand != 5 && m_LastCommand != 105 &&
			m_LastCommand != 6 && m_LastCommand != 106)
		{
			m_LastX = m_CursorX;
		}

		// On the last line, the top level moves to the block end. A cell moves into the next row,
		// or to the line after the table when it is in the last row.
		if (next_line.next == null)
		{
			if (m_Cursor.m_Block.m_Type == 1)
			{
				return cursor.gotoBlockEnd();
			}
			else if (m_Cursor.m_Block.m_Type == 2)
			{
				RTTableCellBlock cell = (RTTableCellBlock)(m_Cursor.m_Block);
				RTTableBlock table = (RTTableBlock)(cell.m_ParentBlock);

				// The cell is not in the last row unless its index plus its span reaches the row
				// count. For example, row 1 with span 2 in a 3-row table is in the last row.
				if (cell.m_RowIndex + cell.m_RowSpan != table.m_TableInfo.m_RowCount)
				{
					tryCursor(table, cell.m_AbsYOffset + cell.m_Height + 10);
					if (m_DetectedType != 1)
						return false;

					return cursor.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos);
				}
				else
				{
					RTTableUnit table_unit = table.m_TableUnit;
					next_line = (RTLine)(table_unit.m_Line.next);
					if (next_line == null)
						return false;					
				}
			}
			else
			{
				return false;
			}
		}
		else if (next_line.m_EmbeddedBlock != null && next_line.m_EmbeddedBlock.m_Type == 3)
		{
			RTTableBlock table = (RTTableBlock)(next_line.m_EmbeddedBlock);
			tryCursor(table, table.m_AbsYOffset + 10);

			if (m_DetectedType != 1)
				return false;

			return cursor.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos);
		}


		next_line.detectObject(this, m_LastX, next_line.m_AbsYOffset);
		if (m_DetectedType == 0)
			return false;

		return cursor.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos);
	}

	private boolean gotoPrevScreen(RTCursor cursor)
	{
		RTLine line = cursor.m_Unit.m_Line;

		line.locateCursor(this, cursor);

		int x = 0;
		// Clamped at 0 so the page top is the furthest target. x 0 aims at the line start.
		int y = m_CursorY - m_Page.m_ViewHeight;
		if (y < 0)
			y = 0;

		if (gotoPos(cursor, x, y))
			return true;

		// Falls back to a single line move when no position is found at the target point.
		return gotoPrevLine(cursor);
	}

	private boolean gotoNextScreen(RTCursor cursor)
	{
		RTLine line = cursor.m_Unit.m_Line;
		line.locateCursor(this, cursor);

		int x = 0;
		int y = m_CursorY + m_Page.m_ViewHeight;
		if (y >= m_Page.m_Height)
			return cursor.gotoPageEnd();

		if (gotoPos(cursor, x, y))
			return true;

		return gotoNextLine(cursor);
	}

	private boolean gotoScreenFirstPos(RTCursor cursor)
	{
		int x = 0;
		int y = m_Page.m_ViewOriginY;

		if (gotoPos(cursor, x, y))
			return true;

		return gotoPrevLine(cursor);
	}

	private boolean gotoScreenLastPos(RTCursor cursor)
	{
		// x 2048 aims past a line's end. y stays 2 pixels inside the visible area.
		int x = 2048;
		int y = m_Page.m_ViewOriginY + m_Page.m_ViewHeight - 2;
		if (y >= m_Page.m_Height)
			return cursor.gotoPageEnd();

		if (gotoPos(cursor, x, y))
			return true;

		return gotoNextLine(cursor);
	}

	/**
	 * Line numbers are 1-based. A value of 1 or less stays at page begin.
	 */
	private boolean gotoLineNum(RTCursor cursor, int line)
	{
		cursor.gotoPageBegin();
		for (int i = 1; i < line; ++i)
		{
			if (!gotoNextLine(cursor))
				return false;
		}
		return true;
	}

	private boolean gotoColumnNum(RTCursor cursor, int column)
	{
		cursor.gotoLineBegin();
		for (int i = 1; i < column; ++i)
		{
			if (!cursor.gotoNextPos())
				return false;
		}
		return true;
	}

	private boolean gotoPrevNPos(RTCursor cursor, int scope)
	{
		// A scope of zero or less leaves the cursor in place and reports success.
		for (int i = 0; i < scope; ++i)
		{
			if (!cursor.gotoPrevPos())
				return false;
		}
		return true;
	}

	private boolean gotoNextNPos(RTCursor cursor, int scope)
	{
		for (int i = 0; i < scope; ++i)
		{
			if (!cursor.gotoNextPos())
				return false;
		}
		return true;
	}

	private boolean gotoParagraphNum(RTCursor cursor, int paranum)
	{
		cursor.gotoPageBegin();
		for (int i = 1; i < paranum; ++i)
		{
			if (!cursor.gotoNextParagraphBegin())
				return false;
		}
		return true;
	}


	//-------------------------- extending selection --------------------------
	private void selectTo(int command, int scope)
	{
		// m_Cursor stays as the anchor and m_SelectTo is the moving end. An existing selection
		// keeps its end so it can be extended.
		if (m_Selecting != 0)
			clearSelection();
		else
			m_SelectTo.copyFrom(m_Cursor);

		if (m_Cursor.noSplit())
		{
			notifyError(2);
			return;
		}

		m_TempCursor.copyFrom(m_SelectTo);
		// select commands map onto the move commands 100 below them
		if (!moveCursor(m_SelectTo, command - 100, scope))
		{
			notifyError(2);
			m_SelectTo.copyFrom(m_TempCursor);
		}

		if (m_SelectTo.noSplit())
		{
			notifyError(2);
			m_SelectTo.copyFrom(m_TempCursor);
		}		

		if (m_Cursor.m_Block != m_SelectTo.m_Block)
		{
			// The end landed in a cell of a table embedded directly in the cursor's block. The end
			// snaps to the table unit, then one unit before or after it, so the whole table is
			// taken into the text selection.
			if (m_SelectTo.m_Block.m_Type == 2 && m_SelectTo.m_Block.m_ParentBlock.m_ParentBlock == m_Cursor.m_Block)
			{
				m_SelectTo.gotoLocation(m_Cursor.m_Block, ((RTTableBlock)(m_SelectTo.m_Block.m_ParentBlock)).m_TableUnit, 0);
				switch (command)
				{
				// backward commands
				case 101:
				case 103:
				case 105:
				case 107:
				case 109:
				case 111:
				case 113:
				case 115:
				case 119:
					m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit)(m_SelectTo.m_Unit.prev), 0);
					break;
				// forward commands
				case 102:
				case 104:
				case 106:
				case 108:
				case 110:
				case 112:
				case 114:
				case 116:
				case 117:
				case 118:
				case 120:
					m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit)m_SelectTo.m_Unit.next, 0);					
					break;
				}
				markSelection();
				notifyChange(2);
				return;
			}
			else if (m_Cursor.m_Block.m_Type == 2 && m_SelectTo.m_Block.m_Type == 2 && m_Cursor.m_Block.m_ParentBlock == m_SelectTo.m_Block.m_ParentBlock)
			{
				markSelection();
				notifyChange(2);
				return;
			}

			notifyError(2);
			m_SelectTo.copyFrom(m_TempCursor);
			return;
		}

		markSelection();
		notifyChange(2);
	}

	private void markSelection()
	{
		// 1 means a text selection inside one block, 2 means cells, and 0 means both ends
		// coincide.
		if (m_Cursor.m_Block == m_SelectTo.m_Block)
			m_Selecting = 1;
		else
			m_Selecting = 2;
			
		if (m_Cursor.m_Unit == m_SelectTo.m_Unit && m_Cursor.m_WordPos == m_SelectTo.m_WordPos)
			m_Selecting = 0;
			
		if (m_Selecting == 2)
			markCellsSelection();
		else if (m_Selecting == 1)
			markTextSelection();		

		m_CurrentFontStyleInfo.copy(getSelectionFontStyle());
		m_CurrentFontStyleInfo.reset();			
	}

	private void markCellsSelection()
	{
		for (RTTableCellBlock cell = firstSelectedCell(); cell != null; cell = nextSelectedCell(cell))
		{
			cell.m_Selected = true;
			cell.invalidate();
		}
	}

	private void markTextSelection()
	{
		RTUnit unit = null;
		RTWordUnit word = null;
		RTBlock block = m_Cursor.m_Block;
		RTUnit begin_unit = null;
		int begin_wordpos;
		RTUnit end_unit = null;
		int end_wordpos;

		if (m_Cursor.m_Block.m_Type == 2)
			((RTTableCellBlock)(m_Cursor.m_Block)).invalidate();

		// The ends are ordered by unit index so the walk always runs forward.
		if (m_Cursor.m_UnitIndex < m_SelectTo.m_UnitIndex)
		{
			begin_unit = m_Cursor.m_Unit;
			begin_wordpos = m_Cursor.m_WordPos;
			end_unit = m_SelectTo.m_Unit;
			end_wordpos = m_SelectTo.m_WordPos;
		}
		else if (m_Cursor.m_UnitIndex > m_SelectTo.m_UnitIndex)
		{
			begin_unit = m_SelectTo.m_Unit;
			begin_wordpos = m_SelectTo.m_WordPos;
			end_unit = m_Cursor.m_Unit;
			end_wordpos = m_Cursor.m_WordPos;		
		}
		else
		{
			// Both ends are in one unit, which is treated as a word. For example, positions 5 and
			// 2 give offset 2 and length 3.
			begin_unit = end_unit = m_Cursor.m_Unit;
			if (m_Cursor.m_WordPos < m_SelectTo.m_WordPos)
			{
				begin_wordpos = m_Cursor.m_WordPos;
				end_wordpos = m_SelectTo.m_WordPos;
			}
			else
			{
				begin_wordpos = m_SelectTo.m_WordPos;
				end_wordpos = m_Cursor.m_WordPos;		
			}
			word = (RTWordUnit)begin_unit;
			word.m_SelectionCharOffset = begin_wordpos;
			word.m_SelectionCharLength = end_wordpos - begin_wordpos;
			word.m_Selected = true;
			if (word.m_Line != null)
				word.m_Line.m_Invalidated = true;
			return;
		}

		// The end unit is excluded here and is selected below only when its position is nonzero.
		for (unit = begin_unit; unit != end_unit; unit = (RTUnit)(unit.next))
		{
			unit.m_Selected = true;
			if (unit.m_Line != null)
				unit.m_Line.m_Invalidated = true;

			// word unit
			if (unit.m_Type == 1)
			{
				word = (RTWordUnit)unit;
				word.m_SelectionCharLength = word.m_Length;
			}
		}



		if (begin_unit.m_Type == 1)
		{
			word = (RTWordUnit)begin_unit;
			word.m_SelectionCharOffset = begin_wordpos;
			// A begin word of length 6 at position 2 selects offset 2, length 4.
			word.m_SelectionCharLength = word.m_Length - begin_wordpos;
		}
		if (end_unit.m_Type == 1 && end_wordpos != 0)
		{
			word = (RTWordUnit)end_unit;
			word.m_Selected = true;
			word.m_SelectionCharOffset = 0;
			word.m_SelectionCharLength = end_wordpos;
		}
	}

	/**
	 * Returns the selection fields to their initial values.
	 */
	public void endSelection()
	{
		clearSelection();
		m_ActivatedUnit = null;
		m_Selecting = 0;
		m_SelectingFrom = 1;
	}


}
