package com.syrorio.rt.rteditor;

/** The "RTOp" class represents a single undo/redoable operation.
 */
class RTOp extends RTElement
{
	/** Undo operation type constant. */
	public static final int UNDO = 1;
	/** Redo operation type constant. */
	public static final int REDO = 2;

	/** Begin a command. */
	public static final int BEGIN_COMMAND = 0;
	/** End a command. */
	public static final int END_COMMAND = 999;

	/** This type of undo operation corresponds to inserting units. */
	public static final int INSERT_UNITS = 1;
	/** This type of undo operation corresponds to replacing units. */
	public static final int REPLACE_UNITS = 2;
	/** This type of undo operation corresponds to deleting units. */
	public static final int DELETE_UNITS = 3;
	/** This type of undo operation corresponds to setting cell
	 *  properties. */
	public static final int SET_CELL_PROPERTIES = 4;
	/** This type of undo operation corresponds to setting table
	 *  properties. */
	public static final int SET_TABLE_PROPERTIES = 5;
	/** This type of undo operation corresponds to setting page
	 *  properties. */
	public static final int SET_PAGE_PROPERTIES = 6;
	/** This type of undo operation corresponds to setting frame
	 *  properties. */
	public static final int SET_FRAME_PROPERTIES = 7;
	/** This type of undo operation corresponds to an extended unit action. */
	public static final int EXTENDED_UNIT_ACTION = 8;
	/** This type of undo operation corresponds to setting a unit property */
	public static final int SET_UNIT_PROPERTY = 9;
	/** This type of undo operation corresponds to setting font style */
	public static final int SET_FONTSTYLE = 10;
	/** This type of undo operation corresponds to setting image properties */
	public static final int SET_IMAGE_PROPERTIES = 11;
	/** This type of undo operation corresponds to setting raw html */
	public static final int SET_RAWHTML = 12;
	/** This type of undo operation corresponds to setting presentation properties */
	public static final int SET_PRESENTATION_PROPERTIES = 13;
	/** This type of undo operation corresponds to setting subpage properties */
	public static final int SET_SUBPAGE_PROPERTIES = 14;
	/** This type of undo operation corresponds to setting image map area
	 *  properties */
	public static final int SET_IMAGEMAPAREA_PROPERTIES = 15;
	/** This type of undo operation corresponds to inserting an image map area
	 */
	public static final int INSERT_IMAGEMAPAREA = 16;
	/** This type of undo operation corresponds to deleting an image map area
	 */
	public static final int DELETE_IMAGEMAPAREA = 17;

	/** Stores the type of undo operation stored in this RTOp. */
	public int m_OpType = BEGIN_COMMAND;
	/** Stores the type of command this is part of. */
	public int m_CommandType = 0;
	public int m_BlockID = 0;
	public int m_UnitIndex = 0;
	public int m_WordPos = 0;
	public int m_SelectToBlockID = 0;
	public int m_SelectToUnitIndex = 0;
	public int m_SelectToWordPos = 0;
	public int m_Selecting = 0;
	public int m_ObjectCount = 0;
	/** This member stores the data for the operation.  Different
	 *  types of operations require different types of data. */
	public RTList m_Objects = new RTList();
	/** Used to store undoable operation that requires our participation */
	public AgiHTMLUndoable m_Undoable = null;
	/** Used to store sub element cursor */
	public Object m_SubCursor = null;

	/** Undoes the operation. */
	public void undo(RTCursor cursor, RTCursor selectto)
	{
		switch (m_OpType)
		{
			case BEGIN_COMMAND:
				undoBeginCommand(cursor, selectto);
				break;
			case END_COMMAND:
				undoEndCommand(cursor, selectto);
				break;
			case DELETE_UNITS:
				undoDeleteUnits(cursor);
				break;
			case INSERT_UNITS:
				undoInsertUnits(cursor);
				break;
			case REPLACE_UNITS:
				undoReplaceUnits(cursor);
				break;
			case SET_CELL_PROPERTIES:
				undoSetCellProperties(cursor);
				break;
			case SET_TABLE_PROPERTIES:
				undoSetTableProperties(cursor);
				break;
			case SET_PAGE_PROPERTIES:
				undoSetPageProperties(cursor);
				break;
			case SET_FRAME_PROPERTIES:
				undoSetFrameProperties(cursor);
				break;
			case SET_FONTSTYLE:
				undoSetFontStyle(cursor);
				break;
			case EXTENDED_UNIT_ACTION:
				undoExtendedUnitAction(cursor);
				break;
			case SET_UNIT_PROPERTY:
				undoSetUnitProperty(cursor);
				break;
			case SET_IMAGE_PROPERTIES:
				undoSetImageProperties(cursor);
				break;
			case SET_PRESENTATION_PROPERTIES:
				undoSetPresentationProperties(cursor);
				break;
			case SET_SUBPAGE_PROPERTIES:
				undoSetSubPageProperties(cursor);
				break;
			case SET_IMAGEMAPAREA_PROPERTIES:
				undoSetImageMapAreaProperties(cursor);
				break;
			case INSERT_IMAGEMAPAREA:
				undoInsertImageMapArea(cursor);
				break;
			case DELETE_IMAGEMAPAREA:
				undoDeleteImageMapArea(cursor);
				break;
			case SET_RAWHTML:
				undoSetRawHTML(cursor);
				break;
		}
	}

	/** Redoes the operation */
	public void redo(RTCursor cursor, RTCursor selectto)
	{
		switch (m_OpType)
		{
			case BEGIN_COMMAND:
				redoBeginCommand(cursor, selectto);
				break;
			case END_COMMAND:
				redoEndCommand(cursor, selectto);
				break;
			case DELETE_UNITS:
				redoDeleteUnits(cursor);
				break;
			case INSERT_UNITS:
				redoInsertUnits(cursor);
				break;
			case REPLACE_UNITS:
				redoReplaceUnits(cursor);
				break;
			case SET_CELL_PROPERTIES:
				redoSetCellProperties(cursor);
				break;
			case SET_TABLE_PROPERTIES:
				redoSetTableProperties(cursor);
				break;
			case SET_PAGE_PROPERTIES:
				redoSetPageProperties(cursor);
				break;
			case SET_FRAME_PROPERTIES:
				redoSetFrameProperties(cursor);
				break;
			case SET_FONTSTYLE:
				redoSetFontStyle(cursor);
				break;
			case EXTENDED_UNIT_ACTION:
				redoExtendedUnitAction(cursor);
				break;
			case SET_UNIT_PROPERTY:
				redoSetUnitProperty(cursor);
				break;
			case SET_IMAGE_PROPERTIES:
				redoSetImageProperties(cursor);
				break;
			case SET_PRESENTATION_PROPERTIES:
				redoSetPresentationProperties(cursor);
				break;
			case SET_SUBPAGE_PROPERTIES:
				redoSetSubPageProperties(cursor);
				break;
			case SET_IMAGEMAPAREA_PROPERTIES:
				redoSetImageMapAreaProperties(cursor);
				break;
			case INSERT_IMAGEMAPAREA:
				redoInsertImageMapArea(cursor);
				break;
			case DELETE_IMAGEMAPAREA:
				redoDeleteImageMapArea(cursor);
				break;
			case SET_RAWHTML:
				redoSetRawHTML(cursor);
				break;
		}
	}

	private void saveCursor(RTCursor cursor)
	{
		// Saves the location as a block ID and indexes rather than object references. Units may be
		// replaced or moved between recording and undo.
		m_BlockID = cursor.m_Block.m_BlockID;
		m_UnitIndex = cursor.m_UnitIndex;
		m_WordPos = cursor.m_WordPos;
	}

	private void saveSelectTo(RTCursor selectto)
	{
		m_SelectToBlockID = selectto.m_Block.m_BlockID;
		m_SelectToUnitIndex = selectto.m_UnitIndex;
		m_SelectToWordPos = selectto.m_WordPos;
	}

	/** Restores the cursor according to the location information
	 *  saved in this operation.
	 *  @param  cursor      The cursor to modify.
	 */
	private void restoreCursor(RTCursor cursor)
	{
		// Relocates by block ID, unit index and word position, as saved by saveCursor.
		cursor.gotoLocation(m_BlockID, m_UnitIndex, m_WordPos);
		//special case - select the image if the cursor is on an image
		if (cursor.m_Unit!=null && cursor.m_Unit.m_Type==4) {
			cursor.m_Page.m_CommandHandler.selectImageUnit((RTImageUnit)cursor.m_Unit);
		}


	}

	private void restoreSelectTo(RTCursor selectto)
	{
		selectto.gotoLocation(m_SelectToBlockID, m_SelectToUnitIndex,
				m_SelectToWordPos);
	}

	/** Records the beginning of a command.
	 *  @param  command_type        The type of command this undo is part of.
	 *  @param  cursor              The cursor objectposition to save.
	 *  @param  selectto            The selection endpoint location, also
	 *                              recorded if selecting is not 0.
	 */
	public void doBeginCommand(RTCursor cursor, RTCursor selectto,
							   int selecting, int command_type)
	{
		// The cursor and selection are recorded only. A BEGIN_COMMAND op changes nothing in the
		// document.
		m_OpType = BEGIN_COMMAND;
		m_CommandType = command_type;
		saveCursor(cursor);
		m_Selecting = selecting;
		if (m_Selecting != 0)
			saveSelectTo(selectto);
	}

	/** Restores the position of the cursor for a begin command operation.
	 *  @param  cursor  The cursor to modify.
	 */
	public void undoBeginCommand(RTCursor cursor, RTCursor selectto)
	{
		restoreCursor(cursor);
		if (m_Selecting != 0)
			restoreSelectTo(selectto);
	}

	public void redoBeginCommand(RTCursor cursor, RTCursor selectto)
	{
		restoreCursor(cursor);
		if (m_Selecting != 0)
			restoreSelectTo(selectto);
	}

	/** Records the ending of an end command operation.
	 *  @param  cursor  The cursor position to save.
	 */
	public void doEndCommand(RTCursor cursor, RTCursor selectto, int selecting)
	{
		m_OpType = END_COMMAND;
		saveCursor(cursor);
		m_Selecting = selecting;
		if (m_Selecting != 0)
			saveSelectTo(selectto);
	}

	/** Restores the position of the cursor for an end command operation.
	 */
	public void undoEndCommand(RTCursor cursor, RTCursor selectto)
	{
		restoreCursor(cursor);
		if (m_Selecting != 0)
			restoreSelectTo(selectto);
	}

	/** Redos the end of an end command operation.
	 */
	public void redoEndCommand(RTCursor cursor, RTCursor selectto)
	{
		restoreCursor(cursor);
		if (m_Selecting != 0)
			restoreSelectTo(selectto);
	}

	/** This record-method records an insert units operation and inserts
	 *  the units before the unit at the cursor.
	 */
	public void doInsertUnits(RTCursor cursor, RTList units)
	{
		m_OpType = INSERT_UNITS;
		m_CommandType = 0;
		saveCursor(cursor);
		// The cursor is expected to sit on a unit. The new units are placed after its predecessor,
		// which puts them right before the cursor's unit.
		RTUnit prev_unit = (RTUnit) cursor.m_Unit.prev;

		RTLine line = cursor.m_Unit.m_Line;
		RTUnit unit = (RTUnit) units.first;
		// The new units take on the line of the unit they are inserted before.
		while (unit != null)
		{
			unit.m_Line = line;
			unit = (RTUnit) unit.next;
		}

		m_ObjectCount = units.count;
		// is_new is true, so each unit gets notifyInsert. Redo and undo-of-delete pass false
		// instead, so the units get notifyUndelete.
		insertElementsAfter(cursor, prev_unit, units, true);
		// The cursor stays on the same unit, whose index has grown by the number inserted. For
		// example, inserting 3 units at index 5 moves the cursor to index 8.
		cursor.m_UnitIndex += m_ObjectCount;
		cursor.m_WordPos = 0;
	}

	private void undoInsertUnits(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTUnit prev_unit = (RTUnit) cursor.m_Unit.prev;
		// Moves the inserted units back into m_Objects. Redo inserts them again from there.
		removeElementsAfter(cursor, prev_unit, m_ObjectCount,
				m_Objects);
		// Setup cursor after operation.
		if (prev_unit != null)
			cursor.m_Unit = (RTUnit) prev_unit.next;
		else
			cursor.m_Unit = (RTUnit) cursor.m_Block.m_Units.first;
		cursor.m_WordPos = 0;
	}

	private void redoInsertUnits(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTUnit prev_unit = (RTUnit) cursor.m_Unit.prev;
		insertElementsAfter(cursor, prev_unit, m_Objects, false);
		cursor.m_UnitIndex += m_ObjectCount;
		cursor.m_WordPos = 0;
	}

	/** This record-method records a replace units operation and replaces
	 *  the units starting at the cursor.  The given units are transferred
	 *  into this operation.
	 */
	public void doReplaceUnits(RTCursor cursor, RTList units)
	{
		m_OpType = REPLACE_UNITS;
		m_CommandType = 0;
		saveCursor(cursor);
		RTUnit prev_unit = (RTUnit) cursor.m_Unit.prev;

		RTLine line = cursor.m_Unit.m_Line;
		RTUnit unit = (RTUnit) units.first;
		while (unit != null)
		{
			unit.m_Line = line;
			unit = (RTUnit) unit.next;
		}

		// The count is read before the transfer, because transferAllElementsFrom moves the units
		// out of the caller's list and into m_Objects.
		m_ObjectCount = units.count;
		// From here on, this op owns the given units. The caller's list no longer holds them.
		m_Objects.transferAllElementsFrom(units);
		replaceElementsAfter(cursor, prev_unit, m_Objects);
		// A null prev_unit means the replaced units started at the head of the block, so the
		// cursor moves to the block's first unit.
		if (prev_unit != null)
			cursor.m_Unit = (RTUnit) prev_unit.next;
		else
			cursor.m_Unit = (RTUnit) cursor.m_Block.m_Units.first;
		cursor.m_WordPos = 0;
		unlinkUnits();
	}

	/**
	 * Undo and redo of a replace make the same swap. Each call puts the other set of units back
	 * into the block and keeps the set it took out in m_Objects.
	 */
	private void undoReplaceUnits(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTUnit prev_unit = (RTUnit) cursor.m_Unit.prev;
		replaceElementsAfter(cursor, prev_unit, m_Objects);

		// Configure cursor after operation.
		if (prev_unit != null)
			cursor.m_Unit = (RTUnit) prev_unit.next;
		else
			cursor.m_Unit = (RTUnit) cursor.m_Block.m_Units.first;
		cursor.m_WordPos = 0;
		unlinkUnits();
	}


	private void redoReplaceUnits(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTUnit prev_unit = (RTUnit) cursor.m_Unit.prev;
		replaceElementsAfter(cursor, prev_unit, m_Objects);
		if (prev_unit != null)
			cursor.m_Unit = (RTUnit) prev_unit.next;
		else
			cursor.m_Unit = (RTUnit) cursor.m_Block.m_Units.first;
		cursor.m_WordPos = 0;
		unlinkUnits();
	}

	/** Records a delete unit operation and removes the units starting at
	 *  the cursor.
	 *  @param  cursor          The current cursor position.
	 *  @param  unit_count      The number of units to delete.
	 */
	public void doDeleteUnits(RTCursor cursor, int unit_count)
	{
		m_OpType = DELETE_UNITS;
		m_CommandType = 0;
		saveCursor(cursor);
		RTUnit prev_unit = (RTUnit) cursor.m_Unit.prev;
		m_ObjectCount = unit_count;
		// The removed units go into m_Objects, ready for undo to insert them again.
		removeElementsAfter(cursor, prev_unit, m_ObjectCount,
				m_Objects);
		// Set up cursor after operation
		if (prev_unit != null)
			cursor.m_Unit = (RTUnit) prev_unit.next;
		else
			cursor.m_Unit = (RTUnit) cursor.m_Block.m_Units.first;
		cursor.m_WordPos = 0;

		unlinkUnits();
	}

	private void undoDeleteUnits(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTUnit prev_unit = (RTUnit) cursor.m_Unit.prev;
		insertElementsAfter(cursor, prev_unit, m_Objects, false);
		// Set up cursor after operation
		if (prev_unit != null)
			cursor.m_Unit = (RTUnit) prev_unit.next;
		else
			cursor.m_Unit = (RTUnit) cursor.m_Block.m_Units.first;
		cursor.m_WordPos = 0;
		unlinkUnits();
	}

	private void redoDeleteUnits(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTUnit prev_unit = (RTUnit) cursor.m_Unit.prev;
		// This reads cursor.m_Unit.prev again, which is the same unit as the prev_unit read above.
		removeElementsAfter(cursor, (RTUnit) cursor.m_Unit.prev,
				m_ObjectCount, m_Objects);
		// Set up cursor after operation
		if (prev_unit != null)
			cursor.m_Unit = (RTUnit) prev_unit.next;
		else
			cursor.m_Unit = (RTUnit) cursor.m_Block.m_Units.first;
		cursor.m_WordPos = 0;
		unlinkUnits();
	}

	public void doSetCellProperties(RTCursor cursor, RTTableCellInfo info,
			int mask)
	{
		m_OpType = SET_CELL_PROPERTIES;
		m_CommandType = 0;

		saveCursor(cursor);
		RTTableCellBlock cell = (RTTableCellBlock) cursor.m_Block;
		info = cell.setTableCellProperties(info, mask);
		m_Objects.addElement(info);
	}

	private void undoSetCellProperties(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTTableCellBlock cell = (RTTableCellBlock) cursor.m_Block;
		RTTableCellInfo info =
				(RTTableCellInfo) m_Objects.removeFirstElement();
		// The mask applies every property in the stored info. The call returns the values it
		// overwrote, and they go back into m_Objects, so the next call reverses this one. That is
		// why redo simply calls undo.
		info = cell.setTableCellProperties(info, 16777215);
		m_Objects.addElement(info);
	}

	/**
	 * The set call hands back the old values, so m_Objects always holds the state to swap back to.
	 * One routine therefore serves both undo and redo.
	 */
	private void redoSetCellProperties(RTCursor cursor)
	{
		undoSetCellProperties(cursor);
	}

	public void doSetTableProperties(RTCursor cursor, RTTableInfo info)
	{
		m_OpType = SET_TABLE_PROPERTIES;
		m_CommandType = 0;

		saveCursor(cursor);
		RTTableBlock table;
		// Unit type 5 is taken as a table unit. Otherwise the cursor must be inside a table cell,
		// and the table is that cell's parent block.
		if (cursor.m_Unit.m_Type != 5)
		{
			RTTableCellBlock cell = (RTTableCellBlock) cursor.m_Block;
			table = (RTTableBlock) cell.m_ParentBlock;
		}
		else
		{
			RTTableUnit table_unit = (RTTableUnit) cursor.m_Unit;
			table = table_unit.m_TableBlock;
		}

		info = table.setTableProperties(info);
		m_Objects.addElement(info);
	}

	/**
	 * The swap works like the cell properties swap. The previous table info is taken out of
	 * m_Objects, applied, and the info it replaced is stored for the reverse step.
	 */
	private void undoSetTableProperties(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTTableBlock table;
		if (cursor.m_Unit.m_Type != 5)
		{
			RTTableCellBlock cell = (RTTableCellBlock) cursor.m_Block;
			table = (RTTableBlock) cell.m_ParentBlock;
		}
		else
		{
			RTTableUnit table_unit = (RTTableUnit) cursor.m_Unit;
			table = table_unit.m_TableBlock;
		}
		RTTableInfo info = (RTTableInfo) m_Objects.removeFirstElement();
		info = table.setTableProperties(info);
		m_Objects.addElement(info);
	}

	private void redoSetTableProperties(RTCursor cursor)
	{
		undoSetTableProperties(cursor);
	}

	public void doSetPageProperties(RTCursor cursor, RTPageInfo info)
	{
		m_OpType = SET_PAGE_PROPERTIES;
		m_CommandType = 0;

		saveCursor(cursor);
		RTPage page = cursor.m_Block.m_Page;
		info = page.setPageProperties(info);
		m_Objects.addElement(info);
	}

	private void undoSetPageProperties(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTPage page = cursor.m_Block.m_Page;
		RTPageInfo info = (RTPageInfo) m_Objects.removeFirstElement();
		info = page.setPageProperties(info);
		m_Objects.addElement(info);
	}

	private void redoSetPageProperties(RTCursor cursor)
	{
		undoSetPageProperties(cursor);
	}

	public void doSetFrameProperties(RTCursor cursor, RTFrameInfo info)
	{
		m_OpType = SET_FRAME_PROPERTIES;
		m_CommandType = 0;

		saveCursor(cursor);
		RTFrameUnit frame_unit = (RTFrameUnit) cursor.m_Unit;
		info = frame_unit.setFrameProperties(info);
		m_Objects.addElement(info);
	}

	private void undoSetFrameProperties(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTFrameUnit frame_unit = (RTFrameUnit) cursor.m_Unit;
		RTFrameInfo info = (RTFrameInfo) m_Objects.removeFirstElement();
		// This uses setFrameInfo, while doSetFrameProperties uses setFrameProperties. Whatever
		// this returns is what the next swap applies.
		info = frame_unit.setFrameInfo(info);
		m_Objects.addElement(info);
	}

	private void redoSetFrameProperties(RTCursor cursor)
	{
		undoSetFrameProperties(cursor);
	}

	public void doExtendedUnitAction(RTCursor cursor, AgiHTMLUndoable undoable)
	{
		m_OpType = EXTENDED_UNIT_ACTION;
		m_CommandType = 0;
		m_Undoable = undoable;
		saveCursor(cursor);
		// Notifies listeners after the undoable has already run.
		cursor.m_Page.notifyPropertyChanges(536870912);
	}

	private void undoExtendedUnitAction(RTCursor cursor)
	{
		restoreCursor(cursor);
		m_Undoable.undo();
		cursor.m_Page.notifyPropertyChanges(536870912);
	}

	private void redoExtendedUnitAction(RTCursor cursor)
	{
		restoreCursor(cursor);
		m_Undoable.redo();
		cursor.m_Page.notifyPropertyChanges(536870912);
	}

	public void doSetUnitProperty(RTCursor cursor, RTPropChange propchange)
	{
		m_OpType = SET_UNIT_PROPERTY;
		m_CommandType = 0;
		saveCursor(cursor);
		// The value the unit had before is stored in propchange, so undo can restore it. m_Objects
		// keeps only this single change.
		propchange.m_OldValue =
				cursor.m_Unit.setProperty(propchange.m_Property,
				propchange.m_NewValue);
		m_Objects.addElement(propchange);
	}

	private void undoSetUnitProperty(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTPropChange propchange = (RTPropChange) m_Objects.first;
		cursor.m_Unit.setProperty(propchange.m_Property,
				propchange.m_OldValue);
	}

	private void redoSetUnitProperty(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTPropChange propchange = (RTPropChange) m_Objects.first;
		cursor.m_Unit.setProperty(propchange.m_Property,
				propchange.m_NewValue);
	}

	public void doSetFontStyle(RTCursor cursor,
			RTFontStyleCollection old_collection,
			RTFontStyleCollection new_collection)
	{
		m_OpType = SET_FONTSTYLE;
		m_CommandType = 0;
		saveCursor(cursor);
		// The old collection is stored first and the new one last. Undo applies first and redo
		// applies last.
		m_Objects.addElement(old_collection);
		m_Objects.addElement(new_collection);
	}

	private void undoSetFontStyle(RTCursor cursor)
	{
		restoreCursor(cursor);
		cursor.m_Page.m_CommandHandler.applyFontStyles(
				(RTFontStyleCollection) m_Objects.first);
	}

	private void redoSetFontStyle(RTCursor cursor)
	{
		restoreCursor(cursor);
		cursor.m_Page.m_CommandHandler.applyFontStyles(
				(RTFontStyleCollection) m_Objects.last);
	}

	public void doSetImageProperties(RTCursor cursor, RTImageInfo info)
	{
		m_OpType = SET_IMAGE_PROPERTIES;
		m_CommandType = 0;

		saveCursor(cursor);
		// saveCursor has already read cursor.m_Block. The op type is set before this check, so an
		// early return leaves an op with empty m_Objects, and undo would fail on
		// removeFirstElement.
		if (cursor.m_Unit==null) {
			System.out.println("internal error: cursor null!");
			return;
		}
		if (cursor.m_Unit.m_Type !=4)
		{
			System.out.println("internal error: set image properties to non-image");
			return;
		}
		RTImageUnit image_unit = (RTImageUnit) cursor.m_Unit;
		RTImageInfo old_info = image_unit.setImageProperties(info);
		m_Objects.addElement(old_info);
	}

	private void undoSetImageProperties(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTImageUnit image_unit = (RTImageUnit) cursor.m_Unit;
		// This swaps the stored image info with the unit's current info. The image block is then
		// rebuilt from the unit's info as it now stands.
		m_Objects.addElement(image_unit.setImageProperties(
				(RTImageInfo) m_Objects.removeFirstElement()));
		image_unit.createImageBlock(cursor.m_Block);
	}

	private void redoSetImageProperties(RTCursor cursor)
	{
		undoSetImageProperties(cursor);
	}


	public void doSetRawHTML(RTCursor cursor, String html)
	{
		m_OpType = SET_RAWHTML;
		m_CommandType = 0;
		saveCursor(cursor);
		if (cursor.m_Unit==null) {
			System.out.println("internal error: cursor null!");
			return;
		}
		// The property is null. The change holds only the old and new HTML.
		RTPropChange change = new RTPropChange(null, cursor.m_Unit.getRawHTML(), html);
		m_Objects.addElement(change);
		cursor.m_Unit.setRawHTML(html);
	}

	/**
	 * Like the other undo methods, this one calls restoreCursor and acts on the unit that was
	 * edited.
	 */
	private void undoSetRawHTML(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTPropChange change = (RTPropChange)(m_Objects.first);
		cursor.m_Unit.setRawHTML((String)change.m_OldValue);
	}

	private void redoSetRawHTML(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTPropChange change = (RTPropChange)(m_Objects.first);
		cursor.m_Unit.setRawHTML((String)change.m_NewValue);
	}


	public void doSetPresentationProperties(RTCursor cursor, RTControlInfo info)
	{
		m_OpType = SET_PRESENTATION_PROPERTIES;
		m_CommandType = 0;

		saveCursor(cursor);
		if (cursor.m_Unit==null) {
			System.out.println("internal error: cursor null!");
			return;
		}
		// Unit type 7 is taken as a control unit, which the cast below needs.
		if (cursor.m_Unit.m_Type !=7)
		{
			System.out.println("internal error: set image properties to non-image");
			return;
		}
		RTControlUnit control_unit = (RTControlUnit) cursor.m_Unit;
		RTControlInfo old_info = control_unit.setControlProperties(info);
		m_Objects.addElement(old_info);
	}

	private void undoSetPresentationProperties(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTControlUnit control_unit = (RTControlUnit) cursor.m_Unit;
		m_Objects.addElement(control_unit.setControlProperties(
				(RTControlInfo) m_Objects.removeFirstElement()));
	}

	private void redoSetPresentationProperties(RTCursor cursor)
	{
		undoSetPresentationProperties(cursor);
	}


	public void doSetSubPageProperties(RTCursor cursor, RTSubPageInfo info)
	{
		m_OpType = SET_SUBPAGE_PROPERTIES;
		m_CommandType = 0;

		saveCursor(cursor);
		if (cursor.m_Unit==null) {
			System.out.println("internal error: cursor null!");
			return;
		}
		// Unit type 18 is taken as a subpage unit, which the cast below needs.
		if (cursor.m_Unit.m_Type !=18)
		{
			System.out.println("internal error: set image properties to non-image");
			return;
		}
		RTSubPageUnit subpage_unit = (RTSubPageUnit) cursor.m_Unit;
		RTSubPageInfo old_info = subpage_unit.setSubPageProperties(info);
		m_Objects.addElement(old_info);
	}

	private void undoSetSubPageProperties(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTSubPageUnit subpage_unit = (RTSubPageUnit) cursor.m_Unit;
		m_Objects.addElement(subpage_unit.setSubPageProperties(
				(RTSubPageInfo) m_Objects.removeFirstElement()));
	}

	private void redoSetSubPageProperties(RTCursor cursor)
	{
		undoSetSubPageProperties(cursor);
	}

	public void doSetImageMapAreaProperties(RTCursor cursor, RTImageMapArea selected_area, RTImageMapArea new_info)
	{
		m_OpType = SET_IMAGEMAPAREA_PROPERTIES;
		m_CommandType = 0;
		saveCursor(cursor);
		// Holds a reference to the area itself, which later steps use.
		m_SubCursor = selected_area;
		// Copies the area's current values before they are overwritten, so undo can restore them.
		RTImageMapArea old_info = new RTImageMapArea(selected_area.m_Page, selected_area);
		m_Objects.addElement(old_info);
		m_Objects.addElement(new_info);
		selected_area.setImageMapAreaProperties(new_info);
	}


	private void undoSetImageMapAreaProperties(RTCursor cursor)
	{
		restoreCursor(cursor);
		// The cursor's unit must be an image unit that has an image map.
		RTImageUnit image_unit = (RTImageUnit) cursor.m_Unit;
		RTImageMapArea selected_area = (RTImageMapArea) m_SubCursor;
		//select the area again (may have been deselected )
		image_unit.m_ImageMap.selectArea(selected_area);
		RTImageMapArea old_info = (RTImageMapArea) m_Objects.first;
		selected_area.setImageMapAreaProperties(old_info);
	}

	private void redoSetImageMapAreaProperties(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTImageUnit image_unit = (RTImageUnit) cursor.m_Unit;
		RTImageMapArea selected_area = (RTImageMapArea) m_SubCursor;
		//select the area again (may have been deselected )
		image_unit.m_ImageMap.selectArea(selected_area);
		RTImageMapArea new_info = (RTImageMapArea) m_Objects.last;
		selected_area.setImageMapAreaProperties(new_info);
	}


	public void doInsertImageMapArea(RTCursor cursor, RTImageMapArea area)
	{
		m_OpType = INSERT_IMAGEMAPAREA;
		m_CommandType = 0;
		saveCursor(cursor);
		// The same area object is removed on undo and added again on redo.
		m_SubCursor = area;
		RTImageUnit image_unit = (RTImageUnit) cursor.m_Unit;
		image_unit.m_ImageMap.addArea(area);
	}

	public void undoInsertImageMapArea(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTImageUnit image_unit = (RTImageUnit) cursor.m_Unit;
		image_unit.m_ImageMap.removeArea((RTImageMapArea)m_SubCursor);
	}

	public void redoInsertImageMapArea(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTImageUnit image_unit = (RTImageUnit) cursor.m_Unit;
		image_unit.m_ImageMap.addArea((RTImageMapArea)m_SubCursor);
	}

	public void doDeleteImageMapArea(RTCursor cursor, RTImageMapArea area)
	{
		m_OpType = DELETE_IMAGEMAPAREA;
		m_CommandType = 0;
		saveCursor(cursor);
		m_SubCursor = area;
		RTImageUnit image_unit = (RTImageUnit) cursor.m_Unit;
		image_unit.m_ImageMap.removeArea(area);
	}

	public void undoDeleteImageMapArea(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTImageUnit image_unit = (RTImageUnit) cursor.m_Unit;
		image_unit.m_ImageMap.addArea((RTImageMapArea)m_SubCursor);
	}

	public void redoDeleteImageMapArea(RTCursor cursor)
	{
		restoreCursor(cursor);
		RTImageUnit image_unit = (RTImageUnit) cursor.m_Unit;
		image_unit.m_ImageMap.removeArea((RTImageMapArea)m_SubCursor);
	}

	// ------------------------ INTERNAL METHODS ------------------
	private void insertElementsAfter(RTCursor cursor, RTUnit prev_unit,
									 RTList units, boolean is_new)
	{
		// Every unit is notified before the list is spliced, while the units are still linked to
		// each other through next.
		RTUnit unit = (RTUnit) units.first;
		while (unit != null)
		{
			if (is_new)
				unit.notifyInsert();
			else
				unit.notifyUndelete();
			unit = (RTUnit) unit.next;
		}
		cursor.m_Block.m_Units.insertElementsAfter(prev_unit, units);
	}

	/** Removes the specified number of elements after the specified
	 *  unit.  The elements will be added to the specified removed_elements
	 *  list.
	 *  @param  cursor            The position to removeElements at, used to
	 *                            get a hold of the block.
	 *  @param prev_unit          The unit to delete after.
	 *  @param count              The number of units to delete.
	 *  @param removed_elements   Where to put removed elements.
	 */
	private void removeElementsAfter(RTCursor cursor, RTUnit prev_unit,
									 int count, RTList removed_elements)
	{
		// The removed units are appended to removed_elements and then walked from its first
		// element. Any elements already in that list would be notified as well.
		cursor.m_Block.m_Units.removeElementsAfter(prev_unit, count,
				removed_elements);

		// Notify deletes
		RTUnit unit = (RTUnit) removed_elements.first;
		while (unit != null)
		{
			unit.notifyDelete();
			unit = (RTUnit) unit.next;
		}
	}

	/**
	 * Swaps replacement_units with the units starting after prev_unit. Afterwards
	 * replacement_units holds the displaced units, which is why undo and redo of a replace make
	 * the same call on m_Objects.
	 */
	private void replaceElementsAfter(RTCursor cursor, RTUnit prev_unit,
									  RTList replacement_units)
	{
		RTUnit unit;
		unit = (RTUnit) replacement_units.first;
		while (unit != null)
		{
			unit.notifyInsert();
			unit = (RTUnit) unit.next;
		}

		cursor.m_Block.m_Units.replaceElementsAfter(prev_unit,
				replacement_units);

		unit = (RTUnit) replacement_units.first;
		while (unit != null)
		{
			unit.notifyDelete();
			unit = (RTUnit) unit.next;
		}
	}


	/**
	 * Resets this op so it can record a new operation. The stored objects are released.
	 */
	public void reuse()
	{
		m_OpType = BEGIN_COMMAND;
		m_CommandType = 0;
		m_BlockID = 0;
		m_UnitIndex = 0;
		m_WordPos = 0;
		m_SelectToBlockID = 0;
		m_SelectToUnitIndex = 0;
		m_SelectToWordPos = 0;
		m_Selecting = 0;
		m_ObjectCount = 0;
		// m_Undoable and m_SubCursor are not reset here.
		m_Objects.releaseAllElements();
	}

	/**
	 * Clears m_Line on the units held in m_Objects. The units removed from the block should keep
	 * no link to a line they no longer belong to.
	 */
	private void unlinkUnits()
	{
		RTUnit unit = (RTUnit) m_Objects.first;
		while (unit != null)
		{
			unit.m_Line = null;
			unit = (RTUnit) unit.next;
		}
	}


}
