/*
 * Tracks an editing position as a page, a text block, a unit in that block's linked unit list,
 * that unit's index in the list, and a character offset inside a word unit. gotoPrevUnit and
 * gotoNextUnit are the basic steps: they walk unit and block links, and they move into and out of
 * the cell blocks of tables of type 3 or 8. The word, paragraph and line movements loop over these
 * two steps. The public fields are always set together, and m_UnitIndex must match m_Unit's real
 * position, which assertValid checks in debug mode. The permission checks read bits of the current
 * unit's m_Attributes and the page's read-only flag.
 */
package com.syrorio.rt.rteditor;

class RTCursor {
	/* cursor movement */
	public 	RTPage			m_Page;
	public 	RTTextBlock		m_Block;
	public 	RTUnit			m_Unit;
	/**
	 * Position of m_Unit in m_Block.m_Units, counted from 0; gotoBlockHome and gotoCell skip index
	 * 0, so after those calls it is at least 1.
	 */
	public 	int				m_UnitIndex;
	/**
	 * Character offset inside a word unit; the movement methods reset it to 0 on every other unit
	 * type.
	 */
	public 	int				m_WordPos;
	
	/**
	 * Block and unit stay null, so a goto or visit method must run before any method that reads
	 * m_Unit.
	 */
	public RTCursor(RTPage page) {
		m_Page = page;	
		m_Block = null;
		m_Unit = null;
		m_UnitIndex = 0;
		m_WordPos = 0;

	}
	
	/**
	 * Returns at once unless RTList.m_DebugMode is set. Otherwise it counts along the block's
	 * units and requires that the unit at m_UnitIndex is m_Unit, and also that the list does not
	 * end before that index.
	 */
	public void assertValid() { 
        if (!RTList.m_DebugMode)  {
        	return;
    	}
        
        RTUnit unit=(RTUnit)m_Block.m_Units.first;
        int i = 0;
        
        while(unit != null) {
            if (i == m_UnitIndex) {
            	if(m_Unit != unit) {
            	       System.out.println("Cursor invalid!");
            	       // deliberately crash in debug mode
                       ((RTCursor)null).assertValid();
            	}
            	return;
            }
            unit = (RTUnit)unit.next;
            i++;
        }
        System.out.println("Cursor invalid!");
        ((RTCursor)null).assertValid();
 	}
	
	/**
	 * A read-only page blocks every change; otherwise bit 4 of the unit's attributes blocks
	 * insertion.
	 */
	public boolean noInsert() {
		if(m_Page.m_ReadOnly)
			return true;
		
		return ((m_Unit.m_Attributes & 4) != 0);	
	}
	
	public boolean noDelete() {
		if(m_Page.m_ReadOnly)
			return true;
		
		return ((m_Unit.m_Attributes & 2) != 0);	
	}
	
	public boolean noModify() {
		if(m_Page.m_ReadOnly)
			return true;
		
		// Tests both bits with mask 6, so attributes of 2 or of 4 each make this true.
		return ((m_Unit.m_Attributes & (2 | 4)) != 0);	
	}
	
	/**
	 * Ignores the page's read-only flag and tests only bit 1.
	 */
	public boolean noSplit() {
		return ((m_Unit.m_Attributes & 1) != 0);	
	}	
	
	public void copyFrom(RTCursor cursor) {
		m_Page = cursor.m_Page;
		m_Block = cursor.m_Block;
		m_Unit = cursor.m_Unit;
		m_UnitIndex = cursor.m_UnitIndex;
		m_WordPos = cursor.m_WordPos;			
	}
	
	/**
	 * Returns null at the start of the list, and also when the previous unit is not a word unit
	 * (type 1).
	 */
	public RTWordUnit getPrevWord() {
		RTWordUnit Result;
		RTUnit prev_unit;

		prev_unit = (RTUnit) m_Unit.prev;	
		if(prev_unit == null)
			return null;

		if (prev_unit.m_Type != 1)
			return null;

		Result = (RTWordUnit) prev_unit;
		return Result;
	}
	
	/**
	 * The backward scan has no null check, so a paragraph break (type 2) must come before the
	 * cursor.
	 */
	public RTParagraphBreak getParagraph() {
		RTUnit unit;
		
		unit = (RTUnit)m_Unit.prev;
		while(unit.m_Type != 2)
			unit = (RTUnit)unit.prev;
		return (RTParagraphBreak)unit;		
	}
	
	/**
	 * Starts at m_Unit itself, so it returns m_Unit when the cursor already sits on a paragraph
	 * break (2) or an end of block (3).
	 */
	public RTUnit getEndOfParagraph() {
		RTUnit unit;
		
		unit = m_Unit;
		while(unit.m_Type != 2 && unit.m_Type != 3)
			unit = (RTUnit)unit.next;
		return unit;		
	}
	
	// returns the font style of the word unit the cursor is at or behind this unit but 
	// not before a space, if the cursor is at the first position of a word and the word
	// has a space in front, the font style of the space is returned
	public RTFontStyle getFontStyle() 
	{
		RTUnit prev_unit;
		if((m_WordPos == 0)) // at beginning of a word
		{
			if(m_Unit.isSelectableBox())
				return m_Unit.m_FontStyle;
			
			// Example: at offset 0 of a word that follows a space unit, the space's style is
			// returned; after a paragraph break, the word's own style is returned.
			prev_unit = (RTUnit)m_Unit.prev;
			if(prev_unit != null)
				// no font-style before a paragraph break
				if(prev_unit.m_Type == 2)
					return m_Unit.m_FontStyle;
				else
					return prev_unit.m_FontStyle;
		}
		return m_Unit.m_FontStyle;
	}
	
	/**
	 * Runs the same backward scan as getParagraph and returns that break's paragraph style.
	 */
	public RTParagraphStyle getParagraphStyle() {
		RTUnit unit = m_Unit;
		
		unit = (RTUnit)m_Unit.prev;
		while(unit.m_Type != 2)
			unit = (RTUnit)unit.prev;
		RTParagraphBreak pbreak = (RTParagraphBreak)unit;
		return pbreak.m_ParagraphStyle;		
	}
	
	public boolean isWordUnit() {
		return (m_Unit.m_Type == 1);
	}
	
	/**
	 * m_Unit.prev must be non-null, which holds whenever the cursor is off the block's first unit.
	 */
	public boolean isParagraphBegin() {
		RTUnit unit;

		unit = (RTUnit)m_Unit.prev;
		return(unit.m_Type == 2);
	}

	/**
	 * Unlike gotoBlockHome, this lands on the block's first unit itself, at index 0.
	 */
	public void visitFirstParagraph() {
		m_Unit = (RTUnit)m_Block.m_Units.first; 
		m_UnitIndex = 0;
		m_WordPos = 0;
	}


	/**
	 * Example: stepping back from the start of a unit onto a word of length 5 leaves m_WordPos at
	 * 4. With a zero-length word it returns false, but the unit has already changed.
	 */
	public boolean gotoPrevPos() {
		if ((isWordUnit()) && (m_WordPos > 0)) {
			m_WordPos--;
			return true;
		}
		if (!gotoPrevUnit())
			return false;
		
		if (isWordUnit()) {
			RTWordUnit word = (RTWordUnit)m_Unit;
			if (word.m_Length<=0) {
		           System.out.println("encounter zero length word!");
				   return false;
			    }				       
			
			m_WordPos = (word.m_Length - 1);
			return true;
		} else {
			m_WordPos = 0;
		}
		return true;
	}
	
	/**
	 * Example: in a word of length 3 the offset moves 0, 1, 2, and the next call moves to the next
	 * unit at offset 0.
	 */
	public boolean gotoNextPos() {
		if (isWordUnit()) {
			RTWordUnit word = (RTWordUnit)m_Unit;

			if (m_WordPos < (word.m_Length - 1)) {
				m_WordPos++;
				return true;
			}
		}
		if (!gotoNextUnit())
			return false;		
		if (isWordUnit()) {
			RTWordUnit word = (RTWordUnit)m_Unit;
			if (word.m_Length<=0) {
		           System.out.println("encounter zero length word!");
				   return false;
			    }				       
			
			m_WordPos = 0;
			return true;
		} else {
			m_WordPos = 0;
		}
		return true;
	}
	
	/**
	 * From inside a word this goes back to offset 0 of the same word. From offset 0, or from any
	 * other unit type, it moves to the previous unit.
	 */
	public boolean gotoPrevWordBegin() {
	
        if (isWordUnit() && (m_WordPos != 0))
        {
            m_WordPos = 0;
            return true;
        }

        if (!gotoPrevUnit())
            return false;

        m_WordPos = 0;
        return true;

	}
		
	/**
	 * Moves to the start of the next unit from any offset, including the middle of a word.
	 */
	public boolean gotoNextWordBegin() {
		
		if (!gotoNextUnit())
			return false;
		
		m_WordPos = 0;
		return true;
	}
	
	/**
	 * Moves back at least one unit first, so from the start of a paragraph it reaches the start of
	 * the previous paragraph.
	 */
	public boolean gotoPrevParagraphBegin() {
		
		if (!gotoPrevUnit())
			return false;
	
		while (!isParagraphBegin()) {
			if (!gotoPrevUnit())
				return false;
		}

		return true;
	}

	public boolean gotoNextParagraphBegin()	{
		if (!gotoNextUnit())
			return false;

		while (!isParagraphBegin()) {
			if (!gotoNextUnit())
				return false;
		}

		return true;
	}
	
	public boolean gotoLineBegin()	{
		// already on the first unit of the line: only move to its start
		if (m_Unit == m_Unit.m_Line.m_FirstUnit)
		{
			if (m_WordPos != 0)
				m_WordPos = 0;
			return true;
		}

		// Each gotoPrevUnit call resets m_WordPos, so the cursor ends at offset 0 of the line's
		// first unit.
		if (!gotoPrevUnit())
			return false;

		while (m_Unit != m_Unit.m_Line.m_FirstUnit) {
			if (!gotoPrevUnit())
				return false;
		}
		
		return true;
	}
	
	/**
	 * Walks forward until the unit belongs to another line, then steps back one position onto the
	 * last position of the original line. If the units run out first, the cursor stays on the last
	 * unit reached.
	 */
	public boolean gotoLineEnd() {
		RTLine current_line = m_Unit.m_Line;

		if (!gotoNextUnit())
			return false;

		while (m_Unit.m_Line == current_line) {
			if (!gotoNextUnit()) {
				return true;
			} 
		}
		    
		gotoPrevPos();		

		return true;
	}
	
	/**
	 * Both page movements switch to the page's top-level block before positioning.
	 */
	public boolean gotoPageBegin() {
		m_Block = m_Page.m_ToplevelBlock;
		return gotoBlockHome();
	}
	
	public boolean gotoPageEnd() {
		m_Block = m_Page.m_ToplevelBlock;
		return gotoBlockEnd();
	}
	
	public boolean gotoBlockHome() {
		
		RTTextBlock block = m_Block;
		
		// Skips the block's first unit; gotoLocation(RTBlock, RTUnit, int) and gotoCell skip it
		// the same way.
		m_Unit = (RTUnit)block.m_Units.first.next;
		m_UnitIndex = 1;
		m_WordPos = 0;
		return true;
	}
	
	public boolean gotoBlockEnd() {
		RTTextBlock block = m_Block;
		
		// Offset 0 is set even when the last unit is a word.
		m_Unit = (RTUnit)block.m_Units.last; 
		m_UnitIndex = block.m_Units.count - 1;
		m_WordPos = 0;
		return true;
	}
	
	public boolean gotoNextCell() {
		// With no sibling block, returns false and leaves the cursor unchanged.
		if (m_Block.next == null) {
		    		return false;
		}

		m_Block = (RTTextBlock)m_Block.next;
		
		return gotoBlockHome();				
	}
	
	public boolean gotoPrevCell() {
		if (m_Block.prev == null) {
		    		return false;
		}

		m_Block = (RTTextBlock)m_Block.prev;
		return gotoBlockHome();				
	}

	/**
	 * Takes the position exactly as given, including the block's first unit, and finds the index
	 * by walking prev links.
	 */
	public boolean visitLocation(RTBlock block, RTUnit unit, int word_pos) {
		m_Block = (RTTextBlock)block;
		m_Unit = unit;
		m_UnitIndex = unit.getElementIndex();
		m_WordPos = word_pos;
		return true;
	}

	public boolean gotoLocation(RTBlock block, RTUnit unit, int word_pos) {
		m_Block = (RTTextBlock)block;
		m_Unit = unit;
		m_UnitIndex = unit.getElementIndex();
		m_WordPos = word_pos;

        // Differs from visitLocation only here: it moves off the block's first unit onto the
        // second.
        if (m_Unit == m_Block.m_Units.first) {
			m_Unit = (RTUnit)m_Unit.next;
			m_UnitIndex++;
		}

		return true;
	}
	
	public boolean gotoLocation(int blockid, int unit_index, int word_pos) {  
		int	i = 0;

		m_Block = (RTTextBlock)m_Page.getBlock(blockid);
		m_UnitIndex = unit_index;
		// unit_index must lie within the block's list.
		m_Unit = (RTUnit)m_Block.m_Units.getElementAt(m_UnitIndex);
		m_WordPos = word_pos;
	  
		return true;
	}  

	public boolean gotoLocation(RTBlock block, int unit_index, int word_pos) {
		m_Block = (RTTextBlock)block;
		m_UnitIndex = unit_index;
		m_Unit = (RTUnit)m_Block.m_Units.getElementAt(m_UnitIndex);
		m_WordPos = word_pos;

		return true;
	}
	
	public boolean gotoPrevUnit() {
		RTTableBlock parent_block;
		RTUnit prev_unit;
		RTBlock prev_block;
		RTTableBlock table;
		RTTableUnit table_unit;

		prev_unit = (RTUnit)m_Unit.prev;
		// True when the cursor is on the block's second unit, so stepping back leaves the block. A
		// non-null parent must be an RTTableBlock because of the cast. Parents of type 6 or 7 stop
		// the move; otherwise the cursor goes to the end of the previous sibling, or else out onto
		// the table unit.
		if(prev_unit.prev == null) {
			parent_block =  (RTTableBlock)m_Block.m_ParentBlock; 
            if ((parent_block != null) && ((parent_block.m_Type == 6) || (parent_block.m_Type == 7)))
                  return false;

			prev_block =  (RTBlock)m_Block.prev;
	    
			if (prev_block != null) {
				m_Block = (RTTextBlock)prev_block;
				return gotoBlockEnd();
			}

			if (parent_block != null) {
	        	table = (RTTableBlock)parent_block;
	        	// step out of the table onto its table unit in the parent block
				m_Block = (RTTextBlock)table.m_ParentBlock;

				m_Unit = table.m_TableUnit;
				m_UnitIndex = m_Unit.getElementIndex();
				m_WordPos = 0;
				return true;
			}
		
			return false;	
		}

		m_UnitIndex--;
		m_Unit = prev_unit;
		m_WordPos = 0;

		// A table unit of a table of type 3 or 8 is not stopped on; the cursor enters the table's
		// last cell at its last unit.
		if (m_Unit.m_Type == 5) {
	    		table_unit = (RTTableUnit)m_Unit;
			table = table_unit.m_TableBlock;
			if ((table.m_Type == 3) || (table.m_Type == 8)) {
				  RTTableCellBlock cell= (RTTableCellBlock)table.m_CellBlocks.last;
				  m_Block = (RTTextBlock)cell;
				  m_Unit = (RTUnit)m_Block.m_Units.last; 

				  m_UnitIndex = m_Unit.getElementIndex();
				  m_WordPos = 0;

				  return true;
			}
		}
		return true;
	}
	
	public boolean gotoNextUnit() {
		RTTableBlock parent_block;
		RTUnit next_unit;
		RTBlock next_block;
		RTTableBlock table;
		RTTableUnit table_unit;

		next_unit = (RTUnit)m_Unit.next;
		
		// Checked before the end-of-list test, so a table unit of a type 3 or 8 table is entered
		// at its first cell's second unit instead of being passed over.
		if(m_Unit.m_Type == 5) {
		   table_unit = (RTTableUnit)m_Unit;
		   table= table_unit.m_TableBlock;
		   if ( (table.m_Type == 3) || (table.m_Type == 8) ) {
		         RTTableCellBlock cell = (RTTableCellBlock)table.m_CellBlocks.first;		   
  			   m_Block = (RTTextBlock)cell;
			   m_Unit = (RTUnit)m_Block.m_Units.first.next;
	                   m_UnitIndex = m_Unit.getElementIndex(); 
			   m_WordPos = 0;
			   return true;
		   }
	        }	
	
		// At the end of the block, parents of type 6 or 7 stop the move. Otherwise the cursor goes
		// to the next sibling's home, or else onto the unit after the table unit in the enclosing
		// block.
		if(next_unit == null) {
			parent_block =  (RTTableBlock)m_Block.m_ParentBlock;

            if ((parent_block != null) && ((parent_block.m_Type == 6) || (parent_block.m_Type == 7)))
                  return false;

			next_block =  (RTBlock)m_Block.next;
			if (next_block != null) {
				m_Block = (RTTextBlock)next_block;
				return gotoBlockHome();
			}
			
			if (parent_block != null) {
			    table = (RTTableBlock)parent_block; 
                // step out of the table onto the unit following its table unit
				m_Block = (RTTextBlock)table.m_ParentBlock;

				m_Unit = table.m_TableUnit;
				m_Unit = (RTUnit)m_Unit.next;
				m_UnitIndex = m_Unit.getElementIndex();
				m_WordPos = 0;
				return true;			}

			return false;	
		}
	
		m_UnitIndex++;
		m_Unit = next_unit;
		m_WordPos = 0;

		return true;
	}

	/**
	 * Finds the table from a table unit under the cursor or, in a block of type 2, from the
	 * block's parent. If getCell returns null, the cursor is left unchanged.
	 */
	public boolean gotoCell(int row, int column) {

		RTTableCellBlock cell = null;
		RTTableBlock m_TableBlock;

		if (m_Unit.m_Type == 5) {
			RTTableUnit table_unit = (RTTableUnit)m_Unit;
			m_TableBlock = table_unit.m_TableBlock;
		} else if(m_Block.m_Type == 2) {
			m_TableBlock = (RTTableBlock)m_Block.m_ParentBlock;
		} else
			return false;

		cell = m_TableBlock.getCell(row, column);
		if(cell == null)
			return false;

		m_Block = cell;
		m_Unit = (RTUnit)m_Block.m_Units.first.next;
		m_UnitIndex = m_Unit.getElementIndex();
		m_WordPos = 0;
		return true;
	}
}
