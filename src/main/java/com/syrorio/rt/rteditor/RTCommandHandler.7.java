package com.syrorio.rt.rteditor;

public class RTCommandHandler 
{
	//------------------------------------------------------------------------
	//                                                                  fields
	//------------------------------------------------------------------------
	// visible
	public RTPage m_Page = null;
	public RTCursor m_Cursor = null;
	public RTCursor m_SelectTo = null;
	public RTFontStyleInfo m_CurrentFontStyleInfo = null;
	public int m_Selecting = 0;
	
	// relayout
	public int m_RelayoutScope = 0;
	/**
	 * 999 is a sentinel that any real index can replace, because line 414 only overwrites it with
	 * an index that is no larger.
	 */
	public int m_RelayoutBeginUnitIndex = 999;
	public RTUnit m_RelayoutBeginUnit = null;
	
	// buffer
	private int m_BufferLen = 256;
	private char[] m_Buffer = new char[m_BufferLen];

	//------------------------------------------------------------------------
	//                                                                insertRawHTML
	//------------------------------------------------------------------------
	private void insertRawHTMLUnit(String html)
	{
		// Refusals return before beginCommand, so no command is left open.
		if (m_Cursor.noInsert()) {
			notifyError(7);
			return;
		}
		beginCommand(1108);

		// delete selection
		if (m_Selecting != 0) {
			deleteSelection();
		}
		
		// ensure cursor stand on a ELEMENT unit.
		splitWord();

		// create new insert unit
		RTFontStyle font_style = m_Page.getFontStyle(m_Cursor.getParagraph(), m_CurrentFontStyleInfo);
		RTRawHTMLUnit raw_html_unit = new RTRawHTMLUnit(font_style);
		raw_html_unit.setRawHTML(html);
		
		// insert to cursor location
		insertUnit(new RTLeadingUnit(font_style));
		insertUnit(raw_html_unit);
		endCommand();
		
		// retreat cursor from ELEMENT domain.
		m_Cursor.gotoPrevPos();
	}
	
	//------------------------------------------------------------------------
	//                                                              insertCustom
	//------------------------------------------------------------------------
	private void insertCustomUnit
	(
		AgiHTMLExtender extender,
		AgiHTMLUnit		unit_instance
	)
	{
		if (m_Cursor.noInsert()) {
			notifyError(7);
			return;
		}
		beginCommand(1119);

		// delete selection
		if (m_Selecting != 0) {
			deleteSelection();
		}
		
		// ensure cursor stand on a ELEMENT unit.
		splitWord();

		// create new insert unit
		RTFontStyle font_style = m_Page.getFontStyle(m_Cursor.getParagraph(), m_CurrentFontStyleInfo);
		RTCustomUnit custom_unit = new RTCustomUnit(extender, unit_instance, font_style);
		
		// insert to cursor location
		insertUnit(new RTLeadingUnit(font_style));
		insertUnit(custom_unit);
		endCommand();
		
		// retreat cursor from ELEMENT domain.
		m_Cursor.gotoPrevPos();
	}

	//------------------------------------------------------------------------
	//                                                              deleteObject
	//------------------------------------------------------------------------
	// delete the object at cursor, or the current selection
	public void deleteObject()
	{
		if (m_Page.m_ReadOnly) {
			notifyError(7);
			return;
		}
		if (m_Selecting == 1) {
			if (m_Cursor.noSplit()|| m_SelectTo.noSplit()) {
				notifyError(7);
				return;
			}
		}
		else if (m_Selecting == 5) {
			// nothing to check for this selection kind
		}
		else if (m_Selecting == 3) {
			endSelection();
		}
		else {
			// special case 1: delete this unit together with the next one
			if (m_Cursor.m_Unit.m_Type == 16) {
				beginCommand(1201);
				deleteUnits(2);
				endCommand();
				return;
			}

			// special case 2: delete a table
			if (m_Cursor.m_Unit.m_Type == 5) {
				// for a layout with selected content, delete that selection only.
				int tabletype = getTableType();
				if (tabletype == 6) {
					RTLayoutBlock layout = (RTLayoutBlock)((RTTableUnit)m_Cursor.m_Unit).m_TableBlock;
					if (layout.isSelecting()) {
						beginCommand(1201);
						layout.deleteSelection(this);
						endCommand();
						return;
					}
				}
				// otherwise delete the table unit together with the unit before it
				m_Cursor.gotoLocation(m_Cursor.m_Block, (RTUnit)m_Cursor.m_Unit.prev, 0);
				beginCommand(1201);
				deleteUnits(2);
				endCommand();
				return;
			}

			if (m_Cursor.noDelete()) {
				notifyError(7);
				return;
			}			
		}

		// check if the unit can be deleted
		if (m_Cursor.m_Unit.m_Type == 3 && m_Selecting == 0) {
			notifyError(4);
			return;
		}
				
		// delete selection
		beginCommand(1201);
		if (m_Selecting != 0) {
			deleteSelection();
			// delete a leading unit if any
			RTUnit prev_unit = (RTUnit)m_Cursor.m_Unit.prev;
			// Assumes a unit always precedes the cursor after a deletion; a null here would throw.
			if (prev_unit.m_Type == 14) {
				m_Cursor.gotoPrevUnit();
				deleteUnit();
			}
			mergeWords();
			endCommand();
			return;
		}
		
		// delete the char at cursor within the current word
		if (m_Cursor.m_Unit.m_Type == 1) {
			// Edits a copy and swaps it in with replaceUnit instead of changing the unit in place.
			RTWordUnit replace_word = (RTWordUnit)m_Cursor.m_Unit.cloneUnit(m_Cursor.m_Block);
			int wordpos = m_Cursor.m_WordPos;
			replace_word.deleteChar(wordpos);
			// if word becomes dispensable, delete whole unit.
			if (replace_word.isDispensable()) {
				deleteUnit();
				// The copy was never inserted, so it is released here.
				replace_word.release();
			}
			// word pos remains the same
			else {
				replaceUnit(replace_word);
				m_Cursor.m_WordPos = wordpos;
				// change to a new word at wordend
				if (m_Cursor.m_WordPos == replace_word.m_Length) {
					m_Cursor.m_Unit = (RTUnit)replace_word.next;
					m_Cursor.m_UnitIndex++;
					m_Cursor.m_WordPos = 0;
				}
			}
			mergeWords();
			endCommand();
			return;
		}

		// delete unit
		deleteUnit();

		// delete a leading unit if any
		RTUnit prev_unit = (RTUnit)m_Cursor.m_Unit.prev;
		if (prev_unit.m_Type == 14) {
			m_Cursor.gotoPrevUnit();
			deleteUnit();
		}

		// merge affected words, empty units will be deleted.
		mergeWords();

		// reset font style info
		m_CurrentFontStyleInfo.copy(m_Cursor.getFontStyle());
		m_CurrentFontStyleInfo.reset();
		notifyChange(1);
		
		endCommand();
	}
	
	//------------------------------------------------------------------------
	//                                                              deleteSelection
	private void deleteSelection()
	{
		if (m_Selecting == 2) {
			deleteCellsSelection();
		}
		else if (m_Selecting == 1) {
			if (m_Cursor.m_Unit == m_SelectTo.m_Unit && m_Cursor.m_Unit.m_Type == 1)
				deleteCharsSelection();
			else
				deleteUnitsSelection();
		}
		else if (m_Selecting == 5) {
			deleteLineSelection();
		}
		// Clears the selection whatever its kind, even if no branch above matched.
		m_Selecting = 0;
	}

	private void deleteCellsSelection()
	{
		// delete each cell's selection
		RTTableCellBlock first_cell = firstSelectedCell();
		// The table is taken before the loop because the loop moves m_Cursor.m_Block from cell to
		// cell.
		RTTableBlock table = (RTTableBlock) first_cell.m_ParentBlock;
		for (RTTableCellBlock cell = first_cell; cell != null; cell = nextSelectedCell(cell)) {
			cell.m_Invalidated = true;
			cell.m_Selected = false;
			m_Cursor.m_Block = cell;
			m_Cursor.gotoBlockHome();
			// For example, a cell of 7 units loses 5. A cell with only its 2 kept units deletes
			// nothing.
			int count = cell.m_Units.count - 2; // two units of the cell stay
			if (count > 0)
				deleteUnits(count);
		}
		// reset cell size
		table.relayout();
		// cursor location: the first cell
		m_Cursor.m_Block = first_cell;
		m_Cursor.gotoBlockHome();
	}
	
	// delete all selected units
	private void deleteUnitsSelection()
	{
		RTBlock block = m_Cursor.m_Block;
		RTUnit begin_unit, end_unit;
		int begin_wordpos, end_wordpos, begin_index, end_index;
		// ensure proper between begin and end order.
		if (m_Cursor.m_UnitIndex <= m_SelectTo.m_UnitIndex) {
			begin_unit = m_Cursor.m_Unit;
			begin_wordpos = m_Cursor.m_WordPos;
			end_unit = m_SelectTo.m_Unit;
			end_wordpos = m_SelectTo.m_WordPos;
		}
		else {
			begin_unit = m_SelectTo.m_Unit;
			begin_wordpos = m_SelectTo.m_WordPos;
			end_unit = m_Cursor.m_Unit;
			end_wordpos = m_Cursor.m_WordPos;
		}
		// split at begin position
		m_Cursor.gotoLocation(block, begin_unit, begin_wordpos);
		splitWord();
		// Read after splitWord, since the split can change the unit and the index at the cursor.
		begin_index = m_Cursor.m_UnitIndex;
		begin_unit = m_Cursor.m_Unit;
		// split at end position
		m_Cursor.gotoLocation(block, end_unit, end_wordpos);
		splitWord();
		end_index = m_Cursor.m_UnitIndex;
		// restore position
		m_Cursor.gotoLocation(block, begin_unit, 0);

		// delete units in between
		int count = end_index - begin_index;
		// For example, a begin at 4 and an end at 9 delete the 5 units from the begin onward. The
		// end unit stays.
		deleteUnits(count);
	}
	
	// delete chars if selected in a word unit
	private void deleteCharsSelection()
	{
		int begin_wordpos, end_wordpos;
		// Equal positions give a count of 0 and delete nothing.
		if (m_Cursor.m_WordPos < m_SelectTo.m_WordPos) {
			begin_wordpos = m_Cursor.m_WordPos;
			end_wordpos = m_SelectTo.m_WordPos;
		} else {
			begin_wordpos = m_SelectTo.m_WordPos;
			end_wordpos = m_Cursor.m_WordPos;
		}
		RTWordUnit word = (RTWordUnit)m_Cursor.m_Unit.cloneUnit(m_Cursor.m_Block);
		word.deleteChars(begin_wordpos, (end_wordpos - begin_wordpos));
		replaceUnit(word);
		m_Cursor.m_WordPos = begin_wordpos;
	}
	
	// delete the unit before cursor together with the unit at cursor
	private void deleteLineSelection()
	{
		m_Cursor.gotoPrevPos();
		deleteUnits(2);
	}
	
	//------------------------------------------------------------------------
	//                                                              deleteWord
	private void deleteWord()
	{
		if (m_Cursor.noDelete()) {
			notifyError(7);
			return;
		}
		if (m_Selecting != 0) {
			notifyError(4);
			return;
		}
		if (m_Cursor.m_Unit.m_Type != 1) {
			notifyError(4);
			return;
		}
		// delete the word unit
		beginCommand(1201);
		deleteUnit();
		
		// merge affected words, empty units will be deleted.
		mergeWords();
		
		// reset font style info
		m_CurrentFontStyleInfo.copy(m_Cursor.getFontStyle());
		m_CurrentFontStyleInfo.reset();
		notifyChange(1);
		
		endCommand();
	}

	//------------------------------------------------------------------------
	//                                                           deleteWordToEnd
	private void deleteWordToEnd()
	{
		if (m_Cursor.noDelete()) {
			notifyError(7);
			return;
		}
		if (m_Selecting != 0) {
			notifyError(4);
			return;
		}
		if (m_Cursor.m_Unit.m_Type != 1) {
			notifyError(4);
			return;
		}
		beginCommand(1201);
		splitWord();
		// deleteWord opens its own command inside this one and repeats the checks above.
		deleteWord();
		endCommand();
	}
	
	//------------------------------------------------------------------------
	//                                                         deleteWordToBegin
	private void deleteWordToBegin()
	{
		if (m_Cursor.noDelete()) {
			notifyError(7);
			return;
		}
		if (m_Selecting != 0) {
			notifyError(4);
			return;
		}
		if (m_Cursor.m_Unit.m_Type != 1) {
			notifyError(4);
			return;
		}
		beginCommand(1201);
		// At position 0 the whole word goes; otherwise only the part split off before the cursor
		// is deleted.
		if (m_Cursor.m_WordPos == 0) {
			deleteWord();
		}
		// split word & delete previous word
		else {
			splitWord();
			m_Cursor.gotoPrevUnit();
			deleteUnit();
		}
		endCommand();		
	}
	
	//------------------------------------------------------------------------
	//                                                              delPrevObj
	private void deletePrevObject()
	{
		// The else below pairs with the inner noSplit test. If gotoPrevPos fails nothing happens;
		// if the previous position cannot be split, gotoNextPos moves the cursor back and nothing
		// is deleted.
		if (m_Selecting != 0)
			deleteObject();
		else if (m_Cursor.gotoPrevPos())
			if (m_Cursor.noSplit())
				m_Cursor.gotoNextPos();
			else {
				// record the affected scope of deletion
				m_RelayoutScope |= 1;
				// Keeps the smallest begin index across repeated deletions. For example, with the
				// cursor at unit index 10 the begin becomes 8 and the unit two before the cursor;
				// a later value of 12 is ignored. This assumes at least two units precede the
				// cursor.
				if (m_RelayoutBeginUnitIndex >= m_Cursor.m_UnitIndex - 2) {
					m_RelayoutBeginUnitIndex = m_Cursor.m_UnitIndex - 2;
					m_RelayoutBeginUnit = (RTUnit)m_Cursor.m_Unit.prev.prev;
				}
				deleteObject();
			}
	}
	
	//------------------------------------------------------------------------
	//                                                                setWord
	private void setWord(char[] word, int len)
	{
		if (m_Cursor.noModify()) {
			notifyError(7);
			return;
		}
		if (m_Selecting != 0) {
			notifyError(3);
			return;
		}
		if (m_Cursor.m_Unit.m_Type != 1) {
			notifyError(3);
			return;
		}
		beginCommand(1301);
		// Grows the buffer to twice the needed size. For example, len 300 exceeds 256, so the
		// buffer becomes 600.
		if (len > m_BufferLen) {
			m_Buffer = new char[len * 2];
			m_BufferLen = len * 2;
		}
		for (int i = 0; i < len; i++)
			m_Buffer[i] = word[i];
		RTWordUnit new_word = RTWordUnit.newWordUnit(m_Buffer, len, m_Page.getFontStyle(m_Cursor.getParagraph(), m_CurrentFontStyleInfo));
		replaceUnit(new_word);
		endCommand();
	}
	
	//------------------------------------------------------------------------
	//                                                              setFontStyle
	private void setFontStyle(RTFontStyleInfo info, int mask)
	{
		if (m_Selecting == 2) {
			setFontStyleOnCells(info, mask);
		}
		else if (m_Selecting == 1) {
			if (m_Cursor.m_Unit == m_SelectTo.m_Unit && m_Cursor.m_Unit.m_Type == 1)
				setFontStyleOnChars(info, mask);
			else
				setFontStyleOnUnits(info, mask);
		}
		else if (m_Cursor.m_Unit.m_Type == 15)
			setFontStyleOnObject(info, mask);
		else if (m_Cursor.m_Unit.m_Type == 5) {
			int tabletype = getTableType();
			if (tabletype == 6)
				setFontStyleOnLayout(info, mask);
			else
				setFontStyleOnCursor(info, mask);
		}
		else
			setFontStyleOnCursor(info, mask);
	}
	
	public void setTableFontStyle(RTTableBlock table, RTFontStyleInfo info, int mask)
	{
		for (RTTableCellBlock cell = (RTTableCellBlock)table.m_CellBlocks.first; cell != null; cell = (RTTableCellBlock)cell.next) {
			// The cast requires the first unit of every cell to be a paragraph break.
			RTParagraphBreak paragraph = (RTParagraphBreak)cell.m_Units.first;
			for (RTUnit unit = (RTUnit)cell.m_Units.first; unit != null; unit = (RTUnit)unit.next) {
				// m_CurrentFontStyleInfo is used as scratch here and keeps the last unit's style
				// afterwards.
				m_CurrentFontStyleInfo.copy(unit.m_FontStyle);
				m_CurrentFontStyleInfo.copyProperties(info, mask);
				unit.setFontStyle(m_Page.getFontStyle(paragraph, m_CurrentFontStyleInfo));
				if (unit.m_Type == 5)
					setTableFontStyle(((RTTableUnit)unit).m_TableBlock, info, mask);
				// The paragraph is switched after the unit is styled, so a break is styled with
				// the paragraph before it.
				if (unit.m_Type == 2)
					paragraph = (RTParagraphBreak)unit;
			}
		}
	}
	
	//------------------------------------------------------------------------
	//                                                              setFontStyle
	private void setFontStyleOnCells(RTFontStyleInfo info, int mask)
	{
		// Copies are taken first because the loop below moves m_Cursor; they are restored after
		// the loop.
		RTCursor temp_cursor = new RTCursor(m_Page);
		temp_cursor.copyFrom(m_Cursor);
		RTCursor temp_selectto = new RTCursor(m_Page);
		temp_selectto.copyFrom(m_SelectTo);
		
		// check range: both cursor & selectto are on table cell blocks.
		if (m_Cursor.m_Block.m_Type != 2
		|| m_SelectTo.m_Block.m_Type != 2) {
			notifyError(6);
			return;
		}		
		if (m_Cursor.m_Block.m_ParentBlock != m_SelectTo.m_Block.m_ParentBlock) {
			notifyError(6);
			return;
		}
		
		// ok to change font styles of selected cells
		RTTextBlock cursor_block = m_Cursor.m_Block;
		beginCommand(1302);
		for (RTTableCellBlock cell = firstSelectedCell(); cell != null; cell = nextSelectedCell(cell)) { 
			// for each cell
			m_Cursor.m_Block = cell;
			m_Cursor.visitFirstParagraph();
			RTFontStyleCollection oldstyles = new RTFontStyleCollection();
			cell.captureFontStyle(oldstyles);
			RTParagraphBreak paragraph = (RTParagraphBreak)m_Cursor.m_Block.m_Units.first;
			for (RTUnit unit = (RTUnit)cell.m_Units.first; unit != null; unit = (RTUnit)unit.next) {
				m_CurrentFontStyleInfo.copy(unit.m_FontStyle);
				m_CurrentFontStyleInfo.copyProperties(info, mask);
				unit.setFontStyle(m_Page.getFontStyle(paragraph, m_CurrentFontStyleInfo));
				if (unit.m_Type == 5)
					setTableFontStyle(((RTTableUnit)unit).m_TableBlock, info, mask);
				if (unit.m_Type == 2)
					paragraph = (RTParagraphBreak)unit;
			}
			RTFontStyleCollection newstyles = new RTFontStyleCollection();
			cell.captureFontStyle(newstyles);
			
			// capture old & new styles for undo/redo
			doSetFontStyle(oldstyles, newstyles);
		}
		m_Cursor.m_Block = cursor_block;
		
		// restore cursor & selectto
		m_Cursor.copyFrom(temp_cursor);
		m_SelectTo.copyFrom(temp_selectto);
		
		markSelection();
		notifyChange(2);
		endCommand();
		// Set after endCommand; this wider scope also covers the table around the cells.
		m_RelayoutScope |= 6;
	}
	
	private void setFontStyleOnUnits(RTFontStyleInfo info, int mask)
	{
		// check range: both cursor & selectto are in same block.
		RTBlock block = m_Cursor.m_Block;
		// Units can only be restyled when both ends lie in one block.
		if (m_Cursor.m_Block != m_SelectTo.m_Block) {
			notifyError(6);
			return;
		}
		
		// ok to change font styles of selected units
		beginCommand(1302);
		RTUnit begin_unit, end_unit;
		int begin_wordpos, end_wordpos, begin_index, end_index;
		boolean cursor_first;
		// ensure proper between begin and end order.
		if (m_Cursor.m_UnitIndex <= m_SelectTo.m_UnitIndex) {
			begin_unit = m_Cursor.m_Unit;
			begin_wordpos = m_Cursor.m_WordPos;
			begin_index = m_Cursor.m_UnitIndex;
			end_unit = m_SelectTo.m_Unit;
			end_wordpos = m_SelectTo.m_WordPos;
			cursor_first = true;
		}
		else {
			begin_unit = m_SelectTo.m_Unit;
			begin_wordpos = m_SelectTo.m_WordPos;
			begin_index = m_SelectTo.m_UnitIndex;
			end_unit = m_Cursor.m_Unit;
			end_wordpos = m_Cursor.m_WordPos;
			cursor_first = false;
		}
		// split begin position, if begin is not a embed object.
		m_Cursor.gotoLocation(block, begin_unit, begin_wordpos);
		// A type 15 unit at the begin is not split.
		if (m_Cursor.m_Unit.m_Type != 15) {
			splitWord();
			begin_index = m_Cursor.m_UnitIndex;
			begin_unit = m_Cursor.m_Unit;
		}
		begin_index = m_Cursor.m_UnitIndex;
		begin_unit = m_Cursor.m_Unit;
		// split at end position
		m_Cursor.gotoLocation(block, end_unit, end_wordpos);
		splitWord();
		end_index = m_Cursor.m_UnitIndex;
		end_unit = m_Cursor.m_Unit;
		// restore position
		m_Cursor.gotoLocation(block, begin_unit, 0);
		
		// capture pre-styles of the units
		RTFontStyleCollection oldstyles = captureFontStyles(begin_unit, end_unit);
		
		// set new style
		RTParagraphBreak paragraph = m_Cursor.getParagraph();
		for (RTUnit unit = begin_unit; unit != end_unit; unit = (RTUnit)unit.next) {
			m_CurrentFontStyleInfo.copy(unit.m_FontStyle);
			m_CurrentFontStyleInfo.copyProperties(info, mask);
			unit.setFontStyle(m_Page.getFontStyle(paragraph, m_CurrentFontStyleInfo));
			if (unit.m_Type == 5)
				setTableFontStyle(((RTTableUnit)unit).m_TableBlock, info, mask);
			if (unit.m_Type == 2)
				paragraph = (RTParagraphBreak)unit;
		}
		// capture new styles
		RTFontStyleCollection newstyles = captureFontStyles(begin_unit, end_unit);

		// do command for undo/redo
		doSetFontStyle(oldstyles, newstyles);
		
		// merge words
		m_Cursor.gotoLocation(block, end_index, 0);
		mergeWords();
		end_unit = m_Cursor.m_Unit;
		end_wordpos = m_Cursor.m_WordPos;
		m_Cursor.gotoLocation(block, begin_index, 0);
		if (m_Cursor.m_Unit != end_unit) {
			mergeWords();
			begin_unit = m_Cursor.m_Unit;
			begin_wordpos = m_Cursor.m_WordPos;
		}
		else {
			mergeWords();
			begin_unit = m_Cursor.m_Unit;
			begin_wordpos = m_Cursor.m_WordPos;
			end_unit = m_Cursor.m_Unit;
			// The begin and end merged into one unit, so the end position is offset by the begin
			// position. For example, an end at 3 and a merged begin at 4 give 7.
			end_wordpos += m_Cursor.m_WordPos;
		}
		// set cursor & selection
		if (cursor_first) {
			m_Cursor.gotoLocation(block, begin_unit, begin_wordpos);
			m_SelectTo.gotoLocation(block, end_unit, end_wordpos);
		}
		else {
			m_Cursor.gotoLocation(block, end_unit, end_wordpos);
			m_SelectTo.gotoLocation(block, begin_unit, begin_wordpos);
		}
		markSelection();

		notifyChange(2);
		endCommand();
		m_RelayoutScope |= 6;
	}
}
