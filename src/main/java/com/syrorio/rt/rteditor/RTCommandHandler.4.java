package com.syrorio.rt.rteditor;

public class RTCommandHandler {

	public RTPage m_Page = null;
	public RTCursor m_Cursor = null;
	public RTCursor m_SelectTo = null;
	public RTCursor m_TempCursor = null;
	public RTFontStyleInfo m_CurrentFontStyleInfo = null;
	public int m_DraggingType = 0;
	public int m_DraggingXPos = 0;
	public int m_DraggingYPos = 0;
	public RTUnit m_DraggingUnit = null;
	public boolean m_DraggingStarted = false;
	public int m_DetectedType = 0;
	public int m_SelectingFrom = 1;
	public RTBlock m_DetectedBlock = null;
	public RTUnit m_DetectedUnit = null;
	public int m_DetectedWordPos = 0;
	public RTBlock m_DetectedContainer = null;
	public RTParagraphBreak m_DetectedTwistie = null;
	public RTBlock m_DraggingContainer = null;
	public int m_Resizer;
	public RTUnit m_ResizeUnit = null;
	public RTBlock m_ResizeUnitBlock = null;
	public int m_ResizeBoxX1 = 0;
	public int m_ResizeBoxY1 = 0;
	public int m_ResizeBoxX2 = 0;
	public int m_ResizeBoxY2 = 0;
	public int m_ResizeXOffset = 0;
	public int m_ResizeYOffset = 0;
	public int m_DragBoxX1 = 0;
	public int m_DragBoxY1 = 0;
	public int m_DragBoxX2 = 0;
	public int m_DragBoxY2 = 0;
	public int m_Selecting = 0;
	public int m_SelectionBeginRow = 0;
	public int m_SelectionBeginColumn = 0;
	public int m_SelectionEndRow = 0;
	public int m_SelectionEndColumn = 0;
	public RTUnit m_ActivatedUnit = null;
	public int m_RelayoutScope = 0;

	/**
	 * Values 0 and anything outside 1 to 5 clear nothing. m_Selecting itself is not reset here.
	 */
	public void clearSelection() {
		if (m_Selecting == 3) {
			clearImageSelection();
		} else if (m_Selecting == 4) {
			clearFrameSelection();
		} else if (m_Selecting == 2) {
			clearCellsSelection();
		} else if (m_Selecting == 1) {
			clearTextSelection();
		} else if (m_Selecting == 5) {
			clearLineSelection();
		}
	}

	private void clearImageSelection() {
		// If the cursor's unit is no longer an image, only the activation state and relayout are
		// reset.
		if (m_Cursor.m_Unit.m_Type != 4) {
			m_ActivatedUnit = null;
			m_RelayoutScope |= 6;
			return;
		}
		((RTImageUnit) m_Cursor.m_Unit).m_Activated = false;
		m_Cursor.m_Unit.m_Line.m_Invalidated = true;
		m_RelayoutScope |= 6;
		m_ActivatedUnit = null;
	}

	private void clearFrameSelection() {
		if (m_Cursor.m_Unit.m_Type != 9) {
			m_ActivatedUnit = null;
			m_RelayoutScope |= 6;
			return;
		}
		((RTFrameUnit) m_Cursor.m_Unit).m_Activated = false;
		m_Cursor.m_Unit.m_Line.m_Invalidated = true;
		m_RelayoutScope |= 6;
		m_ActivatedUnit = null;
	}

	private void clearCellsSelection() {
		// The cast requires the cursor's block to sit inside a table block.
		RTTableBlock table = (RTTableBlock) m_Cursor.m_Block.m_ParentBlock;
		if (table == null) {
			return;
		}
		for (RTTableCellBlock cell = (RTTableCellBlock) table.m_CellBlocks.first; cell != null; cell =
				(RTTableCellBlock) cell.next) {
			if (cell.m_Selected) {
				cell.m_Selected = false;
				cell.invalidate();
			}
		}
	}

	private void clearTextSelection() {
		RTBlock block = m_Cursor.m_Block;
		if (m_Cursor.m_Block.m_Type == 2) {
			((RTTableCellBlock) m_Cursor.m_Block).invalidate();
		}
		RTUnit begin_unit;
		RTUnit end_unit;
		// Order the ends by unit index so the walk along next runs forward and reaches end_unit.
		// Started from the later unit, it would run past the selection.
		if (m_Cursor.m_UnitIndex <= m_SelectTo.m_UnitIndex) {
			begin_unit = m_Cursor.m_Unit;
			end_unit = m_SelectTo.m_Unit;
		} else {
			begin_unit = m_SelectTo.m_Unit;
			end_unit = m_Cursor.m_Unit;
		}
		RTUnit unit = begin_unit;
		// The loop stops before end_unit, so end_unit is cleared below. When both ends share one
		// unit, the loop runs zero times.
		for (; unit != end_unit; unit = (RTUnit) unit.next) {
			unit.m_Selected = false;
			if (unit.m_Line != null) {
				unit.m_Line.m_Invalidated = true;
			}
		}
		end_unit.m_Selected = false;
		if (end_unit.m_Line != null) {
			end_unit.m_Line.m_Invalidated = true;
		}
	}

	private void clearLineSelection() {
		m_RelayoutScope |= 6;
	}

	private RTTableCellBlock firstSelectedCell() {
		RTTableCellBlock cell = null;
		RTTableBlock table = (RTTableBlock) m_Cursor.m_Block.m_ParentBlock;
		RTTableCellBlock cell1 = (RTTableCellBlock) m_Cursor.m_Block;
		RTTableCellBlock cell2 = (RTTableCellBlock) m_SelectTo.m_Block;
		if (cell1.m_RowIndex <= cell2.m_RowIndex) {
			m_SelectionBeginRow = cell1.m_RowIndex;
			m_SelectionEndRow = cell2.m_RowIndex;
		} else {
			m_SelectionBeginRow = cell2.m_RowIndex;
			m_SelectionEndRow = cell1.m_RowIndex;
		}
		if (cell1.m_ColumnIndex <= cell2.m_ColumnIndex) {
			m_SelectionBeginColumn = cell1.m_ColumnIndex;
			m_SelectionEndColumn = cell2.m_ColumnIndex;
		} else {
			m_SelectionBeginColumn = cell2.m_ColumnIndex;
			m_SelectionEndColumn = cell1.m_ColumnIndex;
		}
		for (cell = (RTTableCellBlock) table.m_CellBlocks.first; cell != null; cell =
				(RTTableCellBlock) cell.next) {
			// Spans count, so the cell covering the top-left corner is found even if it starts
			// higher or further left. A cell at row 1 with row span 2 covers begin row 2, since 1
			// <= 2 and 1 + 2 > 2.
			if (cell.m_RowIndex <= m_SelectionBeginRow
					&& (cell.m_RowIndex + cell.m_RowSpan) > m_SelectionBeginRow
					&& cell.m_ColumnIndex <= m_SelectionBeginColumn
					&& (cell.m_ColumnIndex + cell.m_ColumnSpan) > m_SelectionBeginColumn) {
				return cell;
			}
		}
		return null;
	}

	private RTTableCellBlock nextSelectedCell(RTTableCellBlock cell) {
		RTTableCellBlock next_cell = null;
		RTTableBlock table = (RTTableBlock) cell.m_ParentBlock;
		int row = cell.m_RowIndex;
		int column = cell.m_ColumnIndex;
		if (row >= m_SelectionEndRow && column >= m_SelectionEndColumn) {
			return null;
		}
		// Scans row by row within the begin and end columns, skipping positions where getCell
		// gives null.
		while (next_cell == null) {
			column++;
			if (column > m_SelectionEndColumn) {
				row++;
				column = m_SelectionBeginColumn;
			}
			next_cell = table.getCell(row, column);
		}
		return next_cell;
	}

	private boolean find(RTSearchInfo search_info) {
		if (m_Selecting != 0) {
			endSelection();
		}
		m_TempCursor.copyFrom(m_Cursor);
		char[] search_string = search_info.m_SearchString.toCharArray();
		// Only the length of match_string is used; characters are compared against search_string.
		char[] match_string = search_info.m_SearchString.toCharArray();
		boolean found = this.findLoop(search_info, search_string, match_string);
		if (!found) {
			m_Cursor.copyFrom(m_TempCursor);
		} else {
			// The cursor is at the start of the match here. A forward search moves the cursor past
			// the match and leaves m_SelectTo at its start. A backward search does the reverse, so
			// the cursor stays at the start for the next backward step.
			m_SelectTo.copyFrom(m_Cursor);
			for (int i = 0; i < search_string.length; i++) {
				if (search_info.m_FindForward) {
					m_Cursor.gotoNextPos();
				} else {
					m_SelectTo.gotoNextPos();
				}
			}
			this.markSelection();
			this.notifyChange(2);
		}
		search_info.m_FoundMatch = found;
		return found;
	}

	private boolean findLoop(RTSearchInfo search_info, char[] search_string, char[] match_string) {
		boolean match = false;
		boolean moved = true;
		// A backward search first steps back one position, so it does not match again at the start
		// of the previous hit where the cursor sits.
		if (!search_info.m_FindForward) {
			moved = m_Cursor.gotoPrevPos();
		}
		while (moved) {
			if (search_info.m_WholeWordOnly) {
				match =
						matchWord(search_string, match_string, search_info.m_CaseSensitive);
			} else {
				match =
						matchString(search_string, match_string, search_info.m_CaseSensitive);
			}
			if (match) {
				break;
			}
			if (search_info.m_FindForward) {
				moved = m_Cursor.gotoNextPos();
			} else {
				moved = m_Cursor.gotoPrevPos();
			}
		}
		return match;
	}

	private boolean matchWord(char[] search_string, char[] match_string, boolean case_sensitive) {
		if (m_Cursor.m_Unit.m_Type != 1) {
			return false;
		}
		if (m_Cursor.m_WordPos != 0) {
			return false;
		}
		RTWordUnit word = (RTWordUnit) m_Cursor.m_Unit;
		if (word.m_Length == match_string.length) {
			if (word.m_Chars[word.m_Length - 1] == ' ') {
				return false;
			}
			for (int i = 0; i < match_string.length; i++) {
				if (case_sensitive) {
					if (search_string[i] != word.m_Chars[i]) {
						return false;
					}
					continue;
				} else {
					if (Character.toUpperCase(search_string[i]) != Character
							.toUpperCase(word.m_Chars[i])) {
						return false;
					}
					continue;
				}
			}
			return true;
		}
		// A word unit may carry one trailing space. "cat" matches the units "cat" and "cat " but
		// not "cats".
		if (word.m_Length == match_string.length + 1) {
			if (word.m_Chars[word.m_Length - 1] != ' ') {
				return false;
			}
			for (int i = 0; i < match_string.length; i++) {
				if (case_sensitive) {
					if (search_string[i] != word.m_Chars[i]) {
						return false;
					}
					continue;
				} else {
					if (Character.toUpperCase(search_string[i]) != Character
							.toUpperCase(word.m_Chars[i])) {
						return false;
					}
					continue;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * A match may run across consecutive word (1), token (8) and tab (10) units. Token and tab
	 * units each stand for one character, so "a\tb" spans three units. Any other unit type ends
	 * the match as a failure.
	 */
	private boolean matchString(char[] search_string, char[] match_string, boolean case_sensitive) {
		RTWordUnit word = null;
		int i = 0;
		int len = match_string.length;
		RTUnit unit = m_Cursor.m_Unit;
		int wordpos = m_Cursor.m_WordPos;
		if (!(unit.m_Type == 1 || unit.m_Type == 8 || unit.m_Type == 10)) {
			return false;
		}
		for (;;) {
			char c;
			if (unit.m_Type == 1) {
				word = (RTWordUnit) unit;
				c = word.m_Chars[wordpos];
			} else if (unit.m_Type == 8) {
				c = ((RTTokenUnit) unit).m_Token;
			} else if (unit.m_Type == 10) {
				c = '\t';
			} else {
				return false;
			}
			if (case_sensitive) {
				if (search_string[i] != c) {
					return false;
				}
			} else if (Character.toUpperCase(search_string[i]) != Character.toUpperCase(c)) {
				return false;
			}
			i++;
			if (i == len) {
				return true;
			}
			wordpos++;
			if (unit.m_Type == 1) {
				if (wordpos == word.m_Length) {
					unit = (RTUnit) unit.next;
					if (!(unit.m_Type == 1 || unit.m_Type == 8 || unit.m_Type == 10)) {
						return false;
					}
					wordpos = 0;
				}
			} else if (unit.m_Type == 10) {
				unit = (RTUnit) unit.next;
				if (!(unit.m_Type == 1 || unit.m_Type == 8 || unit.m_Type == 10)) {
					return false;
				}
				wordpos = 0;
			} else if (unit.m_Type == 8) {
				unit = (RTUnit) unit.next;
				if (!(unit.m_Type == 1 || unit.m_Type == 8 || unit.m_Type == 10)) {
					return false;
				}
				wordpos = 0;
			}
		}
	}

	private void selectWordUnit() {
		if (m_Selecting != 0) {
			clearSelection();
		} else {
			m_SelectTo.copyFrom(m_Cursor);
		}
		if (m_Cursor.m_Unit.m_Type != 1) {
			notifyError(6);
			return;
		}
		// The selection begins at the start of the word; a delimited word drops its last position
		// from the selection.
		if (m_Cursor.m_WordPos != 0) {
			m_Cursor.gotoPrevWordBegin();
		}
		m_SelectTo.gotoNextWordBegin();
		RTWordUnit word = (RTWordUnit) m_Cursor.m_Unit;
		if (word.isDelimited()) {
			m_SelectTo.gotoPrevPos();
		}
		this.markSelection();
		// A following drag (type 2) extends the selection through selectToPos.
		m_SelectingFrom = 2;
		m_DraggingType = 2;
	}

	private void onMouseDown(int x, int y, int modifiers) {
		m_DraggingStarted = false;
		m_DraggingUnit = null;
		m_Page.onGotFocus();
		m_Page.detectObject(x, y);
		// A modifier click during a cell selection returns before endSelection, so the selected
		// cells stay selected.
		if (m_Selecting == 2 && (modifiers & 4) != 0) {
			return;
		}
		// Type 3 keeps the current selection so it can be dragged and dropped on mouse up.
		if (m_DetectedType != 3) {
			endSelection();
		}
		switch (m_DetectedType) {
			case 1:
				if (m_DetectedUnit.isSelectableBox()) {
					moveToPos(x, y);
					m_DraggingType = 1;
					m_DraggingXPos = x;
					m_DraggingYPos = y;
					m_DraggingUnit = m_DetectedUnit;
				} else {
					m_SelectingFrom = 1;
					m_DraggingType = 2;
					moveToPos(x, y);
					if (m_DetectedUnit.m_Type == 4) {
						m_DraggingType = 4;
						selectImageUnit((RTImageUnit) m_DetectedUnit);
						m_RelayoutScope |= 6;
					} else if (m_DetectedUnit.m_Type == 9) {
						m_DraggingType = 5;
						selectFrameUnit((RTFrameUnit) m_DetectedUnit);
						m_RelayoutScope |= 6;
					} else if (m_DetectedUnit.m_Type == 2) {
						// A paragraph break right after another break whose template is "HR"
						// switches to line selection (5).
						if (m_DetectedUnit.prev != null
								&& ((RTUnit) m_DetectedUnit.prev).m_Type == 2) {
							RTParagraphBreak pbreak = (RTParagraphBreak) m_DetectedUnit.prev;
							if (pbreak.m_ParagraphStyle.m_Template != null
									&& pbreak.m_ParagraphStyle.m_Template.equalsIgnoreCase("HR")) {
								m_Selecting = 5;
								m_RelayoutScope |= 6;
							}
						}
					}
				}
				break;
			case 2:
				if ((modifiers & 4) != 0) {
					break;
				}
				m_DraggingType = 3;
				m_DraggingXPos = x;
				m_DraggingYPos = y;
				dragEdgeBegin(x, y);
				break;
			case 3:
				if ((modifiers & 4) != 0 || m_Cursor.m_Unit != null
						&& m_Cursor.m_Unit.m_Type == 5) {
					break;
				}
				m_DraggingType = 1;
				m_DraggingXPos = x;
				m_DraggingYPos = y;
				break;
			case 4:
				if ((modifiers & 4) != 0) {
					break;
				}
				if (m_DetectedTwistie.m_Collapsed) {
					m_DetectedTwistie.m_Collapsed = false;
				} else {
					m_DetectedTwistie.m_Collapsed = true;
				}
				// Plain assignment rather than OR, so any scope bits set earlier are replaced.
				m_RelayoutScope = 6;
				break;
			case 5:
				m_DraggingType = 6;
				m_DraggingContainer = m_DetectedContainer;
				m_DraggingContainer.onMouseDown(x, y, modifiers);
				break;
			case 6:
				m_DraggingType = 7;
				initResizer();
				break;
		}
	}

	private void onMouseDrag(int x, int y) {
		m_DraggingStarted = true;
		switch (m_DraggingType) {
			// Types 1 and 8 only track the pointer here; the caret move, or the move or copy of
			// the selection, happens in onMouseUp.
			case 1:
			case 8:
				m_DraggingXPos = x;
				m_DraggingYPos = y;
				break;
			case 2:
				selectToPos(x, y);
				break;
			case 3:
				m_DraggingXPos = x;
				m_DraggingYPos = y;
				dragEdgeContinue(x, y);
				break;
			case 6:
				m_DraggingContainer.onMouseDrag(x, y);
				break;
			case 7:
				onResizeSelectedUnit(x, y);
				break;
		}
	}

	/**
	 * Resizer values 1 to 8 name the handles clockwise from the top-left: 1 top-left, 2 top, 3
	 * top-right, 4 right, 5 bottom-right, 6 bottom, 7 bottom-left, 8 left. Only the drag box is
	 * updated; the resize box keeps the starting bounds. Any other value leaves the drag box equal
	 * to the resize box.
	 */
	private void onResizeSelectedUnit(int x, int y) {
		// The offsets keep the grab point's distance from the edge, so the edge does not jump to
		// the pointer on the first move.
		int rx = x + m_ResizeXOffset;
		int ry = y + m_ResizeYOffset;
		int x1 = m_ResizeBoxX1;
		int y1 = m_ResizeBoxY1;
		int x2 = m_ResizeBoxX2;
		int y2 = m_ResizeBoxY2;
		switch (m_Resizer) {
			case 1:
				x1 = rx;
				y1 = ry;
				break;
			case 2:
				y1 = ry;
				break;
			case 3:
				x2 = rx;
				y1 = ry;
				break;
			case 4:
				x2 = rx;
				break;
			case 5:
				x2 = rx;
				y2 = ry;
				break;
			case 6:
				y2 = ry;
				break;
			case 7:
				x1 = rx;
				y2 = ry;
				break;
			case 8:
				x1 = rx;
				break;
		}
		m_DragBoxX1 = x1;
		m_DragBoxY1 = y1;
		m_DragBoxX2 = x2;
		m_DragBoxY2 = y2;
	}

	/**
	 * Clamps strictly inside (lb, ub). With lb 0 and ub 10: 0 gives 1, 12 gives 9, 5 stays 5.
	 */
	private int checkBound(int givenvalue, int lb, int ub) {
		int value = givenvalue;
		if (value <= lb) {
			value = lb + 1;
		}
		if (value >= ub) {
			value = ub - 1;
		}
		return value;
	}

	private void onMouseUp(boolean control, int x, int y) {
		switch (m_DraggingType) {
			case 1:
				// A drop outside the view only requests relayout. A drop onto a selectable box, or
				// onto anything but a unit, just moves the caret.
				if (x >= m_Page.m_ViewOriginX && x <= (m_Page.m_ViewOriginX + m_Page.m_ViewWidth)
						&& y >= m_Page.m_ViewOriginY
						&& y <= (m_Page.m_ViewOriginY + m_Page.m_ViewHeight)) {
					detectObject(x, y);
					if (m_DetectedType != 1 || m_DetectedUnit.isSelectableBox()) {
						moveToPos(x, y);
					} else {
						if (m_DraggingUnit != null) {
							this.selectUnit();
						}
						// Control copies the selection; otherwise it is moved.
						if (control) {
							copySelectionTo(x, y);
						} else {
							moveSelectionTo(x, y);
						}
						m_RelayoutScope |= 6;
					}
					m_RelayoutScope |= 6;
				} else {
					m_RelayoutScope |= 6;
				}
				break;
			case 2:
				onClickedToPos();
				break;
			case 3:
				dragEdgeDone(x, y);
				m_RelayoutScope |= 6;
				break;
			case 4:
				m_RelayoutScope |= 6;
				break;
			case 5:
				m_RelayoutScope |= 6;
				break;
			case 6:
				m_DraggingContainer.onMouseUp(control, x, y);
				break;
			case 7:
				doResizeUnit(x, y);
				break;
			case 8:
				moveToPos(x, y);
				break;
		}
		// Always reset, so the next drag starts from mouse down.
		m_DraggingType = 0;
		m_DraggingStarted = false;
	}

	private void doResizeUnit(int x, int y) {
		onResizeSelectedUnit(x, y);
		m_RelayoutScope |= 6;
		// The width is negative if a handle is dragged past the opposite edge. A box from 10 to
		// 110 with its right handle dragged to 160 gives 150.
		int width = m_DragBoxX2 - m_DragBoxX1;
		int height = m_DragBoxY2 - m_DragBoxY1;
		int full_width = m_ResizeUnitBlock.m_Width;
		int full_height = m_ResizeUnitBlock.m_Height;
		// A top-level block measures against the view size instead of its own.
		if (m_ResizeUnitBlock.m_ParentBlock == null) {
			full_width = m_Page.m_ViewWidth;
			full_height = m_Page.m_ViewHeight;
		}
		m_ResizeUnit.resize(width, height, full_width, full_height, m_Resizer);
	}

	/**
	 * In mode 3, a caret left at a no-split position is pushed out: forward when the line's
	 * element index is 2 or less, otherwise backward.
	 */
	private void onClickedToPos() {
		if (m_Selecting == 0 && m_Cursor.noSplit()) {
			if (m_Page.m_Mode == 3) {
				if (m_Cursor.m_Unit.m_Line.getElementIndex() <= 2) {
					while (m_Cursor.noSplit()) {
						m_Cursor.gotoNextPos();
					}
				} else {
					while (m_Cursor.noSplit()) {
						m_Cursor.gotoPrevPos();
					}
				}
			}
		}
	}

	private void onMouseMove(int x, int y) {}

	public void moveToPos(int x, int y) {
		if (m_Selecting != 0) {
			endSelection();
		}
		detectObject(x, y);
		if (m_DetectedType == 0) {
			return;
		}
		// The cursor is saved so a failed gotoLocation leaves the caret unchanged.
		m_TempCursor.copyFrom(m_Cursor);
		if (!m_Cursor.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos)) {
			notifyError(1);
			m_Cursor.copyFrom(m_TempCursor);
			return;
		}
		m_CurrentFontStyleInfo.copy(m_Cursor.getFontStyle());
		m_CurrentFontStyleInfo.reset();
		notifyChange(1);
	}

}
