package com.syrorio.rt.rteditor;

public class RTCommandHandler
{

    public RTPage m_Page = null;

    // Position in the content
    //
    public RTCursor m_Cursor = null;

    // Other position info
    //
    public RTCursor m_SelectTo = null;
    public RTCursor m_TempCursor = null;

    public RTFontStyleInfo m_CurrentFontStyleInfo = null;

    public RTParagraphStyleInfo m_CurrentParagraphStyleInfo = null;


    // During the detection process, this block, unit and wordpos index
    // are tracked, so that once the detection is over, a fast movement
    // of the cursor can be made.
    // Many of the detectXXXX functions can determine a lot more than the actual
    // detected object. For example they might also determine e.g. which
    // block, unit and wordpos index is behind the coordinates.
    public int m_DetectionMode = 0;
    /**
     * 0 means nothing was hit. The setters use 1 for a unit, 2 for a table edge, 3 for an already
     * selected unit, 4 for a twistie, 5 for a container and 6 for a resizer.
     */
    public int m_DetectedType = 0;

    public int    m_SelectingFrom      = 1;
    public RTBlock m_DetectedBlock    = null;
    public RTUnit  m_DetectedUnit     = null;
    public int    m_DetectedWordPos    = 0;

    public RTBlock     m_DetectedContainer  = null;

    /* Table columns */

    public RTTableBlock m_DetectedTable       = null;
    public int          m_DetectedTableEdge    = 0;

    public RTParagraphBreak m_DetectedTwistie = null;

    /* Image and Table resizing */

    /* Resize Handle properties */

    public int m_DetectedResizer             = 0;
    public int m_DetectedResizerX1, m_DetectedResizerY1;
    public int m_DetectedResizerX2, m_DetectedResizerY2;
    public int m_DetectedResizerXOffset;
    public int m_DetectedResizerYOffset;

    public int m_Resizer;

    public RTUnit      m_ResizeUnit = null;
    public RTBlock     m_ResizeUnitBlock = null;

    public int m_ResizeBoxX1       = 0;
    public int m_ResizeBoxY1       = 0;
    public int m_ResizeBoxX2       = 0;
    public int m_ResizeBoxY2       = 0;

    public int m_ResizeXOffset      = 0;
    public int m_ResizeYOffset      = 0;

    public int m_DragBoxX1         = 0;
    public int m_DragBoxY1         = 0;
    public int m_DragBoxX2         = 0;
    public int m_DragBoxY2         = 0;

    public RTTableBlock m_TableBeingResized = null;
    public int m_EdgeBeingResized;  // this column width is adjusted

    public int    m_Selecting          = 0;
    public RTUnit  m_ActivatedUnit        = null;

    public int   m_CursorY = 0;

    public int m_RelayoutScope = 0;


    /**
     * Scratch buffer for building new words. Only index 0 is written, and newWordUnit is always
     * given length 1, so the rest of the array is never read.
     */
    private char m_Buffer[] = new char[256];
    /**
     * A single clipboard shared by every handler. copySelectionTo and moveSelectionTo both copy or
     * cut into it and then paste straight back out, so it only holds data for the length of one of
     * those calls.
     */
    private static RTTransferable m_internalClipdata = new RTTransferable();



	private void selectToPos(int x, int y)
	{
		if (m_Selecting!=0)
			clearSelection();

		if (m_Cursor.noSplit())  // Cannot split Read-only content
		{
			// Cannot split for selecting (Editing can't occur here)
			notifyError(2);
			return;
		}

		// Mode 1 is only in force during this one detection, and it is put back to 0 straight
		// after.
		m_DetectionMode = 1;

		detectObject(x, y); // Toplevel block retains m_x/y coordinates for us

		m_DetectionMode = 0;
		// Save the old selection end so that every failure below can restore it.
		m_TempCursor.copyFrom(m_SelectTo);

		// Positions the cursor in the block that detected the coordinates
		if (m_DetectedType != 0)
		{
			// Need to do this special check since Current Container gets selected with
			// a click on the image
			if ((m_DetectedType == 5) &&
				(m_Cursor.m_Block.m_ParentBlock != null)  	&&
				((m_Cursor.m_Block.m_ParentBlock.m_Type == 6) ||
				 (m_Cursor.m_Block.m_ParentBlock.m_Type == 7)))
			{
				m_SelectTo.gotoLocation(m_Cursor.m_Block,
							   (RTUnit)(m_Cursor.m_Block.m_Units.last),
							   0);
				markSelection();
				notifyChange(2);
				return;
			}

			if (!m_SelectTo.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos))
			{
				notifyError(2);
				m_SelectTo.copyFrom(m_TempCursor);
			}
		}

		// In word-wise selection the detected position only picks the word. Snap the end to the
		// word boundary instead. This cast expects the unit to be a word whenever m_WordPos is not
		// 0.
		if ((m_SelectingFrom == 2) && (m_SelectTo.m_WordPos != 0))
		{
			RTWordUnit  word = (RTWordUnit)(m_SelectTo.m_Unit);

			// We have used the cursorpos in the word to determine which word
			// to highlight. So we need to now determine which end of the word
			// (begin/end) to position the cursor  into

			m_SelectTo.gotoNextWordBegin();

			// If the word is delimited, then ::nextWordBegin will position the
			// new cursorpos 1 word further
			if (word.isDelimited())
				m_SelectTo.gotoPrevPos();
		}


		if (m_SelectTo.noSplit()) // Cannot split Read-only block
		{
			if (m_Page.m_Mode == 3)
			{
				// Step the selection end towards the cursor, position by
				// position, until it no longer refers to read-only content.
				do
				{
					if (m_SelectTo.noSplit())
					{
						// determine position relative to the cursor
						if (y > m_CursorY)
							// Below cursor, so need to use prev
							{
							if (!m_SelectTo.gotoPrevPos())
								{
								// this situation happens when you try and
								// select in order to delete but hit <bof>
								notifyError(2);
								m_SelectTo.copyFrom(m_TempCursor);
								break;
								}
							}
						else
							// Above cursor, so use Next
							{
							if (!m_SelectTo.gotoNextPos())
								{
								notifyError(2);
								m_SelectTo.copyFrom(m_TempCursor);
								break;
								}
                            }

					}
					else
					{
						break;
					}
				}
				while (true);
			}
			else
			{
				notifyError(2);
				m_SelectTo.copyFrom(m_TempCursor);
			}
		}

		// If where we are and where we want to go are in different blocks,
		// what we do gets complicated.
		if (m_Cursor.m_Block != m_SelectTo.m_Block)
		{
			// if this is a difference in where we are due to Table editing
			// turn into block marking, or deny
			if ((m_SelectTo.m_Block.m_Type == 2) &&
				(m_SelectTo.m_Block.m_ParentBlock.m_ParentBlock == m_Cursor.m_Block))

				{
				m_SelectTo.gotoLocation(m_Cursor.m_Block, (RTUnit)(((RTTableBlock)(m_SelectTo.m_Block.m_ParentBlock)).m_TableUnit.next), 0);
				markSelection();
				notifyChange(2);
				return;
				}

			// otherwise highlight part within each cell, and mark selected cell.
			if ((m_Cursor.m_Block.m_Type == 2) &&
				(m_SelectTo.m_Block.m_Type == 2) &&
				(m_Cursor.m_Block.m_ParentBlock == m_SelectTo.m_Block.m_ParentBlock))
				{
				if (m_Cursor.m_Block.m_ParentBlock.m_Type == 7)
					{
					// Select to the end of the current cell
					m_SelectTo.gotoLocation(m_Cursor.m_Block, (RTUnit)(m_Cursor.m_Block.m_Units.last), 0);
					markSelection();
					notifyChange(2);
					return;
					}


				// Select the rest of the cell you're in and
				// don't worry about moving on.

				markSelection();
				notifyChange(2);
				return;

				}


			// Any other selection across blocks is refused.
			notifyError(2);
			m_SelectTo.copyFrom(m_TempCursor);
			return;
		}

		if (m_SelectTo.m_Unit.m_Type == 5)
			{
			// Put the selection end past a unit of this type.
			m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit)(m_SelectTo.m_Unit.next), 0);
			}


		markSelection();
		notifyChange(2);
    }





	public void selectImageUnit(RTImageUnit image_unit)
	{
		if (m_Selecting != 0)
			endSelection();

		m_SelectTo.copyFrom(m_Cursor);

		// Unit and UnitIndex are moved together so the cursor stays consistent. The selection then
		// covers exactly the one unit at the cursor.
		m_SelectTo.m_UnitIndex = m_SelectTo.m_UnitIndex + 1;
		m_SelectTo.m_Unit = (RTUnit)(m_SelectTo.m_Unit.next);
		image_unit.m_Activated = true;
		m_ActivatedUnit = image_unit;
		// 3 marks an activated image. selectFrameUnit uses 4 for a frame.
		m_Selecting = 3;

		notifyChange(2);
    }



	private void selectFrameUnit(RTFrameUnit frame_unit)
	{
		if (m_Selecting != 0)
			endSelection();

		m_SelectTo.copyFrom(m_Cursor);

		m_SelectTo.m_UnitIndex = m_SelectTo.m_UnitIndex + 1;
		m_SelectTo.m_Unit = (RTUnit)(m_SelectTo.m_Unit.next);
		frame_unit.m_Activated = true;
		m_ActivatedUnit = frame_unit;
		m_Selecting = 4;

		notifyChange(2);
    }



    // Toplevel detection of objects
    //
    public void detectObject(int x, int y)
    {
        // Reset first, so that if no block claims the point the type stays 0. gotoPos and
        // selectToPos depend on this.
        m_DetectedType = 0;
        m_Page.m_ToplevelBlock.detectObject(this, x, y);
    }


    // Move cursor to detected object. This method directly uses the DetectedXX
    // instance variables
    //
    private boolean gotoPos(RTCursor cursor, int x, int y)
    {
        detectObject(x, y);
        if (m_DetectedType == 0)
            return false;

      return (cursor.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos));
    }


	public void setDetectedUnit(RTBlock block, RTUnit unit, int wordpos)
	{
		// A detected type 14 unit is never stored. The unit after it is used instead.
		if (unit.m_Type == 14)
			// In this case we select the next unit
			unit = (RTUnit)(unit.next);

	    m_DetectedType    = 1;
	    m_DetectedBlock      	= block;
	    m_DetectedUnit      	= unit;
	    m_DetectedWordPos      	= wordpos;

		// A first unit has no prev. Move to the next unit at word position 1, so callers that read
		// prev from the cursor unit always find one.
		if (m_DetectedUnit.prev == null)
		{
			// This unit is the first unit in the Current Box. Thus we are selecting
			// the beginning of the Box.
			m_DetectedUnit      = (RTUnit)(m_DetectedUnit.next);
			m_DetectedWordPos   = 1;
		}

		// This tests the unit that was passed in (after the type 14 step), not the one moved to
		// above.
		if (unit.m_Selected)
			m_DetectedType = 3;

	}


	public void setDetectedUnitResizer(RTBlock  block, RTUnit unit, int resizer, int x1, int y1, int x2, int y2, int resizexoffset, int resizeyoffset)
	{
  	m_DetectedType = 6;
	m_DetectedBlock      = block;
	m_DetectedUnit       = unit;

	m_DetectedResizer    = resizer;
	m_DetectedResizerX1  = x1;
	m_DetectedResizerY1  = y1;
	m_DetectedResizerX2  = x2;
	m_DetectedResizerY2  = y2;

	m_DetectedResizerXOffset  = resizexoffset;
	m_DetectedResizerYOffset  = resizeyoffset;
	}


	private void initResizer()
	{
	m_ResizeUnitBlock = m_DetectedBlock;
	m_ResizeUnit      = m_DetectedUnit;
	m_Resizer         = m_DetectedResizer;
	m_ResizeBoxX1     = m_DetectedResizerX1 ;
	m_ResizeBoxX2     = m_DetectedResizerX2;
	m_ResizeBoxY1     = m_DetectedResizerY1;
	m_ResizeBoxY2     = m_DetectedResizerY2;

	// The drag box starts equal to the resize box, and both come from the last detection.
	m_DragBoxX1		  = m_DetectedResizerX1;
	m_DragBoxX2		  = m_DetectedResizerX2;
	m_DragBoxY1		  = m_DetectedResizerY1;
	m_DragBoxY2		  = m_DetectedResizerY2;

	m_ResizeXOffset = m_DetectedResizerXOffset;
	m_ResizeYOffset = m_DetectedResizerYOffset;
	}

	public void setDetectedTableEdge(RTTableBlock table, int column)
	{
      m_DetectedType       = 2;
      m_DetectedTable      = table;
      m_DetectedTableEdge  = column;
    }



	public void setDetectedTwistie(RTParagraphBreak pbreak)
	{
      m_DetectedType       = 4;
      m_DetectedTwistie    = pbreak;
    }


	public void setDetectedContainer(RTBlock container)
	{
     m_DetectedType      = 5;
     m_DetectedContainer = container;
    }


	// Remember the table and column edge being dragged.
	//
	private void dragEdgeBegin(int x, int y)
	{
		m_TableBeingResized  = m_DetectedTable;
		m_EdgeBeingResized   = m_DetectedTableEdge;
	}

	private void dragEdgeContinue(int x, int y)
	{
	}


	private void dragEdgeDone(int x, int y)
	{
		// Cells are laid out before the new width is applied at drag x.
		m_TableBeingResized.layoutCells();
		m_TableBeingResized.onColumnWidthChanged(m_EdgeBeingResized, x);

        //
        // Set the Cursor out of our Column Block, since it is possible it
        // is affected by the following change in layout
        //

        RTUnit eu = m_Cursor.m_Unit;
        RTBlock eb = m_Cursor.m_Block;
        int ewp = m_Cursor.m_WordPos;

	    // Park the cursor on the table unit in the parent block while the table properties change.
	    // The position saved above is restored afterwards.
	    m_Cursor.gotoLocation(m_TableBeingResized.m_ParentBlock,
							m_TableBeingResized.m_TableUnit,
							0);

		// Work on a copy of the table info filled with absolute widths, then apply it as a normal
		// table property change.
		RTTableInfo tbi = new RTTableInfo(m_TableBeingResized.m_TableInfo);
		m_TableBeingResized.getAbsSpecWidths(tbi);
		setTableProperties(tbi);

		m_Cursor.gotoLocation(eb, eu, ewp);

	}


	private void copySelectionTo(int x, int y)
	{
		RTTableCellBlock destcell = null;
		boolean selecting_unit = false;

		// Checked before the cursor moves, since moveToPos changes m_Cursor.
		if (m_Cursor.m_Unit.m_Type == 14)
			selecting_unit = true;


		if (m_Page.m_ReadOnly)
		{
			notifyError(7);
			return;
		}

		// Copy before moving, because moveToPos repositions the cursor and with it the selection.
		copySelectionNC(m_internalClipdata);
		moveToPos(x,y);

		beginCommand(2102);

		pasteSelectionNC(m_internalClipdata);

		// The cell is captured inside the command but relaid out only after endCommand.
		if (m_Cursor.m_Block.m_Type == 2)
			// Can't do with Cursor at the moment
			destcell = (RTTableCellBlock)(m_Cursor.m_Block);

		endCommand();

		if (destcell != null)
			destcell.relayout();

		if (selecting_unit)
			clearSelectedUnit();

	}



	private void moveSelectionTo(int x, int y)
	{
      RTTableCellBlock srccell = null;
      RTTableCellBlock destcell = null;

      if (m_Page.m_ReadOnly)
	  {
		notifyError(7);
		return;
	  }

	  beginCommand(2101);

	  if (m_Cursor.m_Block.m_Type == 2)
		// Can't do with Cursor at the moment
		srccell = (RTTableCellBlock)(m_Cursor.m_Block);

      cutSelectionNC(m_internalClipdata);

      m_TempCursor.copyFrom(m_Cursor);
      // Goes to the position found by the last detection. On failure the cut is already made; the
      // cursor is restored and the command is still ended, so begin and end stay paired.
      if (!m_Cursor.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos))
	  {
		notifyError(1);
		m_Cursor.copyFrom(m_TempCursor);
		endCommand();
		return;
	  }

      //
      // Now we have to reset the Font style to the Font style *BEFORE* the
      // cut selection with which we want to place the pasted data
      //

      m_CurrentFontStyleInfo.copy(getSelectionFontStyle());
      m_CurrentFontStyleInfo.reset();

      notifyChange(1);

      pasteSelectionNC(m_internalClipdata);

      if (m_Cursor.m_Block.m_Type == 2)
		// Can't do with Cursor at the moment
		destcell = (RTTableCellBlock)(m_Cursor.m_Block);

	  endCommand();

	  if (srccell != null)
		srccell.relayout();

	  if (destcell != null)
			destcell.relayout();

    }


    //-----------------------------------------------------------------
    // This method handles typing regular characters at the current
    // cursor position
    //
    // The following cases are handled:
    //
    //  1) Insert char in the current/prev word
    //  2) Insert a new word with the char in it
    //  3) Split the current word to put in a new char
    //
    //-----------------------------------------------------------------
    private void insertChar(char c)
    {

		RTUnit prev_unit = null;
		RTWordUnit replace_word = null;
		RTWordUnit word = null;
		RTWordUnit prev_word = null;
		RTWordUnit new_word = null;
		int wordpos = 0;

		if (m_Cursor.noInsert())
			{
			notifyError(7);
			return;
			}

		// In mode 3 only letters, digits and '_' build words. Any other character becomes its own
		// token unit.
		if ((m_Page.m_Mode == 3) && (!Character.isDigit(c)) && (!Character.isLowerCase(c)) && (!Character.isUpperCase(c)) && (c != '_'))
			{
	 		// If you're not one of the allowed characters then you are a de-limiter.
			insertTokenUnit(c);
			return;
			}

		beginCommand(1101);

		// The selection is deleted inside the same command, so a typed-over selection is one
		// command.
		if (m_Selecting != 0)
    	{
     		deleteSelection();
      		mergeWords();
    	}

		//
		// Test if we can simply insert char, maybe after a replaceUnit
		//
		
		if ((m_Cursor.m_Unit.m_Type != 1) ||
	 		(m_Cursor.m_WordPos == 0))
		{
			prev_unit = (RTUnit)(m_Cursor.m_Unit.prev);
			if (prev_unit.m_Type == 1)
			{
				prev_word = (RTWordUnit) prev_unit;
				if (prev_word.m_FontStyle.equals(m_CurrentFontStyleInfo) && (!prev_word.isDelimited()))
				{
					// 1) Insert char in prev word
					replace_word = (RTWordUnit) prev_word.cloneUnit(m_Cursor.m_Block);
					replace_word.appendChar(c);
					m_Cursor.gotoPrevUnit();
					replaceUnit(replace_word);
					m_Cursor.gotoNextUnit();

					endCommand();
					return;
				}
			}	
		}

	    //
	    // Outside a word, the character always needs a new word
		// to be inserted at the current cursor position
	    //

		if (m_Cursor.m_Unit.m_Type != 1)
		{
			// Create a new word of this character
			// And insert it in/before the current unit
			m_Buffer[0] = c;
			word = RTWordUnit.newWordUnit(m_Buffer,
					      1,
					      m_Page.getFontStyle(m_Cursor.getParagraph(),
								  m_CurrentFontStyleInfo));

			insertUnit(word);

			endCommand();
			return;

		}

		//
		// The cursor is INSIDE a word. We can safely cast it to word unit.
		//

		word = (RTWordUnit)(m_Cursor.m_Unit);

		//
		// is the current text matching our format?
		//

		if (m_CurrentFontStyleInfo.equals(word.m_FontStyle))
		{
			//
			// 1) Insert character just before cursor.
			//

			replace_word = (RTWordUnit) word.cloneUnit(m_Cursor.m_Block);
			replace_word.insertChar(m_Cursor.m_WordPos, c);

			// Kept because the cursor position is set again after replaceUnit. For example, cursor
			// 2 in "cat" with 'x' gives "caxt" and a cursor at 3.
			wordpos = m_Cursor.m_WordPos;
			// Move one further than the inserted char
			replaceUnit(replace_word);
			m_Cursor.m_WordPos = wordpos + 1;
			endCommand();
			return;
		}

		//
		// The format of the current word does not match the current font style.
		// Split the current word at the cursor.
		//

		splitWord();

		//
		// Create a new word of this character
		// And insert it at the cursor position
		//

		m_Buffer[0] = c;

		new_word = RTWordUnit.newWordUnit(m_Buffer,
							  1,
							  m_Page.getFontStyle(m_Cursor.getParagraph(),
							  m_CurrentFontStyleInfo));
		insertUnit(new_word);

		endCommand();		
	}


	private void insertSpace()
	{
		RTWordUnit replace_word = null;
		RTWordUnit prev_word = null;
		int condition = 0;

		if  (m_Cursor.noInsert())
			{
			notifyError(7);
			return;
			}

		// In mode 3 and in PRE paragraphs, spaces are token units rather than part of a word.
		if (m_Page.m_Mode == 3)
			{
			// In code mode a space is inserted as a token unit
			insertTokenUnit(' ');
			return;
 			}


		if ((m_CurrentParagraphStyleInfo.m_Template != null) && (m_CurrentParagraphStyleInfo.m_Template.equalsIgnoreCase("PRE")))
			{
			// In preformatted text a space is inserted as a token unit
			insertTokenUnit(' ');
			return;
 			}


		if ((m_Selecting == 0) && (m_Cursor.m_Unit.m_Type == 1))
		{
			//
			// Remove the space coming in case we already have space
			// Only do this in case of empty selection,(as this can vaporize selection)
			//
			// This strategy facilitates the way selection typing means delete selection and type over.
			//
			RTWordUnit word = (RTWordUnit)(m_Cursor.m_Unit);
      		// If a space already follows the cursor, typing a space just steps over it. This
      		// returns before beginCommand, so no command is opened.
      		if ((word.m_Chars[m_Cursor.m_WordPos] == ' '))
			{
	       		// Skip over the next space
	       		m_Cursor.gotoNextPos();
	       		return;
	  		}
     	}



		//
		// We "process" at most 1 space for one press of space-bar
		// i.e. 3 spaces => enter space 3x or press insertSpace method 3x
		//
		beginCommand(1102);

   		if (m_Selecting!=0)
    		{
     		deleteSelection();
      		mergeWords();
    		}

		RTUnit prev_unit = (RTUnit)(m_Cursor.m_Unit.prev);

		//
		// Here we have quite a complex checks for pre-required conditions.
		//
		// With the help of condition we can perform the "real" insertSpace actions
		// in a modular way
		//

		if ((prev_unit.m_Type == 1) && (m_Cursor.m_WordPos == 0))
		{
			//
			// Cursor is at the start of a unit that follows a word.
			// We simply insert a space at the Word-boundary
			//
			prev_word = (RTWordUnit) prev_unit;

			if (prev_word.isDelimited())
			{
				//
				// Inserting a space beside a delimiter.
				// We don't want a word starting with a delimiter.
				// Insert a &nbsp; instead.
				//
				if (prev_word.m_FontStyle.equals(m_CurrentFontStyleInfo))
				{
		 			// insertChar opens its own command inside this one.
		 			insertChar((char)160);
		 			endCommand();
		 			return;
				}
				else
				{
					// Create a new word of this character
					// And insert it in/before the current unit
					m_Buffer[0] = ' ';
					RTWordUnit word = RTWordUnit.newWordUnit(m_Buffer,
									 1,
									 m_Page.getFontStyle(m_Cursor.getParagraph(),
									 m_CurrentFontStyleInfo));

					insertUnit(word);
					endCommand();
					return;
				}	
			}
			else
			{
				if (prev_word.m_FontStyle.equals(m_CurrentFontStyleInfo))
				{
					// Condition 1 appends the space to the previous word. Condition 2 means the
					// cursor is inside a word.
					condition = 1;
				}
				else
				{
					// Create a new word of this character
					// And insert it in/before the current unit
					m_Buffer[0] = ' ';
					RTWordUnit word = RTWordUnit.newWordUnit(m_Buffer,
									       1,
									       m_Page.getFontStyle(m_Cursor.getParagraph(),
									       m_CurrentFontStyleInfo));

					insertUnit(word);
					endCommand();
					return;
				}
			}
		}
	
		if (m_Cursor.m_Unit.m_Type == 1 && (m_Cursor.m_WordPos != 0))
		{
	    	//
	    	// The cursor is inside a Word
	    	//
	    	condition = 2;
		}
	
		if (condition == 0)
		{
			if (prev_unit.m_Type != 1)
			{
				//
				// Add new word after a non-word unit
				//
				m_Buffer[0] = ' ';
				RTWordUnit word = RTWordUnit.newWordUnit(m_Buffer,
								       1,
								       m_Page.getFontStyle(m_Cursor.getParagraph(),
								       m_CurrentFontStyleInfo));
				insertUnit(word);
			}
			endCommand();
			return;
		}
	
		if (condition == 1)
		{
	    	//
	    	// Append the space to the previous word
	    	//
	    	replace_word = (RTWordUnit) prev_word.cloneUnit(m_Cursor.m_Block);
	    	replace_word.appendChar(' ');
	    	m_Cursor.gotoPrevUnit();
	    	replaceUnit(replace_word);

	    	m_Cursor.gotoNextUnit();
	    	endCommand();
	    	return;
		}
	
	

		//
		// Cursor is inside a word
		//

		splitWord();
		// After the split, the space is appended to the left half. "hello" at position 2 becomes
		// "he " followed by "llo".
		m_Cursor.gotoPrevUnit(); // Go to the unit that needed the split
		replace_word = (RTWordUnit)(m_Cursor.m_Unit.cloneUnit(m_Cursor.m_Block));
    	replace_word.appendChar(' ');

    	replaceUnit(replace_word);
    	m_Cursor.gotoNextUnit();

		endCommand();
		return;
	}


	private void insertTab()
	{
	if (m_Page.m_Mode == 3)
	   {
	   // In mode 3, selection mode 1 indents every selected paragraph. Otherwise a single tab unit
	   // goes in.
	   if (m_Selecting == 1)
		indentCode();
	   else
	   	{
		insertTabUnit();
		}
	   return;
	   }

	if ((m_CurrentParagraphStyleInfo.m_Template != null) && (m_CurrentParagraphStyleInfo.m_Template.equalsIgnoreCase("PRE")))
	   {
	   insertTabUnit();
	   return;
	   }

    if ((m_Cursor.m_Block != null) && (m_Cursor.m_Block.m_Type == 2))
	{
		// Inside a table cell, tab moves to the next cell instead of inserting anything.
		m_RelayoutScope |= 6;
		m_Cursor.gotoNextCell();
	}
	else
	{
		// Run only when we hit tab at the beginning of a line

		RTUnit unit = (RTUnit)(m_Cursor.m_Unit.prev);

		// Only a tab right after a type 2 unit, at the start of a line, indents the paragraph.
		if ((unit != null) && (unit.m_Type == 2))
		{
        	indent();
        	m_RelayoutScope |= 6;
		}
	}

	}


    // ------------------------------------------------------------------
    // Indenting a selection
    // ------------------------------------------------------------------
    //
    // Assumes that no partial paragraphs are selected
    //
	private void indentCode()
	{
		// Order the ends by unit index so that m_Cursor is the earlier one. Both are then walked
		// inside m_Cursor's block.
		if (m_SelectTo.m_UnitIndex < m_Cursor.m_UnitIndex)
		{
			m_TempCursor.copyFrom(m_SelectTo);
			m_SelectTo.copyFrom(m_Cursor);
			m_Cursor.copyFrom(m_TempCursor);
		}

		RTUnit firstp = m_Cursor.getParagraph();
		RTUnit lastp  = m_SelectTo.getParagraph();

		// Taken after the swap, so the cursor is put back at the start of the selection, not where
		// it was before.
		m_TempCursor.copyFrom(m_Cursor);

		beginCommand(1117);
		RTUnit unit = firstp;
		// lastp must be reachable from firstp by next. Each type 2 unit before lastp gets a tab
		// after it, and lastp gets one below, so the range is inclusive.
		for ( ; unit != lastp; unit = (RTUnit)(unit.next))
		{
			if (unit.m_Type == 2)
			{
		        m_Cursor.gotoLocation(m_Cursor.m_Block,
					      (RTUnit)(unit.next),
					      0);
		        RTTabUnit tabunit = new RTTabUnit(m_Page.getFontStyle(m_Cursor.getParagraph(),
					    	  m_CurrentFontStyleInfo));
		        // Marked selected so the new tab stays inside the selection.
		        tabunit.m_Selected = true; // Make selected
				insertUnit(tabunit);
			}
		}

		m_Cursor.gotoLocation(m_Cursor.m_Block,
					  (RTUnit)(unit.next),
					  0);

		RTTabUnit tabunit = new RTTabUnit(m_Page.getFontStyle(m_Cursor.getParagraph(),
						 m_CurrentFontStyleInfo));

		tabunit.m_Selected = true; // Make selected
		insertUnit(tabunit);

		endCommand();

		m_Cursor.copyFrom(m_TempCursor);
    }



}
