package com.syrorio.rt.rteditor;

public class RTCommandHandler {
	public RTPage					m_Page = null;							// page associated with command handler
	public RTCursor					m_Cursor = null;						// editing cursor object
	public RTCursor					m_SelectTo = null;						// select-to cursor object

	public RTFontStyleInfo			m_CurrentFontStyleInfo = null;			// cached font style information at cursor
	public RTParagraphStyleInfo		m_CurrentParagraphStyleInfo = null;		// cached paragraph style information at cursor

	public int						m_Selecting = 0;						// 0 = not selecting
																			// 1 = selecting words
																			// 2 = selecting table cells
																			// 3 = activated image unit

	public int						m_SelectionBeginRow = 0;				// row of top-left of selection
	public int						m_SelectionBeginColumn = 0;				// column of top-left of selection
	public int						m_SelectionEndRow = 0;					// row of bottom-right of selection
	public int						m_SelectionEndColumn = 0;				// column of bottom-right of selection

	public RTUnit					m_ActivatedUnit = null;					// activated unit
	
	//
	// clipboard
	//

	private RTList					m_Objects = new RTList();				// objects extracted from a selection
	

	//
	// commands
	//

	private void decrementFontSize() {
		RTFontStyleInfo	fontstyleinfo = new RTFontStyleInfo(m_Page);
		fontstyleinfo.copy(m_CurrentFontStyleInfo);
		int size;
		// A size of 0 is treated as HTML size 3. HTML size 1 is the floor; otherwise the size
		// drops one HTML step, e.g. 3 to 2, and is converted back to points.
		if (fontstyleinfo.m_Size == 0)
			size = 3;
		else
			size = RTFontStyleInfo.toHTMLSize(fontstyleinfo.m_Size);
		if (size == 1)
			return;
		size--;
		fontstyleinfo.m_Size = RTFontStyleInfo.toPointSize(size);
		setFontStyle(fontstyleinfo, 4);
	}
	
	private void alignNone() {
		RTParagraphStyleInfo	parastyleinfo = new RTParagraphStyleInfo(m_Page);
		// Work on a copy so the cached paragraph style is not changed before the new style is
		// applied.
		parastyleinfo.copy(m_CurrentParagraphStyleInfo);
		parastyleinfo.m_Alignment = 0;
		setParagraphStyle(parastyleinfo, 2);
	}

	private void alignLeft() {
		RTParagraphStyleInfo	parastyleinfo = new RTParagraphStyleInfo(m_Page);
		parastyleinfo.copy(m_CurrentParagraphStyleInfo);
		parastyleinfo.m_Alignment = 1;
		setParagraphStyle(parastyleinfo, 2);
	}

	private void alignRight() {
		RTParagraphStyleInfo	parastyleinfo = new RTParagraphStyleInfo(m_Page);
		parastyleinfo.copy(m_CurrentParagraphStyleInfo);
		parastyleinfo.m_Alignment = 2;
		setParagraphStyle(parastyleinfo, 2);
	}

	private void alignCenter() {
		RTParagraphStyleInfo	parastyleinfo = new RTParagraphStyleInfo(m_Page);
		parastyleinfo.copy(m_CurrentParagraphStyleInfo);
		parastyleinfo.m_Alignment = 3;
		setParagraphStyle(parastyleinfo, 2);
	}
	
	private void setBulletList() {
		//
		// if not currently a list, create the list at l1
		//
		RTParagraphStyleInfo	parastyleinfo = new RTParagraphStyleInfo(m_Page);
		parastyleinfo.copy(m_CurrentParagraphStyleInfo);
		// Level 0 means the paragraph is not in a list, so one is started at level 1. An existing
		// list keeps its level and switches type, resetting the list style.
		if (parastyleinfo.m_ListLevel == 0) {
			parastyleinfo.m_ListLevel++;
			parastyleinfo.m_Template = "UL";
			parastyleinfo.m_ListType = 2;
			setParagraphStyle(parastyleinfo, 10241);
		} else {
			parastyleinfo.m_ListType = 2;
			parastyleinfo.m_Template = "UL";
			parastyleinfo.m_ListStyle = 0;
			setParagraphStyle(parastyleinfo, 18433);
		}
	}

	private void setNumberList() {
		//
		// if not currently a list, create the list at l1
		//
		RTParagraphStyleInfo	parastyleinfo = new RTParagraphStyleInfo(m_Page);
		parastyleinfo.copy(m_CurrentParagraphStyleInfo);
		if (parastyleinfo.m_ListLevel == 0) {
			parastyleinfo.m_ListLevel++;
			parastyleinfo.m_Template = "OL";
			parastyleinfo.m_ListType = 1;
			setParagraphStyle(parastyleinfo, 10241);
		} else {
			parastyleinfo.m_ListType = 1;
			parastyleinfo.m_Template = "OL";
			parastyleinfo.m_ListStyle = 0;
			setParagraphStyle(parastyleinfo, 18433);
		}
	}

	private void setBlockquote() {
		//
		// if not currently a list, create the list at l1
		//
		RTParagraphStyleInfo	parastyleinfo = new RTParagraphStyleInfo(m_Page);
		parastyleinfo.copy(m_CurrentParagraphStyleInfo);
		if (parastyleinfo.m_ListLevel == 0) {
			parastyleinfo.m_ListLevel++;
			parastyleinfo.m_Template = "BLOCKQUOTE";
			parastyleinfo.m_ListType = 0;
			setParagraphStyle(parastyleinfo, 10241);
		} else {
			parastyleinfo.m_ListType = 0;
			parastyleinfo.m_Template = "BLOCKQUOTE";
			setParagraphStyle(parastyleinfo, 2049);
		}
	}

	private void indent() {
		//
		// if not currently a list, create the list at l1
		//
		RTParagraphStyleInfo	parastyleinfo = new RTParagraphStyleInfo(m_Page);
		parastyleinfo.copy(m_CurrentParagraphStyleInfo);
		
		// An existing list only moves one level deeper and keeps its template and type.
		if (parastyleinfo.m_ListLevel == 0) {
			parastyleinfo.m_ListLevel++;
			parastyleinfo.m_Template = "BLOCKQUOTE";
			parastyleinfo.m_ListType = 0;
			setParagraphStyle(parastyleinfo, 10241);
		} else {
			parastyleinfo.m_ListLevel++;
			setParagraphStyle(parastyleinfo, 8192);
		}
	}
	
	private void unindent() {
		//
		// if in code mode
		//
		if (m_Page.m_Mode == 3) {
			unindentCode();
			return;
		}
		
		//
		// acts on lists only
		//
		RTParagraphStyleInfo	parastyleinfo = new RTParagraphStyleInfo(m_Page);
		parastyleinfo.copy(m_CurrentParagraphStyleInfo);

		// A type 6 list above level 1 moves up a level and turns into a type 5 COLLAPSABLE list;
		// other lists only lose one level.
		if (parastyleinfo.m_ListLevel > 1) {
			if (parastyleinfo.m_ListType == 6) {
				parastyleinfo.m_ListLevel--;
				parastyleinfo.m_Template = "COLLAPSABLE";
				parastyleinfo.m_ListType = 5;
				setParagraphStyle(parastyleinfo, 10241);
				
			} else {
				parastyleinfo.m_ListLevel--;
				setParagraphStyle(parastyleinfo, 8192);
			}
		} else {
			// At level 1 or 0 the paragraph leaves list mode entirely.
			parastyleinfo.m_ListLevel = 0;
			parastyleinfo.m_Template = null;
			parastyleinfo.m_ListType = 0;
			
			setParagraphStyle(parastyleinfo, 10241);
		}
	}
	
	private void insertRowHelper(boolean force_append) {
		// Needs the cursor in a table cell (block type 2) or on the table unit (unit type 5);
		// otherwise error 3.
		if (m_Cursor.m_Block.m_Type != 2 && m_Cursor.m_Unit.m_Type != 5) {
			notifyError(3);
			return;
		}
		
		RTTableInfo			old_table_info = getTableProperties();
		RTTableInfo			new_table_info = new RTTableInfo(old_table_info);
		
		// With the cursor on the table unit there is no cell row index, so the row is appended.
		if (force_append)
			new_table_info.appendRow();
		else if (m_Cursor.m_Unit.m_Type != 5) {
			RTTableCellBlock	cell = (RTTableCellBlock) m_Cursor.m_Block;
			new_table_info.insertRow(cell.m_RowIndex);
		} else
			new_table_info.appendRow();
		
		setTableProperties(new_table_info);
	}
	
	private void appendRow() {
		insertRowHelper(true);
	}
	
	private void insertRow() {
		insertRowHelper(false);
	}

	public void insertColumnHelper(boolean force_append) {
		if (m_Cursor.m_Block.m_Type != 2 && m_Cursor.m_Unit.m_Type != 5) {
			notifyError(3);
			return;
		}
		
		RTTableBlock		table = getTableUnit().m_TableBlock;
		
		// move cursor onto the table unit
		if (force_append && m_Cursor.m_Unit.m_Type != 5)
			m_Cursor.gotoLocation(table.m_ParentBlock, table.m_TableUnit, 0);
		
		RTTableInfo			old_table_info = getTableProperties();
		RTTableInfo			new_table_info = new RTTableInfo(old_table_info);
		int					index;
		
		if (m_Cursor.m_Unit.m_Type != 5) {
			RTTableCellBlock	cell = (RTTableCellBlock) m_Cursor.m_Block;
			index = cell.m_ColumnIndex;
			new_table_info.insertColumn(cell.m_ColumnIndex);
		} else {
			// On append the new column's index equals the old column count, for example 3 for a
			// table that had columns 0 to 2.
			index = old_table_info.m_ColumnCount;
			new_table_info.appendColumn();
		}
		
		//
		// if in a tab panel, give every column the same minimum width
		//
		if (table.m_Type == 7) {
			for (int i = 0; i < new_table_info.m_ColumnCount; i++) {
				new_table_info.m_ColumnMinWidths[i] = 40;
				new_table_info.m_ColumnMinWidthUnits[i] = 1;
			}
		}
		
		setTableProperties(new_table_info);

		//
		// if in a tab panel, open up the tab we just created
		//
		if (table.m_Type == 7) {
			m_Cursor.gotoCell(0, index);
			initTab(true);

			RTTabPanelBlock	tabpanel = (RTTabPanelBlock) table;
			tabpanel.selectTab(index);
		}
	}
	
	public void appendColumn() {
		insertColumnHelper(true);
	}
	
	public void insertColumn() {
		insertColumnHelper(false);
	}
	
	private void deleteRow() {
		if (m_Cursor.m_Block.m_Type != 2) {
			notifyError(3);
			return;
		}
		
		RTTableCellBlock		cell = (RTTableCellBlock) m_Cursor.m_Block;
		RTTableInfo				old_table_info = getTableProperties();
		RTTableInfo				new_table_info = new RTTableInfo(old_table_info);
		
		new_table_info.deleteRow(cell.m_RowIndex);
		
		// Read the cell indexes first, then park the cursor on the table unit, outside every cell,
		// before the table is rebuilt.
		RTTableBlock			table = (RTTableBlock) cell.m_ParentBlock;
		RTTableUnit				table_unit = table.m_TableUnit;
		RTBlock					table_parent_block = (RTTextBlock) table.m_ParentBlock;

		m_Cursor.gotoLocation(table_parent_block, table_unit, 0);
		setTableProperties(new_table_info);
	}
	
	private void deleteColumn() {
		if (m_Cursor.m_Block.m_Type != 2) {
			notifyError(3);
			return;
		}
		
		RTTableCellBlock		cell = (RTTableCellBlock) m_Cursor.m_Block;
		RTTableInfo				old_table_info = getTableProperties();
		RTTableInfo				new_table_info = new RTTableInfo(old_table_info);
		
		new_table_info.deleteColumn(cell.m_ColumnIndex);
		
		RTTableBlock			table = (RTTableBlock) cell.m_ParentBlock;
		RTTableUnit				table_unit = table.m_TableUnit;
		RTBlock					table_parent_block = (RTTextBlock) table.m_ParentBlock;

		m_Cursor.gotoLocation(table_parent_block, table_unit, 0);
		setTableProperties(new_table_info);
	}

	private void spanCell(int rowspan, int colspan) {
		if (m_Cursor.m_Block.m_Type != 2) {
			notifyError(3);
			return;
		}
		
		RTTableCellBlock		cell = (RTTableCellBlock) m_Cursor.m_Block;
		RTTableInfo				old_table_info = getTableProperties();
		RTTableInfo				new_table_info = new RTTableInfo(old_table_info);
		
		new_table_info.spanCell(cell.m_RowIndex, cell.m_ColumnIndex, rowspan, colspan);
		
		RTTableBlock			table = (RTTableBlock) cell.m_ParentBlock;
		RTTableUnit				table_unit = table.m_TableUnit;
		RTBlock					table_parent_block = (RTTextBlock) table.m_ParentBlock;

		m_Cursor.gotoLocation(table_parent_block, table_unit, 0);
		setTableProperties(new_table_info);
	}
	
	private void mergeCells() {
		if (m_Selecting != 2)
			return;

		// Cells that already span more than one row or column cannot be merged.
		if (!canMergeCells()) {
			notifyError(8);
			return;
		}
		
		RTTableCellBlock		cursor_cell = (RTTableCellBlock) m_Cursor.m_Block;
		RTTableInfo				old_table_info = getTableProperties();
		RTTableInfo				new_table_info = new RTTableInfo(old_table_info);
		
		RTTableCellBlock		cell = firstSelectedCell();
		int						cellid = cell.m_BlockID;
		
		// Every grid slot owned by any selected cell takes the first selected cell's ID, so one ID
		// covers the whole block and the cells merge into it.
		for (cell = firstSelectedCell(); cell != null; cell = nextSelectedCell(cell)) {
			for (int i = 0; i < new_table_info.m_CellIDs.length; i++) {
				if (new_table_info.m_CellIDs[i] == cell.m_BlockID)
					new_table_info.m_CellIDs[i] = cellid;
			}
		}
		
		endSelection();
		
		RTTableBlock			table = (RTTableBlock) cursor_cell.m_ParentBlock;
		RTTableUnit				table_unit = table.m_TableUnit;
		RTBlock					table_parent_block = (RTTextBlock) table.m_ParentBlock;

		m_Cursor.gotoLocation(table_parent_block, table_unit, 0);
		setTableProperties(new_table_info);
	}
	
	public boolean canMergeCells() {
		if (m_Selecting != 2)
			return false;
		
		for (RTTableCellBlock cell = firstSelectedCell(); cell != null; cell = nextSelectedCell(cell)) {
			if (cell.m_RowSpan != 1 || cell.m_ColumnSpan != 1)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Also reports error 3 when the cursor is outside a table cell. Splitting needs no active
	 * selection and a cell spanning more than one row or column.
	 */
	public boolean canSplitCell() {
		if (m_Cursor.m_Block.m_Type != 2) {
			notifyError(3);
			return false;
		}
		
		if (m_Selecting != 0)
			return false;
		
		RTTableCellBlock		cell = (RTTableCellBlock) m_Cursor.m_Block;
		if (cell.m_RowSpan == 1 && cell.m_ColumnSpan == 1)
			return false;

		return true;
	}
	
	private void splitCell() {
		if (m_Cursor.m_Block.m_Type != 2) {
			notifyError(3);
			return;
		}
		
		if (!canSplitCell()) {
			notifyError(9);
			return;
		}
		
		RTTableCellBlock		cell = (RTTableCellBlock) m_Cursor.m_Block;
		RTTableInfo				old_table_info = getTableProperties();
		RTTableInfo				new_table_info = new RTTableInfo(old_table_info);
		boolean					first_cell_passed = false;

		// The first grid slot keeps the spanning cell's ID; every later slot it covered is reset
		// to 0.
		for (int i = 0; i < new_table_info.m_CellIDs.length; i++) {
			if (new_table_info.m_CellIDs[i] == cell.m_BlockID) {
				if (!first_cell_passed)
					first_cell_passed = true;
				else
					new_table_info.m_CellIDs[i] = 0;
			}
		}
		
		RTTableBlock			table = (RTTableBlock) cell.m_ParentBlock;
		RTTableUnit				table_unit = table.m_TableUnit;
		RTBlock					table_parent_block = (RTTextBlock) table.m_ParentBlock;

		m_Cursor.gotoLocation(table_parent_block, table_unit, 0);
		setTableProperties(new_table_info);
	}
	
	//
	// help methods
	//
	
	private boolean selectUnit() {
		// Selects one box unit by putting the cursor before it and the select-to cursor after it.
		if (m_Cursor.m_Unit == null)
			return false;
		
		if (!m_Cursor.m_Unit.isSelectableBox())
			return false;
			
		m_Selecting = 1;
		m_SelectTo.copyFrom(m_Cursor);
		m_Cursor.gotoPrevUnit();
		m_SelectTo.gotoNextUnit();
		return true;
	}

	/**
	 * Collapses the selection that selectUnit made, moving the cursor past the unit.
	 */
	private void clearSelectedUnit() {
		m_Cursor.gotoNextUnit();
		m_SelectTo.copyFrom(m_Cursor);
	}

	//
	// copy/cut commands
	//
	
	private void cutSelection() {
		// Read-only pages are refused before the cursor or selection is touched.
		if (m_Page.m_ReadOnly) {
			notifyError(7);
			return;
		}
		
		if (m_Selecting == 0) {
			// With nothing selected, a type 16 unit is selected together with the unit after it.
			if (m_Cursor.m_Unit.m_Type == 16) {
				m_SelectTo.copyFrom(m_Cursor);
				m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit) m_SelectTo.m_Unit.next.next, 0);
				markSelection();
			} else if (m_Cursor.m_Unit.m_Type == 5) {
				int			tabletype = getTableType();
				// A type 6 table with its own inner selection cuts just that selection and
				// returns.
				if (tabletype == 6) {
					RTLayoutBlock	layout = (RTLayoutBlock) ((RTTableUnit) m_Cursor.m_Unit).m_TableBlock;
					if (layout.isSelecting()) {
						beginCommand(1401);
						RTTransferable		transferable = new RTTransferable();
						layout.copySelection(this, transferable);
						transferable.putOnClipboard();
						layout.deleteSelection(this);
						endCommand();
						return;
					}
				}
					
				// Otherwise the selection runs from the unit before the table unit to the unit
				// after it, so the whole table is covered.
				m_Cursor.gotoLocation(m_Cursor.m_Block, (RTUnit) m_Cursor.m_Unit.prev, 0);
				m_SelectTo.copyFrom(m_Cursor);
				m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit) m_SelectTo.m_Unit.next.next, 0);
				markSelection();
			} else { 
				if (!selectUnit()) {
					notifyError(5);
					return;
				}
			}
		} else if (m_Selecting == 3) {
			m_Selecting = 1;

			RTImageUnit		image = (RTImageUnit) m_Cursor.m_Unit;
			image.m_Activated = false;
			
			m_SelectTo.copyFrom(m_Cursor);
			m_SelectTo.gotoNextUnit();
			m_Cursor.gotoPrevUnit();
			
			markSelection();
			m_ActivatedUnit = null;
		}
		
		// Copy, clipboard write and delete all sit inside one command.
		beginCommand(1401);
		
		RTTransferable		transferable = new RTTransferable();
		copySelectionNC(transferable);
		transferable.putOnClipboard();
		deleteSelection();

		endCommand();
	}

	/**
	 * The caller supplies the transferable and the command bracket; an activated image (state 3)
	 * is not handled here.
	 */
	private void cutSelectionNC(RTTransferable transferable) {
		if (m_Selecting == 0) {
			if (m_Cursor.m_Unit.m_Type == 16) {
				m_SelectTo.copyFrom(m_Cursor);
				m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit) m_SelectTo.m_Unit.next.next, 0);
				markSelection();
			} else if (m_Cursor.m_Unit.m_Type == 5) {
				m_Cursor.gotoLocation(m_Cursor.m_Block, (RTUnit) m_Cursor.m_Unit.prev, 0);
				m_SelectTo.copyFrom(m_Cursor);
				m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit) m_SelectTo.m_Unit.next.next, 0);
				markSelection();
			} else { 
				if (!selectUnit()) {
					notifyError(5);
					return;
				}
			}
		}
		
		if (m_Page.m_ReadOnly) {
			notifyError(7);
			return;
		}
		
		copySelectionNC(transferable);
		deleteSelection();
	}

	private void copySelection() {
		boolean			selecting_unit = false;
		
		if (m_Selecting == 0) {
			if (m_Cursor.m_Unit.m_Type == 16) {
				m_SelectTo.copyFrom(m_Cursor);
				m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit) m_SelectTo.m_Unit.next.next, 0);
				markSelection();
			} else if (m_Cursor.m_Unit.m_Type == 5) {
				int			tabletype = getTableType();
				if (tabletype == 6) {
					RTLayoutBlock	layout = (RTLayoutBlock) ((RTTableUnit) m_Cursor.m_Unit).m_TableBlock;
					if (layout.isSelecting()) {
						beginCommand(1401);
						RTTransferable		transferable = new RTTransferable();
						layout.copySelection(this, transferable);
						transferable.putOnClipboard();
						endCommand();
						return;
					}
				}
					
				m_Cursor.gotoLocation(m_Cursor.m_Block, (RTUnit) m_Cursor.m_Unit.prev, 0);
				m_SelectTo.copyFrom(m_Cursor);
				m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit) m_SelectTo.m_Unit.next.next, 0);
				markSelection();
			} else { 
				if (!selectUnit()) {
					notifyError(5);
					return;
				}
			}
			// The selection was made here, so it is collapsed again after copying.
			selecting_unit = true;
		} else if (m_Selecting == 3) {
			m_Selecting = 1;

			RTImageUnit		image = (RTImageUnit) m_Cursor.m_Unit;
			image.m_Activated = false;
			
			m_SelectTo.copyFrom(m_Cursor);
			m_SelectTo.gotoNextUnit();
			m_Cursor.gotoPrevUnit();
			
			markSelection();
		}

		RTTransferable		transferable = new RTTransferable();
		copySelectionNC(transferable);
		transferable.putOnClipboard();

		if (selecting_unit)
			clearSelectedUnit();
	}

	private void copySelectionNC(RTTransferable transferable) {
		//
		// nothing selected case
		//
		if (m_Selecting == 0) {
			if (m_Cursor.m_Unit.m_Type == 16) {
				m_SelectTo.copyFrom(m_Cursor);
				m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit) m_SelectTo.m_Unit.next.next, 0);
				markSelection();
			} else if (m_Cursor.m_Unit.m_Type == 5) {
				m_Cursor.gotoLocation(m_Cursor.m_Block, (RTUnit) m_Cursor.m_Unit.prev, 0);
				m_SelectTo.copyFrom(m_Cursor);
				m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit) m_SelectTo.m_Unit.next.next, 0);
				markSelection();
			} else { 
				if (!selectUnit()) {
					notifyError(5);
					return;
				}
			}
		}

		//
		// selecting table cells case
		//
		if (m_Selecting == 2) {
			copyCellsSelection(transferable);
			
		//
		// selecting words case
		//
		} else if (m_Selecting == 1) {
			// check to see if we are selecting a partial word
			if (m_Cursor.m_Unit == m_SelectTo.m_Unit && m_Cursor.m_Unit.m_Type == 1)
				copyCharsSelection(transferable);
			else
				copyUnitsSelection(transferable);
		}	
	}
	
	private void copyCellsSelection(RTTransferable transferable) {
		cloneCellsSelection();
		
		RTTableCellBlock		cell = (RTTableCellBlock) m_Objects.first;
		while (cell != null) {
			// Rebase the clones so the selection's top-left cell becomes row 0, column 0; a cell
			// at row 3, column 2 of a selection starting at row 2, column 1 is stored at row 1,
			// column 1.
			cell.m_RowIndex -= m_SelectionBeginRow;
			cell.m_ColumnIndex -= m_SelectionBeginColumn;
			cell = (RTTableCellBlock) cell.next;
		}

		// The clip is rowcount by columncount, counting both ends; rows 2 to 4 give 3 rows.
		int							rowcount = m_SelectionEndRow - m_SelectionBeginRow + 1;
		int							columncount = m_SelectionEndColumn - m_SelectionBeginColumn + 1;
		transferable.setCellsClip(m_Page, m_Objects, rowcount, columncount);
	}
	
	private void copyUnitsSelection(RTTransferable transferable) {
		RTUnit						begin_unit;
		int							begin_wordpos;
		RTUnit						end_unit;
		int							end_wordpos;

		// Order the two cursors by unit index so the range runs forward whichever way the user
		// dragged.
		if (m_Cursor.m_UnitIndex <= m_SelectTo.m_UnitIndex) {
			begin_unit = m_Cursor.m_Unit;
			begin_wordpos = m_Cursor.m_WordPos;
			end_unit = m_SelectTo.m_Unit;
			end_wordpos = m_SelectTo.m_WordPos;
		} else {
			begin_unit = m_SelectTo.m_Unit;
			begin_wordpos = m_SelectTo.m_WordPos;
			end_unit = m_Cursor.m_Unit;
			end_wordpos = m_Cursor.m_WordPos;
		}

		cloneUnitsSelection(m_Cursor.m_Block, begin_unit, begin_wordpos, end_unit, end_wordpos);
		
		// A word position of 0 keeps the whole edge unit; otherwise the first clone loses its head
		// up to the start position and the last clone loses its tail from the end position.
		if (begin_wordpos != 0)
			((RTWordUnit) m_Objects.first).cutHead(begin_wordpos);
		
		if (end_wordpos != 0)
			((RTWordUnit) m_Objects.last).cutTail(end_wordpos);

		transferable.setUnitsClip(m_Page, m_Objects);
	}
}
