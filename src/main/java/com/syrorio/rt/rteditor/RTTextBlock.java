/*
 * Lays out and edits one block of rich text: an owned list of units (text, paragraph breaks, tags,
 * images, tables, custom and sub-page units) is flowed into a list of lines. layout() clears the
 * lines, optionally re-measures embedded units, then feeds every unit through putUnit, which keeps
 * a cursor (current line, unit and floating block) and calls putLineBreak to close one line and
 * open the next. relayout(first, last) redoes only a range: it restores the state saved on the
 * first affected line and reuses the old lines once the new layout lines up with them again.
 * Search, image-loading, font-style and notification methods walk the same unit list, recursing
 * into table units' blocks.
 */
package com.syrorio.rt.rteditor;

import java.net.URL;

//=== RTTextBlock ==========================================================================

class RTTextBlock extends RTBlock
{

   /**
    * Sentinel collapse level meaning no collapsed outline item is active; any real list level is
    * below it.
    */
   static final int DEFAULT_COLLAPSE_LEVEL = 999;

   /**
    * Units owned by this block, in document order; the end-of-block unit added by the constructor
    * stays last because addUnit inserts before it.
    */
   RTList m_Units = new RTList ();

   int m_LeftMargin = 0;
   int m_RightMargin = 0;
   int m_TopMargin = 0;
   int m_BottomMargin = 0;

   int m_IdealTextWidth = 0;

   /**
    * Lines produced by layout; m_RelayoutLines and m_TempLines are scratch lists that hold
    * detached old lines during an incremental relayout.
    */
   RTList m_TextLines = new RTList ();
   RTList m_RelayoutLines = new RTList ();
   RTList m_TempLines = new RTList ();
   /**
    * Layout cursor: m_CurrentBlock is a left- or right-aligned block that following lines flow
    * beside until they pass its bottom.
    */
   RTBlock m_CurrentBlock = null;
   RTLine m_CurrentLine = null;
   RTUnit m_CurrentUnit = null;

   int m_CurrentCollapseLevel = DEFAULT_COLLAPSE_LEVEL;

   RTFontStyleInfo m_CurrentTextStyleInfo = null;
   RTParagraphStyleInfo m_CurrentParagraphStyleInfo = null;

   /**
    * When set, the next layout re-measures embedded units even if the width is unchanged;
    * relayoutFull sets it, relayout() clears it.
    */
   protected boolean m_LayoutSubblocks = false;

   //------------------------------------------------------------------------------------

   RTTextBlock (RTPage page, RTBlock parent)
   {
   	// Every text block starts with a virtual paragraph break using the page default styles,
   	// followed by the end-of-block unit, so a fresh block is never empty and always has a unit
   	// before its last.
   	super (page, parent);
   	m_Type = 1;
   	m_CurrentTextStyleInfo = new RTFontStyleInfo (page);
   	m_CurrentParagraphStyleInfo = new RTParagraphStyleInfo (page);
   	RTParagraphBreak paragraph = new RTParagraphBreak (m_Page.m_DefaultFontStyle);
   	paragraph.m_VirtualParagraph = true;
   	paragraph.setParagraphProperties (this, m_Page.m_DefaultParagraphStyle, false);
   	m_Units.addElement (paragraph);
   	m_Units.addElement (new RTEndOfBlock (m_Page.m_DefaultFontStyle));
   }

   //------------------------------------------------------------------------------------

   void release ()
   {
   	super.release ();
   }

   //------------------------------------------------------------------------------------

   public RTBlock cloneBlock (RTBlock parent)
   {
   	// The constructor adds the default units first; copyFrom then releases them and replaces them
   	// with clones.
   	RTTextBlock block = new RTTextBlock (m_Page, parent);
   	block.copyFrom (this);
   	return block;
   }

   //------------------------------------------------------------------------------------

   protected void copyFrom (RTTextBlock block)
   {
   	super.copyFrom (block);
   	// Releases this block's own units, including the two default ones, before cloning the source
   	// units with this block as their owner; lines are not copied, so the clone needs a layout.
   	m_Units.releaseAllElements ();
   	RTUnit unit = (RTUnit) block.m_Units.first;
   	while (unit != null)
   	{
   		m_Units.addElement (unit.cloneUnit (this));
   		unit = (RTUnit) unit.next;
   	}
   	m_LeftMargin = block.m_LeftMargin;
   	m_RightMargin = block.m_RightMargin;
   	m_TopMargin = block.m_TopMargin;
   	m_BottomMargin = block.m_BottomMargin;
   }

   //------------------------------------------------------------------------------------

   boolean hasNewParagraph ()
   {
   	// Looks at the unit just before the end-of-block unit; type 2 is a paragraph break.
   	RTUnit unit = (RTUnit) m_Units.last.prev;
   	if (unit.m_Type == 2)
   		return true;
   	return false;
   }

   //------------------------------------------------------------------------------------

   void cloneUnits (RTList list)
   {
   	// Appends clones of every unit to the given list; the clones are created with this block as
   	// owner.
   	RTUnit unit = (RTUnit) m_Units.first;
   	while (unit != null)
   	{
   		list.addElement (unit.cloneUnit (this));
   		unit = (RTUnit) unit.next;
   	}
   }

   //------------------------------------------------------------------------------------

   RTBlock getBlock (int blockid)
   {
   	// Searches this block and, depth first, the blocks of nested table units; null when the id is
   	// not found.
   	if (blockid == m_BlockID)
   		return this;

   	RTUnit unit = (RTUnit) m_Units.first;
   	while (unit != null)
   	{
   		if (unit.m_Type == 5)
   		{
   			RTTableUnit table_unit = (RTTableUnit) unit;
   			if (table_unit.m_TableBlock != null)
   			{
   				RTBlock block = table_unit.m_TableBlock.getBlock (blockid);
   				if (block != null)
   					return block;
   			}
   		}
   		unit = (RTUnit) unit.next;
   	}
   	return null;
   }

   //------------------------------------------------------------------------------------

   public RTBlock getContainerForUnit (AgiHTMLUnit match_unit)
   {
   	RTUnit unit = (RTUnit) m_Units.first;
   	while (unit != null)
   	{
   		// Custom units (type 15) match through the instance they wrap, other units by identity; a
   		// match inside a table returns the nested container, not this block.
   		if (unit.m_Type == 15)
   		{
   			AgiHTMLUnit instance = ((RTCustomUnit) unit).m_UnitInstance;
   			if (instance == match_unit)
   			{
   				return this;
   			}
   		}
   		else if (unit == match_unit)
   		{
   			return this;
   		}
   		else if (unit.m_Type == 5)
   		{
   			RTTableUnit table_unit = (RTTableUnit) unit;

   			if (table_unit.m_TableBlock != null)
   			{
   				RTBlock container = table_unit.m_TableBlock.getContainerForUnit (match_unit);
   				if (container != null)
   					return container;
   			}
   		}
   		unit = (RTUnit) unit.next;
   	}
   	return null;
   }

   //------------------------------------------------------------------------------------

   RTCustomUnit getCustomUnitForUnit (AgiHTMLUnit match_unit)
   {
   	RTUnit unit = (RTUnit) m_Units.first;
   	while (unit != null)
   	{
   		// Same walk as getContainerForUnit, but returns the wrapping custom unit; a unit that is
   		// not custom never matches directly.
   		if (unit.m_Type == 15)
   		{
   			AgiHTMLUnit instance = ((RTCustomUnit) unit).m_UnitInstance;
   			if (instance == match_unit)
   			{
   				return (RTCustomUnit) unit;
   			}
   		}
   		else if (unit.m_Type == 5)
   		{
   			RTTableUnit table_unit = (RTTableUnit) unit;

   			if (table_unit.m_TableBlock != null)
   			{
   				RTCustomUnit custom_unit = table_unit.m_TableBlock.getCustomUnitForUnit (match_unit);
   				if (custom_unit != null)
   				{
   					return custom_unit;
   				}
   			}
   		}
   		unit = (RTUnit) unit.next;
   	}
   	return null;
   }

   //------------------------------------------------------------------------------------

   RTSubPageUnit getSubPageUnit (URL url)
   {
   	RTUnit unit = (RTUnit) m_Units.first;
   	while (unit != null)
   	{
   		if (unit.m_Type == 18)
   		{
   			RTSubPageUnit subpage_unit = (RTSubPageUnit) unit;
   			// A sub-page unit matches only when its value is of type 1603 and equals the URL by
   			// URL.equals; nested tables are searched in order after earlier units.
   			if (subpage_unit.m_Info.m_ValueType == 1603 && subpage_unit.m_Info.m_Value != null
   					&& subpage_unit.m_Info.m_Value.equals (url))
   			{
   				return subpage_unit;
   			}
   		}
   		else if (unit.m_Type == 5)
   		{
   			RTTableUnit table_unit = (RTTableUnit) unit;

   			if (table_unit.m_TableBlock != null)
   			{
   				RTSubPageUnit subpage_unit = table_unit.m_TableBlock.getSubPageUnit (url);
   				if (subpage_unit != null)
   				{
   					return subpage_unit;
   				}
   			}
   		}
   		unit = (RTUnit) unit.next;
   	}
   	return null;
   }

   //------------------------------------------------------------------------------------

   public void setAbsOffset (int parent_absox, int parent_absoy)
   {
   	// The absolute position is the parent's plus this block's relative offset; when it moves, the
   	// block and every line are invalidated, but the new offset is passed to the lines in every
   	// case.
   	boolean relocated = false;
   	int ox = parent_absox + m_RelXOffset;
   	int oy = parent_absoy + m_RelYOffset;
   	if (ox != m_AbsXOffset || oy != m_AbsYOffset)
   	{
   		relocated = true;
   		m_Invalidated = true;
   		m_AbsXOffset = ox;
   		m_AbsYOffset = oy;
   	}
   	RTLine line = (RTLine) m_TextLines.first;
   	while (line != null)
   	{
   		line.setAbsOffset (m_AbsXOffset, m_AbsYOffset);
   		if (relocated)
   			line.m_Invalidated = true;
   		line = (RTLine) line.next;
   	}
   }

   //------------------------------------------------------------------------------------

   public void invalidateRect (int x, int y, int w, int h)
   {
   	// Forwards only to lines whose vertical span overlaps y to y+h, with touching edges counting
   	// as overlap.
   	int bottom = y + h;
   	RTLine line = (RTLine) m_TextLines.first;
   	while (line != null)
   	{
   		if (line.m_AbsYOffset <= bottom && line.m_AbsYOffset + line.m_Height >= y)
   			line.invalidateRect (x, y, w, h);
   		line = (RTLine) line.next;
   	}
   }

   //------------------------------------------------------------------------------------

   public void draw (RTGraphics graphics)
   {
   	RTLine line;
   	RTLine first_line;
   	RTLine last_line;
   	int vtop = graphics.m_ViewOriginY;
   	int vbottom = graphics.m_ViewOriginY + graphics.m_ViewHeight;
   	line = first_line = last_line = null;

   	line = (RTLine) m_TextLines.first;
   	while (line != null)
   	{
   		// Only invalidated lines inside the visible band are drawn and then marked valid; when
   		// m_Type is 2, every visible line is drawn regardless of its flag.
   		if ((line.m_Invalidated || m_Type == 2) && line.m_AbsYOffset <= vbottom && line.m_AbsYOffset + line.m_Height >= vtop)
   		{
   			if (first_line == null)
   				first_line = line;
   			last_line = line;
   			line.drawContent (graphics);
   			line.m_Invalidated = false;
   		}
   		line = (RTLine) line.next;
   	}

   	if (first_line != null)
   		first_line = (RTLine) first_line.prev;
   	if (last_line != null)
   		last_line = (RTLine) last_line.next;

   	m_Invalidated = false;
   }

   //------------------------------------------------------------------------------------

   public void detectObject (RTCommandHandler handler, int x, int y)
   {
   	// Starts at the second line because putLineBreak always hides the first line of the block.
   	RTLine line = (RTLine) m_TextLines.first.next;
   	while (line != null)
   	{
   		if (line.m_Type == 2)
   		{
   			// Lines of type 2 must contain the point in both x and y; other lines are hit by y
   			// alone, so a click beside the text still picks that line.
   			if (line.m_AbsXOffset <= x && line.m_AbsXOffset + line.m_Width > x && line.m_AbsYOffset <= y && line.m_AbsYOffset + line.m_Height > y)
   			{
   				line.detectObject (handler, x, y);
   				return;
   			}
   		}
   		else if (line.m_AbsYOffset <= y && line.m_AbsYOffset + line.m_Height > y)
   		{
   			line.detectObject (handler, x, y);
   			return;
   		}
   		line = (RTLine) line.next;
   	}
   	// A point below or between all lines resolves to the end-of-block unit at offset 0.
   	handler.setDetectedUnit (this, (RTUnit) m_Units.last, 0);
   }

   //------------------------------------------------------------------------------------

   void addUnit (RTUnit unit)
   {
   	// Inserting before the last element keeps the end-of-block unit at the end.
   	m_Units.insertElementBefore (m_Units.last, unit);
   }

   //------------------------------------------------------------------------------------

   protected void layout (int ideal_width)
   {
   	// Sub-units are re-measured when requested or when the width changed, since their size may
   	// depend on the available width.
   	boolean layout_subblocks = m_LayoutSubblocks;
   	if (m_IdealWidth != ideal_width)
   		layout_subblocks = true;
   	super.layout (ideal_width);
   	// A full layout rebuilds every line from scratch, starting the height at the top margin.
   	m_TextLines.releaseAllElements ();
   	m_CurrentBlock = null;
   	m_CurrentUnit = null;
   	m_CurrentLine = null;
   	// Text width is the block width minus both margins, clamped to 0; e.g. width 300 with margins
   	// 20 and 20 gives 260.
   	m_IdealTextWidth = m_IdealWidth - m_LeftMargin - m_RightMargin;
   	if (m_IdealTextWidth < 0)
   		m_IdealTextWidth = 0;
   	m_Height = m_TopMargin;
   	m_ActualHeight = m_Height;

   	if (layout_subblocks)
   	{
   		RTUnit unit = (RTUnit) m_Units.first;
   		while (unit != null)
   		{
   			switch (unit.m_Type)
   			{
   			case 4:
   			case 5:
   			case 6:
   			case 7:
   			case 9:
   			case 15:
   				// Embedded units are measured against the text width and the page view height less
   				// 10.
   				unit.measureUnit (m_IdealTextWidth, m_Page.m_ViewHeight - 10);
   				break;
   			case 18:
// measure against at least the full page width
   				int idealPageWidth = m_IdealTextWidth;
   				// E.g. text width 400 on a page 600 wide measures the sub-page at 600; text width
   				// 800 keeps 800.
   				if (m_IdealTextWidth < m_Page.m_Width)
   					idealPageWidth = m_Page.m_Width;
   				unit.measureUnit (idealPageWidth, m_Page.m_ViewHeight - 10);
   				break;
   			}
   			unit = (RTUnit) unit.next;
   		}
   	}

   	// Every unit, including the leading paragraph break and the trailing end-of-block, goes
   	// through putUnit in order.
   	RTUnit unit = (RTUnit) m_Units.first;
   	while (unit != null)
   	{
   		putUnit (unit);
   		unit = (RTUnit) unit.next;
   	}
   }

   //------------------------------------------------------------------------------------

   void relayout ()
   {
   	// Lays out at the current width without re-measuring embedded units, unless something else
   	// sets the flag.
   	m_LayoutSubblocks = false;
   	layout (m_IdealWidth);
   }

   //------------------------------------------------------------------------------------

   void relayoutFull ()
   {
   	// The flag stays set after this layout, so later layout calls keep re-measuring until
   	// relayout() clears it.
   	m_LayoutSubblocks = true;
   	layout (m_IdealWidth);
   }

   //------------------------------------------------------------------------------------

   void relayout (RTUnit first_unit, RTUnit last_unit)
   {
   	// Incremental layout of first_unit through last_unit; last_unit must not be null and must
   	// follow first_unit in m_Units, since the loop below stops only at last_unit.next.
   	int adj = 0;

   	RTUnit unit = null;
   	RTUnit prev_unit = null;
   	RTLine line = null;
   	RTLine begin_line = null;
   	RTLine prev_line = null;

   	if (first_unit != null)
   		begin_line = first_unit.m_Line;
   	else
   		begin_line = null;

   	// Old lines from the first affected line onward move to m_RelayoutLines, and the block size,
   	// floating block and unit saved on that line when putLineBreak created it are restored.
   	if (begin_line != null)
   	{
   		prev_line = (RTLine) begin_line.prev;
   		m_TextLines.splitTail (begin_line, m_RelayoutLines);
   		m_Width = begin_line.s_Width;
   		m_Height = begin_line.s_Height;
   		m_ActualHeight = m_Height;
   		m_CurrentBlock = begin_line.s_CurrentBlock;
   		m_CurrentUnit = begin_line.s_CurrentUnit;
   		m_CurrentLine = prev_line;
   		unit = first_unit;
   		prev_unit = (RTUnit) unit.prev;
   		// Walks back to the first unit after those on the previous line, so units that now fit can
   		// flow back onto it.
   		while (prev_unit != null && prev_unit.m_Line != prev_line)
   		{
   			unit = (RTUnit) unit.prev;
   			prev_unit = (RTUnit) unit.prev;
   		}
   		// A paragraph break, a line-breaking tag or a special previous line always ends that line,
   		// so layout resumes on a new one instead of appending to it.
   		if (prev_unit != null && (prev_unit.m_Type == 2 || prev_line.m_Type != 0 || isLineBreaker (prev_unit)))
   			putLineBreak ();
   	}
   	else
   	{
   		// Without a starting line everything is reset and layout begins at first_unit itself.
   		m_Width = 0;
   		m_Height = 0;
   		m_ActualHeight = m_Height;
   		m_CurrentBlock = null;
   		m_CurrentUnit = null;
   		m_CurrentLine = null;
   		unit = first_unit;
   	}

   	while (unit != last_unit.next)
   	{
   		putUnit (unit);
   		unit = (RTUnit) unit.next;
   	}

   	// The changed range reached the end of the block, so no old line can be reused.
   	if (unit == null)
   	{
   		m_RelayoutLines.releaseAllElements ();
   		return;
   	}

   	line = unit.m_Line;
   	// Keeps laying out units until a new line and the old line start at the same unit with the
   	// same x offset and paragraph style and neither flows around a block; from then on the old
   	// lines are known to match.
   	while (unit != null)
   	{
   		if (m_CurrentLine.m_FirstUnit == unit && line.m_FirstUnit == unit && line.m_FlowAroundBlock == null && m_CurrentLine.m_FlowAroundBlock == null
   				&& line.m_RelXOffset == m_CurrentLine.m_RelXOffset && line.m_ParagraphStyle == m_CurrentLine.m_ParagraphStyle)
   		{
   			// E.g. the new line at y 120 replacing an old one at y 100 gives adj 20, moving every
   			// reused line down by 20.
   			adj = m_CurrentLine.m_RelYOffset - line.m_RelYOffset;
   			break;
   		}

   		line = unit.m_Line;
   		putUnit (unit);
   		unit = (RTUnit) unit.next;
   	}

   	// No matching point was found before the last unit, so every old line is discarded.
   	if (unit == null)
   	{
   		m_RelayoutLines.releaseAllElements ();
   		return;
   	}

   	// The old lines from the matching one onward are reattached to m_TextLines and shifted; the
   	// unmatched old lines left behind are released.
   	m_RelayoutLines.splitTail (line, m_TempLines);
   	m_TextLines.transferAllElementsFrom (m_TempLines);

   	while (line != null)
   	{
   		line.adjustYOffset (adj);
   		line = (RTLine) line.next;
   	}
   	m_Height += adj;
   	m_ActualHeight = m_Height;
   	m_RelayoutLines.releaseAllElements ();
   }

   //------------------------------------------------------------------------------------

   private boolean isLineBreaker (RTUnit unit)
   {
   	if (unit.m_Type == 6)
   	{
   		RTTagUnit tagunit = (RTTagUnit) unit;
   		return tagunit.isLineBreaker ();
   	}
   	return false;
   }

   //------------------------------------------------------------------------------------

   void onTableBlockChanged (RTTableBlock table)
   {
   	// Re-flows only the table's own unit; later lines are reused once the layout lines up again.
   	relayout (table.m_TableUnit, table.m_TableUnit);
   }

   //------------------------------------------------------------------------------------

   void onImageBlockChanged (RTImageBlock image)
   {
   	relayout (image.m_ImageUnit, image.m_ImageUnit);
   }

   //------------------------------------------------------------------------------------

   private void putUnit (RTUnit unit)
   {
   	// Recorded first so putLineBreak can pick up the paragraph style of a paragraph break and save
   	// the unit on the new line.
   	m_CurrentUnit = unit;

   	switch (unit.m_Type)
   	{
   	case 2:
   		putParagraphBreak ((RTParagraphBreak) unit);
   		return;
   	case 3:
   		putEndOfBlock ((RTEndOfBlock) unit);
   		return;
   	case 4:
   		putImageUnit ((RTImageUnit) unit);
   		return;
   	case 5:
   		putTableUnit ((RTTableUnit) unit);
   		return;
   	case 6:
   		{
   			RTTagUnit tagunit = (RTTagUnit) unit;
   			// Block-marker tags sit on a line of their own when they open or break a line; other
   			// tags fall through and flow like ordinary units.
   			if (tagunit.isBlockMarker ())
   			{
   				if (tagunit.isLineOpener ())
   					putLineBreak ();
   				m_CurrentLine.putUnit (unit);
   				if (tagunit.isLineBreaker ())
   					putLineBreak ();
   				return;
   			}
   		}
   		break;
   	case 16:
   		putTableLeadingUnit ((RTTableLeadingUnit) unit);
   		return;
   	}
   	// A unit with its own block gets separate lines: the current line is closed if it has content,
   	// the block is placed, and the line after it starts fresh.
   	RTBlock block = unit.getBlock (this);
   	if (block != null)
   	{
   		if (m_CurrentLine.m_FirstUnit != null)
   			putLineBreak ();
   		putBlock (block);
   		m_CurrentLine.putBlockUnit (unit, block);
   		putLineBreak ();
   		if (block.m_Alignment == 3)
   			clearCurrentBlock ();
   		return;
   	}

   	if (m_CurrentLine == null)
   		putLineBreak ();

   	// A unit wider than the line's text width, on a line that wraps, is forced onto a line as
   	// oversize, starting a new line when the current one has content.
   	if (unit.m_Width > m_CurrentLine.m_IdealTextWidth && !m_CurrentLine.isNoWordWrapLine ())
   	{
   		if (m_CurrentLine.m_FirstUnit == null)
   			m_CurrentLine.putOversizeUnit (unit);
   		else
   		{
   			putLineBreak ();
   			m_CurrentLine.putOversizeUnit (unit);
   		}
   		return;
   	}

   	// Each failed fit opens a new line; after 101 breaks the unit is forced in as oversize so the
   	// loop always ends.
   	int attempt_counter = 0;
   	while (!m_CurrentLine.putUnit (unit))
   	{
   		putLineBreak ();
   		if (++attempt_counter > 100)
   		{
   			m_CurrentLine.putOversizeUnit (unit);
   			return;
   		}
   	}
   }

   //------------------------------------------------------------------------------------

   private void putLineBreak ()
   {
   	int width;
   	int height;
   	int ox;
   	int oy;
   	int initial_line_height = 0;
   	RTLine line = null;
   	RTParagraphBreak paragraph = null;
   	boolean carry_over = false;

   	// Closes the current line: the first line of the block is hidden and hidden lines take no
   	// height, then the block width and height grow to cover the line.
   	if (m_CurrentLine != null)
   	{
   		if (m_CurrentLine.prev == null)
   			m_CurrentLine.m_Hidden = true;
   		if (m_CurrentLine.m_Hidden)
   			m_CurrentLine.m_Height = 0;
   		carry_over = m_CurrentLine.m_ParagraphStyle.m_CarryOver;
   		width = m_CurrentLine.m_RelXOffset + m_CurrentLine.m_Width;
   		if (width > m_Width)
   			m_Width = width;
   		height = m_CurrentLine.m_RelYOffset + m_CurrentLine.m_Height;
   		// A line of type 2 adds only its top offset to the block height, not its own height.
   		if (m_CurrentLine.m_Type == 2)
   			height = m_CurrentLine.m_RelYOffset;
   		if (height > m_Height)
   		{
   			m_Height = height;
   			m_ActualHeight = m_Height;
   		}
   	}
   	else
   	{
   		// With no line yet, the first line starts at the top margin.
   		width = 0;
   		height = m_TopMargin;
   	}
   	ox = 0;
   	oy = height;

   	line = RTLine.newLine (m_Page, this);
   	m_TextLines.addElement (line);
   	// Snapshot of the layout state when this line began; relayout restores it to restart at this
   	// line.
   	line.s_Width = m_Width;
   	line.s_Height = m_Height;
   	line.s_CurrentBlock = m_CurrentBlock;
   	line.s_CurrentUnit = m_CurrentUnit;
   	if (m_CurrentUnit == null || m_CurrentLine == null)
   	{
   		line.m_ParagraphStyle = m_Page.m_DefaultParagraphStyle;
   		initial_line_height = m_Page.m_DefaultFontStyle.m_TextHeight;
   	}
   	else
   	{
   		// A line started by a paragraph break takes that paragraph's style and list index; it
   		// inherits the break's height only when the previous line's style carries over.
   		if (m_CurrentUnit.m_Type == 2)
   		{
   			paragraph = (RTParagraphBreak) m_CurrentUnit;
   			line.m_ParagraphStyle = paragraph.m_ParagraphStyle;
   			line.m_FirstParagraphLine = true;
   			line.m_OrderedListIndexString = paragraph.m_OrderedListIndexString;
   			if (carry_over)
   				initial_line_height = paragraph.m_Height;
   		}
   		else
   		{
   			line.m_ParagraphStyle = m_CurrentLine.m_ParagraphStyle;
   			initial_line_height = 0;
   		}
   	}
   	line.initLineSpacing (initial_line_height);
   	line.m_FlowAroundBlock = null;
   	line.m_RelXOffset = ox + m_LeftMargin;
   	line.m_RelYOffset = oy;
   	line.m_IdealWidth = m_IdealTextWidth;

   	if (m_CurrentBlock != null)
   	{
   		// Once a line starts at or below the floating block's bottom, the block's baseline is set
   		// there and text stops flowing around it.
   		if (oy >= m_CurrentBlock.m_RelYOffset + m_CurrentBlock.m_Height)
   		{
   			m_CurrentBlock.m_BaseLine = oy;
   			m_CurrentBlock = null;
   		}
   		else
   		{
   			line.m_FlowAroundBlock = m_CurrentBlock;
   			if (m_CurrentBlock.m_Alignment == 1)
   			{
   				// E.g. left margin 10 and a left block 100 wide with text width 500 puts the line
   				// at x 110 with width 400; a right block only narrows the line.
   				line.m_RelXOffset = ox + m_LeftMargin + m_CurrentBlock.m_Width;
   				line.m_IdealWidth = m_IdealTextWidth - m_CurrentBlock.m_Width;
   			}
   			else if (m_CurrentBlock.m_Alignment == 2)
   			{
   				line.m_RelXOffset = ox + m_LeftMargin;
   				line.m_IdealWidth = m_IdealTextWidth - m_CurrentBlock.m_Width;
   			}
   		}
   	}

   	// Must run after the offset and width are set, as the paragraph style bounds are computed from
   	// them.
   	line.m_ParagraphStyle.computeBounds (line);

   	if (line.prev == null)
   		line.m_Hidden = true;

   	m_CurrentLine = line;
   	// Inside a collapsed outline item, lines of deeper list levels are hidden.
   	if (m_CurrentCollapseLevel != DEFAULT_COLLAPSE_LEVEL && m_CurrentLine.m_ParagraphStyle.m_ListLevel > m_CurrentCollapseLevel)
   		m_CurrentLine.m_Hidden = true;
   }

   //------------------------------------------------------------------------------------

   private void putTableLeadingUnit (RTTableLeadingUnit table_leading_unit)
   {
   	// A table-leading unit always begins a line, so a line that already has content is closed
   	// first.
   	if (m_CurrentLine.m_FirstUnit != null)
   		putLineBreak ();
   	m_CurrentLine.putUnit (table_leading_unit);
   }

   //------------------------------------------------------------------------------------

   private void putTableUnit (RTTableUnit table_unit)
   {
   	// The table block is placed at the current height and recorded on the current line without
   	// forcing line breaks around it.
   	putBlock (table_unit.m_TableBlock);
   	m_CurrentLine.putBlockUnit (table_unit, table_unit.m_TableBlock);
   }

   //------------------------------------------------------------------------------------

   private void clearTableBlock ()
   {
   	if (m_CurrentBlock != null)
   	{
   		putLineBreak ();
   		if (m_CurrentBlock == null)
   			return;
   		m_CurrentLine.m_Height = m_CurrentBlock.m_RelYOffset + m_CurrentBlock.m_Height - m_CurrentLine.m_RelYOffset;
   		putLineBreak ();
   	}
   }

   //------------------------------------------------------------------------------------

   private void putImageUnit (RTImageUnit image_unit)
   {
   	int attempt_counter = 0;

   	// Alignments 1, 2 and 3 give the image its own block, created once and reused; any other
   	// alignment drops the block so the image flows inline like text.
   	if (image_unit.m_Image.m_Alignment == 3 || image_unit.m_Image.m_Alignment == 1
   			|| image_unit.m_Image.m_Alignment == 2)
   	{
   		if (image_unit.m_ImageBlock == null)
   			image_unit.createImageBlock (this);
   	}
   	else
   		image_unit.m_ImageBlock = null;
   	if (image_unit.m_ImageBlock != null)
   	{
   		if (m_CurrentLine.m_FirstUnit != null)
   			putLineBreak ();
   		putBlock (image_unit.m_ImageBlock);
   		m_CurrentLine.putBlockUnit (image_unit, image_unit.m_ImageBlock);
   		putLineBreak ();
   		if (image_unit.m_ImageBlock.m_Alignment == 3)
   			clearCurrentBlock ();
   		return;
   	}

   	if (m_CurrentLine == null)
   		putLineBreak ();

   	// Same oversize and retry rules as putUnit, applied to the inline image.
   	if (image_unit.m_Width > m_CurrentLine.m_IdealTextWidth && !m_CurrentLine.isNoWordWrapLine ())
   	{
   		if (m_CurrentLine.m_FirstUnit == null)
   			m_CurrentLine.putOversizeUnit (image_unit);
   		else
   		{
   			putLineBreak ();
   			m_CurrentLine.putOversizeUnit (image_unit);
   		}
   		return;
   	}

   	attempt_counter = 0;
   	while (!m_CurrentLine.putUnit (image_unit))
   	{
   		putLineBreak ();
   		if (++attempt_counter > 100)
   		{
   			m_CurrentLine.putOversizeUnit (image_unit);
   			return;
   		}
   	}
   }

   //------------------------------------------------------------------------------------

   private void clearCurrentBlock ()
   {
   	// The first break may itself end the floating block; otherwise the line is stretched to the
   	// block's bottom so the next line starts below it.
   	if (m_CurrentBlock != null)
   	{
   		putLineBreak ();
   		if (m_CurrentBlock == null)
   			return;
   		// E.g. a block at y 50 and 200 high with the line at y 120 gives the line height 130, so
   		// the next one starts at 250.
   		m_CurrentLine.m_Height = m_CurrentBlock.m_RelYOffset + m_CurrentBlock.m_Height - m_CurrentLine.m_RelYOffset;
   		m_CurrentLine.m_FlowAroundBlock = m_CurrentBlock;
   		putLineBreak ();
   	}
   }

   //------------------------------------------------------------------------------------

   private void putBlock (RTBlock block)
   {
   	// Any earlier floating block is cleared first, so at most one block floats at a time.
   	clearCurrentBlock ();
   	// Alignment 1 floats at the left margin and 2 at the right edge, clamped to the left margin;
   	// both become the block that following lines flow around.
   	if (block.m_Alignment == 1)
   	{
   		block.m_RelXOffset = m_LeftMargin;
   		block.m_RelYOffset = m_Height;
   		m_CurrentBlock = block;
   	}
   	else if (block.m_Alignment == 2)
   	{
   		block.m_RelXOffset = m_IdealWidth - block.m_Width;
   		if (block.m_RelXOffset < m_LeftMargin)
   			block.m_RelXOffset = m_LeftMargin;
   		block.m_RelYOffset = m_Height;
   		m_CurrentBlock = block;
   	}
   	else if (block.m_Alignment == 3)
   	{
   		// Centered in the text width, e.g. text width 500 and block 300 gives offset 100, while a
   		// block 600 wide gives -50, clamped to 0.
   		int offset = (m_IdealTextWidth - block.m_Width) / 2;
   		if (offset < 0)
   			offset = 0;
   		block.m_RelXOffset = m_LeftMargin + offset;
   		block.m_RelYOffset = m_Height;
   		block.m_BaseLine = m_Height + block.m_Height;
   		m_CurrentBlock = null;
   	}
   	else if (block.m_Alignment == 0)
   	{
   		block.m_RelXOffset = m_LeftMargin;
   		block.m_RelYOffset = m_Height;
   		block.m_BaseLine = m_Height + block.m_Height;
   		m_CurrentBlock = null;
   	}
   }

   //------------------------------------------------------------------------------------

   private void putParagraphBreak (RTParagraphBreak unit)
   {
   	if (m_CurrentLine == null)
   		putLineBreak ();
   	// A paragraph break has zero width, so failing to place it only logs and ends the paragraph
   	// without a line break.
   	if (!m_CurrentLine.putUnit (unit))
   	{
   		System.out.println ("Fail to insert zero length unit!");
   		return;
   	}
   	// Outside outline lists (list type 5) with no collapse active, nothing changes.
   	if (unit.m_ParagraphStyle.m_ListType != 5 && m_CurrentCollapseLevel == DEFAULT_COLLAPSE_LEVEL)
   	{ /* not within collapsed outline list */
   		m_CurrentCollapseLevel = DEFAULT_COLLAPSE_LEVEL;
   	}
   	else
   	{
   		int level = unit.m_ParagraphStyle.m_ListLevel;
   		// A paragraph at or above the collapse level either starts a new collapse at its own level
   		// or ends the current one; deeper paragraphs leave the collapse level alone, so their
   		// lines stay hidden.
   		if (level <= m_CurrentCollapseLevel)
   		{
   			if (unit.m_Collapsed)
   			{
   				// E.g. a collapsed level 1 item hides the following level 2 and 3 lines until a
   				// paragraph at level 1 or lower that is not collapsed.
   				m_CurrentCollapseLevel = level;
   				putLineBreak ();
   				m_CurrentLine.m_Collapsed = true;
   				return;
   			}
   			else
   				m_CurrentCollapseLevel = DEFAULT_COLLAPSE_LEVEL;
   		}
   	}
   	putLineBreak ();
   }

   //------------------------------------------------------------------------------------

   private void putEndOfBlock (RTEndOfBlock unit)
   {
   	if (m_CurrentLine == null)
   		putLineBreak ();
   	if (!m_CurrentLine.putUnit (unit))
   	{
   		System.out.println ("Fail to insert zero length unit!");
   		return;
   	}
   	// Ends any floating block so the block height covers it, and otherwise just closes the last
   	// line.
   	if (m_CurrentBlock != null)
   		clearCurrentBlock ();
   	else
   		putLineBreak ();
   	// The bottom margin is added after the last line, matching the top margin that layout starts
   	// with.
   	m_Height += m_BottomMargin;
   	m_ActualHeight = m_Height;
   }

   //------------------------------------------------------------------------------------

   void recalcIndexStrings ()
   {
   	// Every paragraph break recomputes its own ordered-list index string; tables are not entered.
   	RTUnit unit = (RTUnit) m_Units.first;
   	while (unit != null)
   	{
   		if (unit.m_Type == 2)
   		{
   			RTParagraphBreak pbreak = (RTParagraphBreak) unit;
   			pbreak.computeOrderedListIndexString ();
   		}
   		unit = (RTUnit) unit.next;
   	}
   }

   //------------------------------------------------------------------------------------

   void loadImages ()
   {
   	RTUnit unit = (RTUnit) m_Units.first;
   	while (unit != null)
   	{
   		// Loads images of this block's own image units and asks every table block to load its
   		// images.
   		if (unit.m_Type == 4)
   		{
   			RTImageUnit image_unit = (RTImageUnit) unit;
   			image_unit.loadImage ();
   		}
   		if (unit.m_Type == 5)
   		{
   			RTTableUnit table_unit = (RTTableUnit) unit;
   			if (table_unit.m_TableBlock != null)
   			{
   				table_unit.m_TableBlock.loadImages ();
   			}
   		}
   		unit = (RTUnit) unit.next;
   	}
   }

   //------------------------------------------------------------------------------------

   void captureFontStyle (RTFontStyleCollection collection)
   {
   	RTUnit unit = (RTUnit) m_Units.first;
   	while (unit != null)
   	{
   		unit.captureFontStyle (collection);
   		unit = (RTUnit) unit.next;
   	}
   }

   //------------------------------------------------------------------------------------

   void applyFontStyle (RTFontStyleCollection collection)
   {
   	RTUnit unit = (RTUnit) m_Units.first;
   	while (unit != null)
   	{
   		unit.applyFontStyle (collection);
   		unit = (RTUnit) unit.next;
   	}
   }

   //------------------------------------------------------------------------------------

   boolean isUsedName (String name)
   {
   	RTUnit unit = (RTUnit) m_Units.first;
   	while (unit != null)
   	{
   		// A name is used when any unit here matches it by RTPage.equalStrings or any nested table
   		// block reports it.
   		if (RTPage.equalStrings (name, unit.m_Name))
   		{
   			return true;
   		}
   		else if (unit.m_Type == 5)
   		{
   			RTTableUnit tableunit = (RTTableUnit) unit;
   			if (tableunit.m_TableBlock.isUsedName (name) == true)
   			{
   				return true;
   			}
   		}
   		unit = (RTUnit) unit.next;
   	}
   	return false;
   }

   //------------------------------------------------------------------------------------

   void notifyInsert ()
   {
   	RTUnit unit = (RTUnit) m_Units.first;
   	while (unit != null)
   	{
   		unit.notifyInsert ();
   		unit = (RTUnit) unit.next;
   	}
   }

   //------------------------------------------------------------------------------------

   void notifyDelete ()
   {
   	RTUnit unit = (RTUnit) m_Units.first;
   	while (unit != null)
   	{
   		unit.notifyDelete ();
   		unit = (RTUnit) unit.next;
   	}
   }

   //------------------------------------------------------------------------------------

   void notifyUndelete ()
   {
   	RTUnit unit = (RTUnit) m_Units.first;
   	while (unit != null)
   	{
   		unit.notifyUndelete ();
   		unit = (RTUnit) unit.next;
   	}
   }

   //------------------------------------------------------------------------------------

   void removeTrailingParagraph ()
   {
   	// Looks at the unit before the end-of-block unit; when that is the first unit, the block's
   	// only paragraph is kept.
   	RTUnit unit = (RTUnit) m_Units.last.prev;
   	if (unit == m_Units.first)
   		return;
   	if (unit.m_Type == 2)
   	{
   		RTParagraphBreak pbreak = (RTParagraphBreak) unit;
   		// A trailing paragraph break is removed only when it was not fully parsed.
   		if (!pbreak.m_FullyParsed)
   			m_Units.removeElement (unit);
   	}
   }

   //------------------------------------------------------------------------------------

   boolean isValid ()
   {
   	// The block is valid only when every unit reports itself valid; the walk stops at the first
   	// invalid one.
   	RTUnit unit = (RTUnit) m_Units.first;
   	while (unit != null)
   	{
   		if (!unit.isValid ())
   			return false;
   		unit = (RTUnit) unit.next;
   	}
   	return true;
   }

   //------------------------------------------------------------------------------------
}

// EOF
