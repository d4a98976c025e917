/*
 * Lays out, draws and edits a table of cell blocks inside a text block, placing them on a grid of
 * column widths and row heights. A table is built either by addCell/addRow/addColumnWidth followed
 * by addTableEnd, or from a property set through setTableProperties or initTableProperties; both
 * paths derive each cell's position and span from the m_TableInfo.m_CellIDs grid. Layout measures
 * each cell's narrowest and widest content once (layoutCells). It then sizes columns, lays cells
 * out at those widths and stacks rows in positionCells. Column drags go through
 * onColumnWidthChanged, which records the narrowed and expanded column so fixColumnWidths knows
 * where to take back width. Drawing, hit testing and most queries walk m_CellBlocks in list order
 * and delegate to the cells.
 */
package com.syrorio.rt.rteditor;

import java.net.URL;

class RTTableBlock extends RTBlock implements AgiHTMLTable
{
	// This scale factor is used to translate the actual border width to table layout width.
	static final int BORDERWIDTH_SCALE = 2;
	/**
	 * Extra pixels added per column or row beside the cell spacing; it appears in cell origins, in
	 * the table width and height, and in the gap inside a spanning cell, so with spacing 2 a
	 * two-column span gains (2+2)*1 = 4 pixels.
	 */
	static final int CELLSPACING_SCALE = 2;

	/**
	 * The unit in the parent text block that stands for this table; blocks made by newTableBlock
	 * start with it null and copyFrom does not set it.
	 */
	RTTableUnit		m_TableUnit;
	/**
	 * Holds the row and column counts, border width, cell spacing, specified widths and the
	 * m_CellIDs grid; setTableProperties replaces this object as a whole and returns the previous
	 * one.
	 */
	RTTableInfo		m_TableInfo;

	/**
	 * Cell blocks of the table; after sortCells they run in row-major order of each cell's
	 * top-left position, which positionCells relies on when it stacks rows.
	 */
	RTList			m_CellBlocks;

	/**
	 * Rebuilt from zero on every positionCells call, so it only holds valid heights after a
	 * layout.
	 */
	int[]			m_RowHeights;
	int[]			m_ColumnWidths;
	/**
	 * Per column, the largest content minimum width among cells that span just that column;
	 * onCellTooWide raises it until measureColumnMinWidths next resets it.
	 */
	int[]			m_ColumnMinWidths;
	/**
	 * Per column, the largest content maximum width of cells starting in that column, spanning
	 * cells included.
	 */
	int[]			m_ColumnMaxWidths;
	/**
	 * Per column, the sum of the content maximum widths of all cells starting in that column.
	 */
	int[]			m_ColumnTotalWidths;
	/**
	 * False until layoutFirstTime has measured every cell's minimum and maximum width; clearing it
	 * makes the next layout measure again.
	 */
	boolean			m_InitialLayout;

	/**
	 * True after a draw that inverted the whole table for a selection, so the next draw repaints
	 * every cell and removes the inversion.
	 */
	boolean			m_InverseVideo;
	boolean			m_HiddenBorderWasVisible;

	/**
	 * Insertion point used by addRow and addCell while a table is built cell by cell; it always
	 * skips positions covered by row or column spans.
	 */
	int				m_CurrentRow;
	int				m_CurrentColumn;

	/**
	 * The colour draw passes for cell and interior borders; setTableProperties and
	 * initTableProperties reset it from the table info or to gray.
	 */
	RTColor			m_BorderColor;
	RTColor			m_BorderColorLight;
	RTColor			m_BorderColorDark;

	// Columns changed by the last column resize; used by fixColumnWidths().
	private int m_ExpandedColumn;
	/**
	 * A value of -1 means no column; with m_NarrowedColumn at -1, fixColumnWidths widens the outer
	 * column of a too-narrow cell instead of moving width between neighbours.
	 */
	private int m_NarrowedColumn;

	RTTableBlock(RTPage page, RTBlock parent, RTTableUnit unit)
	{
		super(page, parent);
		m_CellBlocks	= new RTList();
		m_RowHeights	= null;
		m_ColumnWidths	= null;
		m_InitialLayout	= false;
		m_InverseVideo	= false;
		m_HiddenBorderWasVisible = false;
		m_CurrentRow	= 0;
		m_CurrentColumn	= 0;
		// Type 3 marks this block as a table; other code here compares m_Type with 6, 7 and 8 to
		// change drawing and resizing.
		m_Type			= 3;
		m_TableUnit 	= null;
		m_ColumnMinWidths = null;
		m_ColumnMaxWidths = null;
		m_ColumnTotalWidths = null;
		m_InitialLayout = false;
		m_BorderColor		= RTColor.GRAY;
		m_BorderColorLight	= RTColor.LIGHTGREY;
		m_BorderColorDark	= RTColor.BLACK;
		// Starts with an empty info object; the size arrays stay null until setTableProperties,
		// initTableProperties or addTableEnd allocate them.
		m_TableInfo = new RTTableInfo();
		m_TableUnit = unit;

		m_ExpandedColumn = m_NarrowedColumn = -1;
	}

	/**
	 * Turns the current column widths into specified minimum widths on info: fixed-unit columns
	 * (unit 1) get the pixel width, percent or auto columns (unit 2 or 0) get a percentage of the
	 * usable width, and the units themselves are left unchanged. The overhead comes from this
	 * block's own m_TableInfo; with border 1, spacing 2 and 3 columns it is 2 + 8 + 6 = 16, so an
	 * ideal width of 416 leaves 400 and a 100-pixel column becomes 25.
	 */
	void getAbsSpecWidths(RTTableInfo info)
	{
		int i;
		int w;
		int usable_width;

		w = m_TableInfo.m_BorderWidth * BORDERWIDTH_SCALE;
		w += m_TableInfo.m_CellSpacing * (m_TableInfo.m_ColumnCount + 1);
		w += m_TableInfo.m_ColumnCount * CELLSPACING_SCALE;

		usable_width = m_IdealWidth - w;

		for (i = 0; i < info.m_ColumnCount; i++)
		{
			if (info.m_ColumnMinWidthUnits[i] == 1)
			{
				info.m_ColumnMinWidths[i] = m_ColumnWidths[i];
			}
			else if (info.m_ColumnMinWidthUnits[i] == 2 || info.m_ColumnMinWidthUnits[i] == 0)
			{
				info.m_ColumnMinWidths[i] = m_ColumnWidths[i] * 100 / usable_width;
			}
		}
	}

	/**
	 * Asks each cell in list order and returns the first container a cell reports, or null when
	 * none matches; the three lookups below work the same way.
	 */
	RTBlock getContainerForUnit(AgiHTMLUnit match_unit)
	{
		RTBlock container;
		RTTableCellBlock cell;

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			container = cell.getContainerForUnit(match_unit);
			if (container != null)
			{
				return container;
			}
			cell = (RTTableCellBlock) cell.next;
		}

		return null;
	}

	RTCustomUnit getCustomUnitForUnit(AgiHTMLUnit match_unit)
	{
		RTCustomUnit custom_unit;
		RTTableCellBlock cell;

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			custom_unit = cell.getCustomUnitForUnit(match_unit);
			if (custom_unit != null)
			{
				return custom_unit;
			}
			cell = (RTTableCellBlock) cell.next;
		}

		return null;
	}

	RTSubPageUnit getSubPageUnit(URL url)
	{
		RTSubPageUnit subpage_unit;
		RTTableCellBlock cell;

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			subpage_unit = cell.getSubPageUnit(url);
			if (subpage_unit != null)
			{
				return subpage_unit;
			}
			cell = (RTTableCellBlock) cell.next;
		}

		return null;
	}

	/**
	 * Called when a cell's content is wider than its columns give it. The excess goes to the last
	 * column the cell spans, which also becomes that column's minimum, and the table widens by the
	 * same amount; a cell spanning columns 1 and 2 with 120 pixels given and 150 needed adds 30 to
	 * column 2. Only cells touching that column are laid out again before all cells are
	 * repositioned.
	 */
	private void onCellTooWide(RTTableCellBlock cell, int appropriated_width, int width)
	{
		int i = cell.m_ColumnIndex + (cell.m_ColumnSpan - 1);
		int adj  = width - appropriated_width;
		m_ColumnWidths[i] += adj;
		m_ColumnMinWidths[i] = m_ColumnWidths[i];
		m_Width += adj;

		layoutColumn(i);
		positionCells();
	}

	/**
	 * Also flags the line that holds the table unit, so the parent text block redraws that line.
	 */
	void invalidate()
	{
		super.invalidate();
		if (m_TableUnit.m_Line != null)
			m_TableUnit.m_Line.m_Invalidated = true;
	}

	/**
	 * Flags only the cells; invalidateAll below flags the table as well.
	 */
	void invalidateCells()
	{
		RTTableCellBlock cell;

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			cell.m_Invalidated = true;
			cell = (RTTableCellBlock) cell.next;
		}		
	}

	void invalidateAll()
	{
		invalidateCells();
		invalidate();
	}

	/**
	 * The clone is built by newTableBlock, so a class that overrides newTableBlock gets clones of
	 * its own type; the clone has no table unit.
	 */
	RTBlock cloneBlock(RTBlock parent)
	{
		RTTableBlock table;

		table = newTableBlock(m_Page, parent);
		table.copyFrom(this);
		return table;
	}
	
	RTTableBlock newTableBlock(RTPage page, RTBlock parent)
	{
		return new RTTableBlock(page, parent, null);
	}

	/**
	 * Deep copy: every cell is cloned with this table as parent, the info goes through the
	 * RTTableInfo copy constructor, and the size arrays are new arrays filled from the source.
	 * m_InitialLayout is cleared so relayout measures the cloned cells again instead of trusting
	 * copied widths.
	 */
	protected void copyFrom(RTTableBlock table)
	{
		int i;
		RTTableCellBlock cell;

		super.copyFrom(table);

		cell = (RTTableCellBlock) table.m_CellBlocks.first;
		while (cell != null)
		{
			m_CellBlocks.addElement(cell.cloneBlock(this));
			cell = (RTTableCellBlock) cell.next;
		}

		m_TableInfo	= new RTTableInfo(table.m_TableInfo);

		m_RowHeights = new int[m_TableInfo.m_RowCount];
		for (i = 0; i < table.m_TableInfo.m_RowCount; i++)
		{
			m_RowHeights[i] = table.m_RowHeights[i];
		}

		m_ColumnWidths	= new int[m_TableInfo.m_ColumnCount];
		m_ColumnMinWidths = new int[m_TableInfo.m_ColumnCount];
		m_ColumnMaxWidths = new int[m_TableInfo.m_ColumnCount];
		m_ColumnTotalWidths = new int[m_TableInfo.m_ColumnCount];

		for (i = 0; i < table.m_ColumnWidths.length; i++)
		{
			m_ColumnWidths[i] = table.m_ColumnWidths[i];
			m_ColumnMinWidths[i] = table.m_ColumnMinWidths[i];
			m_ColumnMaxWidths[i] = table.m_ColumnMaxWidths[i];
			m_ColumnTotalWidths[i] = table.m_ColumnTotalWidths[i];
		}

		// Layout again.
		m_InitialLayout = false;
		relayout();
	}

	RTBlock getBlock(int blockid)
	{
		RTBlock block;
		RTTableCellBlock cell;

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			block = cell.getBlock(blockid);
			if (block != null)
			{
				return block;
			}
			cell = (RTTableCellBlock) cell.next;
		}

		return null;
	}

	/**
	 * Matches only a cell's top-left position, so a position covered by another cell's span
	 * returns null.
	 */
	RTTableCellBlock getCell(int row, int column)
	{
		RTTableCellBlock cell;

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			if (cell.m_RowIndex == row && cell.m_ColumnIndex == column)
				return cell;
			cell = (RTTableCellBlock) cell.next;
		}
		return null;
	}

	/**
	 * A new absolute position invalidates the table only when it actually moved, but every cell is
	 * always passed the offsets, since positionCells may have changed the cells' relative offsets
	 * without moving the table.
	 */
	void setAbsOffset(int parent_absox, int parent_absoy)
	{
		int ox, oy;
		RTTableCellBlock cell;

		ox = parent_absox + m_RelXOffset;
		oy = parent_absoy + m_RelYOffset;
		if (ox != m_AbsXOffset || oy != m_AbsYOffset)
		{
			m_Invalidated = true;
			m_AbsXOffset = ox;
			m_AbsYOffset = oy;
		}

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			cell.setAbsOffset(m_AbsXOffset, m_AbsYOffset);
			cell = (RTTableCellBlock) cell.next;
		}
	}

	/**
	 * The rectangle is inclusive, x to x+w-1, while the cell test also accepts a cell whose right
	 * or bottom edge just touches it; each overlapping cell is flagged and handles the rectangle
	 * itself. The table is flagged in every case.
	 */
	void invalidateRect(int x, int y, int w, int h)
	{
		int x1, y1, x2, y2;
		RTTableCellBlock cell;

		x1 = x;
		x2 = x + w - 1;
		y1 = y;
		y2 = y + h - 1;

		m_Invalidated = true;
		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			if (cell.m_AbsXOffset <= x2 && cell.m_AbsXOffset + cell.m_Width >= x1
				&& cell.m_AbsYOffset <= y2 && cell.m_AbsYOffset + cell.m_Height >= y1)
			{
				cell.m_Invalidated = true;
				cell.invalidateRect(x, y, w, h);
			}
			cell = (RTTableCellBlock) cell.next;
		}
	}

	// Set in draw() while the border is hidden, so that all cells are redrawn.
	boolean m_ForceRefresh = false;

	/**
	 * True when the cursor sits on the table unit or in a block whose direct parent is this table;
	 * draw uses it to show the green guides of a borderless table only while the user is working
	 * in it.
	 */
	boolean isHiddenBorderVisible()
	{
		RTBlock cursor_block = m_Page.m_CommandHandler.m_Cursor.m_Block;
		
		if (m_Page.m_CommandHandler.m_Cursor.m_Unit == m_TableUnit)
			return true;
		else {
			return (cursor_block.m_ParentBlock == this);
		}
	}

	/**
	 * Background falls back from the table colour to the page colour to white. A table with border
	 * width 0 draws its own background (except type 6), draws green guide boxes only while
	 * isHiddenBorderVisible holds, and forces every cell to repaint on each draw so the guides
	 * appear and disappear with the cursor.
	 */
	void draw(RTGraphics graphics)
	{
		int x1, y1, x2, y2;
		boolean force_refresh;
		int w;
		RTTableCellBlock cell;
		boolean draw_border = false;
		RTColor background_color;
		RTColor border_color;

		background_color = m_TableInfo.m_BackgroundColor;
		if (background_color == null)
			background_color = m_Page.m_BackgroundColor;
		if (background_color == null)
			background_color = RTColor.WHITE;

		border_color = m_BorderColor;

		if (m_TableInfo.m_BorderWidth == 0)
		{
			border_color = RTColor.LIGHTGREEN;

			if (m_Type != 6)
			{
				drawTableBackground(graphics);
				draw_border = true;
				if (!isHiddenBorderVisible())
				{
					border_color = background_color;
					draw_border = false;
				}
			}
			m_ForceRefresh = true;
		}

		force_refresh = m_ForceRefresh;

		x1 = graphics.m_ViewOriginX;
		x2 = x1 + graphics.m_ViewWidth - 1;
		y1 = graphics.m_ViewOriginY;
		y2 = y1 + graphics.m_ViewHeight - 1;

		cell = (RTTableCellBlock) m_CellBlocks.first;
		m_Invalidated = false;
		if (m_InverseVideo)
			force_refresh = true;
		while (cell != null)
		{
			// Because && binds tighter than ||, a forced refresh repaints every cell even outside
			// the view; otherwise a cell is painted only when it overlaps the view and either it
			// is invalidated or the parent block has type 2.
			if (force_refresh ||
				(m_ParentBlock.m_Type == 2 || cell.m_Invalidated) &&
				cell.m_AbsXOffset <= x2 && cell.m_AbsXOffset + cell.m_Width >= x1 &&
				cell.m_AbsYOffset <= y2 && cell.m_AbsYOffset + cell.m_Height >= y1)
			{
				if (isVisible(cell))
				{
					cell.draw(graphics);

					if (cell.m_Selected)
					{
						graphics.drawInverseRect(cell.m_AbsXOffset, cell.m_AbsYOffset, cell.m_Width, cell.m_Height);
					}

					ownerDraw(cell, graphics);
				}

				// With a border, each cell gets a one-pixel exterior border spaced by half the
				// cell spacing plus one; with border width 0 the else branch draws the guide box
				// one pixel outside the cell instead.
				if (isBorderVisible(cell))
				{
					graphics.drawExteriorBorder(cell.m_AbsXOffset, cell.m_AbsYOffset,
						cell.m_IdealWidth, cell.m_Height,
						1, m_TableInfo.m_CellSpacing / 2 + 1,
						border_color,
						background_color,
						border_color);
				}
				else if (m_TableInfo.m_BorderWidth == 0)
				{
					// Draw hidden border when border width is 0. The borders are drawn using LIGHTGREEN. 
					if (draw_border) {
						graphics.drawColoredBox(
							cell.m_AbsXOffset - 1, cell.m_AbsYOffset - 1,
							cell.m_IdealWidth + 2, cell.m_Height + 2, 
							RTColor.LIGHTGREEN);
					}
				}
			}
			cell = (RTTableCellBlock) cell.next;
		}
		
		// Draw interior border:
		w = m_TableInfo.m_BorderWidth;

		// The table's interior border uses the full border width and half the cell spacing, drawn
		// after the cells so they do not paint over it.
		if (m_TableInfo.m_BorderWidth > 0)
		{
			graphics.drawInteriorBorder(
				m_AbsXOffset, m_AbsYOffset,
				m_Width, m_Height,
				w, m_TableInfo.m_CellSpacing / 2,
				border_color,
				background_color,
				border_color);
		}

		// Selected table (NOT selected table cell):
		if (m_TableUnit.m_Selected)
		{
			graphics.drawInverseRect(m_AbsXOffset, m_AbsYOffset, m_Width, m_Height);
			m_InverseVideo = true;
		}
		else
		{
			m_InverseVideo = false;
		}

		m_ForceRefresh = false;
	}

	/**
	 * A background colour takes precedence; the image is drawn only when the table has no colour.
	 */
	private void drawTableBackground(RTGraphics graphics)
	{
		if (m_TableInfo.m_BackgroundColor != null)
		{
			graphics.drawColorBackground(m_AbsXOffset, m_AbsYOffset, m_Width, m_Height,
				m_TableInfo.m_BackgroundColor);
		}
		else if (m_BackgroundImage != null)
		{
			graphics.drawImageBackground(m_AbsXOffset, m_AbsYOffset, m_Width, m_Height,
				m_BackgroundImage);
		}
	}

	/**
	 * Returns true for every cell in this class; draw asks it before painting each cell.
	 */
	boolean isVisible(RTTableCellBlock cell)
	{
		return true;
	}

	/**
	 * True whenever the table has a nonzero border width; draw uses it to choose between a real
	 * border and the hidden-border guide.
	 */
	boolean isBorderVisible(RTTableCellBlock cell)
	{
		return m_TableInfo.m_BorderWidth > 0;
	}

	/**
	 * Empty here; draw calls it after each visible cell is painted and, if selected, inverted.
	 */
	void ownerDraw(RTTableCellBlock cell, RTGraphics graphics)
	{
	}

	/**
	 * Reports a table resize when the point lies in a 4-pixel band just inside the table's
	 * outline. For a table at x 100 of width 200 the band edges are 104 and 296; a point at (102,
	 * 150) in the vertical middle gives edge 8 with resizexoffset -2, the signed distance from the
	 * point to the edge, which the handler receives with the outline. Returns false for points
	 * deeper inside.
	 */
	boolean detectResize(RTCommandHandler handler, int targetx, int targety)
	{
		int x1, x1b, x2, x2b;
		int y1, y1b, y2, y2b;
		int edge;
		int resizexoffset, resizeyoffset;
		int type;

		resizexoffset = resizeyoffset = 0;

		// No resize for a table nested in a block of type 6
		if (m_ParentBlock.m_Type == 2)
		{
			type = m_ParentBlock.m_ParentBlock.m_Type;
			if (type == 6)
				return false;
		}

		// Edges: 1 left-top, 2 top, 3 right-top, 4 right,
		// 5 right-bottom, 6 bottom, 7 left-bottom, 8 left, 0 none.
		edge = 0;

		x1 = m_AbsXOffset;
		x2 = m_AbsXOffset + m_Width;
		y1 = m_AbsYOffset;
		y2 = m_AbsYOffset + m_Height;

		x1b = x1 + 4;
		x2b = x2 - 4;
		y1b = y1 + 4;
		y2b = y2 - 4;

		if (targetx < x1b)
		{
			resizexoffset = x1 - targetx;
			if (targety < y1b)
			{
				edge = 1;
				resizeyoffset = y1 - targety;
			}
			else if (targety > y2b)
			{
				edge = 7;
				resizeyoffset = y2 - targety;
			}
			else
			{
				edge = 8;
			}
		}
		else if (targetx > x2b)
		{
			resizexoffset = x2 - targetx;
			if (targety < y1b)
			{
				edge = 3;
				resizeyoffset = y1 - targety;
			}
			else if (targety > y2b)
			{
				edge = 5;
				resizeyoffset = y2 - targety;
			}
			else
			{
				edge = 4;
			}
		}
		else if (targety < y1b)
		{
			edge = 2;
			resizeyoffset = y1 - targety;
		}
		else if (targety > y2b)
		{
			edge = 6;
			resizeyoffset = y2 - targety;
		}

		if (edge != 0)
		{
			handler.setDetectedUnitResizer(
				m_ParentBlock, m_TableUnit, edge,
				x1, y1, x2, y2,
				resizexoffset, resizeyoffset);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Points left or right of the table select the neighbouring unit before or after the table
	 * unit. Inside, the outline resize band wins, then a hit inside a cell passes control to that
	 * cell, and a point less than 4 pixels left of a cell starts a column-edge drag.
	 */
	void detectObject(RTCommandHandler handler, int x, int y)
	{
		RTTableCellBlock cell;

		if (x < m_AbsXOffset)
		{
			handler.setDetectedUnit(m_ParentBlock, (RTUnit) m_TableUnit.prev, 0);
			return;
		}
		else if (x > m_AbsXOffset + m_Width)
		{
			handler.setDetectedUnit(m_ParentBlock, ( RTUnit) m_TableUnit.next, 0);
			return;
		}
		else
		{
			if (detectResize(handler, x, y))
				return;

			// Check if the position is within a cell block:
			cell = (RTTableCellBlock) m_CellBlocks.first;
			while (cell != null)
			{
				// The cell test is half-open, so a point on a cell's right or bottom edge falls to
				// the next check or to the table itself.
				if (cell.m_AbsXOffset <= x && cell.m_AbsXOffset + cell.m_Width > x &&
					cell.m_AbsYOffset <= y && cell.m_AbsYOffset + cell.m_Height > y)
				{
					// The position is inside a cell block. Pass control down:
					cell.detectObject(handler, x, y);
					return;
				}

				// Check if the difference between the x coordinate and
				// the start of this cell block is less than 4.
				// If it is, we can resize the left edge.
				else if (cell.m_AbsXOffset > x && cell.m_AbsXOffset - x < 4 &&
					cell.m_AbsYOffset <= y && cell.m_AbsYOffset + cell.m_Height > y)
				{
					// The first column has no edge to its left inside the table, so this case
					// returns without reporting anything.
					if (cell.m_ColumnIndex > 0)
					{
						handler.setDetectedTableEdge(this, cell.m_ColumnIndex);
					}
					return;
				}

				cell = (RTTableCellBlock) cell.next;
			} // end while
		}

		// Points that hit no cell and no edge, such as the cell spacing, select the whole table
		// unit.
		handler.setDetectedUnit(m_ParentBlock, m_TableUnit, 0);
	}

	/**
	 * Applies a new info object and returns the previous one. Cells whose ids are absent from the
	 * new grid move into the outgoing info's m_OldCells, so the returned object carries them;
	 * cells already stored in the new info's m_OldCells are notified of undelete and put back. The
	 * grid then fills any holes, sets each cell's position and span, and orders the list before
	 * arrays are reset and the table laid out.
	 */
	RTTableInfo setTableProperties(RTTableInfo info)
	{
		RTTableCellBlock cell;
		int i;
		RTTextBlock parent;
		RTTableInfo old_info;
		RTImageInfo image_info;

		old_info = m_TableInfo;

		m_TableUnit.updateExtender(info.m_Name, info.m_Programmable);

		if (m_Type == 8)
		{
			// For type 8 the minimum height is a whole number of rows, using the row pitch from
			// the current layout before relayout changes it.
			info.m_TableMinHeight = info.m_PageRowCount * getAverageRowHeight();
		}

		removeOldCells(info);

		if (!info.m_OldCells.isEmpty())
		{
			// Set undelete notification flag for all restored cell blocks.
			cell = (RTTableCellBlock) info.m_OldCells.first;
			while (cell != null)
			{
				cell.notifyUndelete();
				cell = (RTTableCellBlock) cell.next;
			}
			m_CellBlocks.transferAllElementsFrom(info.m_OldCells);
		}

		// Set idealwidth.
		parent = (RTTextBlock) m_ParentBlock;
		m_IdealWidth = parent.m_IdealWidth - parent.m_LeftMargin - parent.m_RightMargin;

		m_TableInfo	= info;

		createEmptyCells();
		computeSpanForAllCells();
		sortCells();

		m_Alignment = info.m_Alignment;

		m_RowHeights = new int[info.m_RowCount];

		for (i = 0; i < info.m_RowCount; i++)
		{
			m_RowHeights[i] = 0;
		}

		m_ColumnWidths	= new int[info.m_ColumnCount];

		m_ColumnMinWidths = new int[info.m_ColumnCount];
		m_ColumnMaxWidths = new int[info.m_ColumnCount];
		m_ColumnTotalWidths = new int[info.m_ColumnCount];

		for (i = 0; i < info.m_ColumnCount; i++)
		{
			m_ColumnWidths[i] = 0;
			m_ColumnMinWidths[i] = 0;
			m_ColumnMaxWidths[i] = 0;
			m_ColumnTotalWidths[i] = 0;
		}

		// Cleared before relayout so fixColumnWidths inside appropriateColumnWidths widens outer
		// columns instead of using a stale drag pair, and cleared again afterwards for the next
		// drag.
		m_ExpandedColumn = m_NarrowedColumn = -1;
		relayout();

		// computeTableWidth rebuilds m_Width from the final column widths, overriding any extra
		// width fixColumnWidths added to m_Width during layout.
		if (info.m_Type == 0)
		{
			computeTableHeight();		
			computeTableWidth();
		}

		// Table block change
		((RTTextBlock)m_ParentBlock).onTableBlockChanged(this);

		m_ExpandedColumn = m_NarrowedColumn = -1;

		m_BackgroundColor = m_TableInfo.m_BackgroundColor;
		m_InactiveBackgroundColor = m_TableInfo.m_InactiveBackgroundColor;
		if (m_TableInfo.m_BackgroundImageURL != null)
		{
			// The background image is only fetched here; loadImages loads it, while the inactive
			// image below is loaded at once.
			image_info = new RTImageInfo();
			image_info.m_URL = m_TableInfo.m_BackgroundImageURL;
			m_BackgroundImage = m_Page.getImage(image_info);

			// The background image is not loaded eagerly here.
		}
		else
		{
			m_BackgroundImage = null;
		}

		if (m_TableInfo.m_InactiveBackgroundImageURL != null)
		{
			image_info = new RTImageInfo();
			image_info.m_URL = m_TableInfo.m_InactiveBackgroundImageURL;
			m_InactiveBackgroundImage = m_Page.getImage(image_info);
			m_InactiveBackgroundImage.loadImage();
		}
		else
		{
			m_InactiveBackgroundImage = null;
		}

		if (m_TableInfo.m_BorderColor != null)
		{
			m_BorderColor = m_TableInfo.m_BorderColor;
			m_BorderColorLight = RTColor.LIGHTGREY;
			m_BorderColorDark = RTColor.BLACK;
		}
		else
		{
			m_BorderColor = RTColor.GRAY;
			m_BorderColorLight = RTColor.LIGHTGREY;
			m_BorderColorDark = RTColor.BLACK;
		}

		// Margins depend on padding, so they are recomputed only when it changed, after the layout
		// above.
		if (old_info.m_CellPadding != m_TableInfo.m_CellPadding)
		{
			cell = (RTTableCellBlock) m_CellBlocks.first;
			while (cell != null)
			{
				cell.computeMargins();
				cell = (RTTableCellBlock) cell.next;
			}
		}

		return old_info;
	}

	/**
	 * Same grid and array setup as setTableProperties, but it neither removes nor restores cells,
	 * nor sets images or notifies the parent; relayout runs the first-time measurement only while
	 * m_InitialLayout is still false.
	 */
	void initTableProperties(RTTableInfo info)
	{
		int i;
		RTTextBlock parent;

		// Set idealwidth.
		parent = (RTTextBlock) m_ParentBlock;
		m_IdealWidth = parent.m_IdealWidth - parent.m_LeftMargin - parent.m_RightMargin;

		m_TableInfo	= info;

		createEmptyCells();
		computeSpanForAllCells();
		sortCells();

		m_Alignment = info.m_Alignment;

		m_RowHeights = new int[info.m_RowCount];

		for (i = 0; i < info.m_RowCount; i++)
		{
			m_RowHeights[i] = 0;
		}

		m_ColumnWidths	= new int[info.m_ColumnCount];

		m_ColumnMinWidths = new int[info.m_ColumnCount];
		m_ColumnMaxWidths = new int[info.m_ColumnCount];
		m_ColumnTotalWidths = new int[info.m_ColumnCount];

		for (i = 0; i < info.m_ColumnCount; i++)
		{
			m_ColumnWidths[i] = 0;
			m_ColumnMinWidths[i] = 0;
			m_ColumnMaxWidths[i] = 0;
			m_ColumnTotalWidths[i] = 0;
		}

		relayout();

		if (m_TableInfo.m_BorderColor != null)
		{
			m_BorderColor = m_TableInfo.m_BorderColor;
			m_BorderColorLight = RTColor.LIGHTGREY;
			m_BorderColorDark = RTColor.BLACK;
		}
		else
		{
			m_BorderColor = RTColor.GRAY;
			m_BorderColorLight = RTColor.LIGHTGREY;
			m_BorderColorDark = RTColor.BLACK;
		}
	}

	/**
	 * After a cell's content changed: if its width fits the columns it occupies, it takes exactly
	 * that width and cells are repositioned; otherwise onCellTooWide widens the columns. The
	 * parent is told in both cases so it can reflow around the new size.
	 */
	void onCellChanged(RTTableCellBlock cell)
	{
		int width;
		m_Invalidated = true;

		width = computeAppropriatedWidth(cell);
		if (cell.m_Width <= width)
		{
			cell.m_Width = width;
			positionCells();
		}
		else
		{
			onCellTooWide(cell, width, cell.m_Width);
		}

		((RTTextBlock)m_ParentBlock).onTableBlockChanged(this);
	}

	/**
	 * Edge 0 is the table's left side, edge equal to the column count is the right side, and any
	 * other edge n is the boundary between columns n-1 and n; x is the absolute pointer position.
	 * Minimum widths are measured first so every proposed width is clamped to current content.
	 */
	void onColumnWidthChanged(int edge, int x)
	{
		int columncount;
		int x0;
		int column, deltax, newx, oldx, oldw, proposed_width;

		// Strategy: update m_ColumnWidths, then lay out the affected columns,
		// position the cells, recompute the table width and notify the parent.

		columncount = m_TableInfo.m_ColumnCount;
		m_Invalidated = true;

		measureColumnMinWidths();

		if (edge == 0)
		{
			if (m_Alignment == 1) {
				// Table is left aligned, so we can't stretch on that dimension
				return;
			}

			// Left edge of table is changing:
			x0 = m_ParentBlock.m_AbsXOffset + ((RTTextBlock) m_ParentBlock).m_LeftMargin;
			// The pointer may not pull the left edge beyond the parent's left margin; deltax is
			// how far the edge moves inward, so a table at 50 dragged to 70 shrinks column 0 by
			// 20.
			if (x > x0)
				x0 = x;

			column = 0;
			deltax = x0 - m_AbsXOffset;
				
			oldw = m_ColumnWidths[0];
			proposed_width = oldw - deltax;
			if (proposed_width < m_ColumnMinWidths[0]) 
			{
				proposed_width = m_ColumnMinWidths[0];
			}

			if (proposed_width == oldw) 
			{
				// No change to column width. Return.
				return;
			}

			m_ColumnWidths[0] = proposed_width;

			layoutColumn(column);
			positionCells();
			computeTableWidth();
		}
		else if (edge == columncount)
		{
            // Table is right aligned, so we can't stretch on that dimension
            if (m_Alignment == 2) {
                 return;
            }

			x0 = m_ParentBlock.m_AbsXOffset + m_ParentBlock.m_Width
				- ((RTTextBlock) m_ParentBlock).m_RightMargin;
			// The pointer is limited to the parent's right content edge, except for an outermost
			// parent where it is used as given. The width change is measured against the current
			// table width: a 300-pixel table dragged to origin+340 adds 40 to the last column.
			if (x < x0 || m_ParentBlock.m_ParentBlock == null)
				x0 = x;

			column = edge - 1;
			newx = x0-m_AbsXOffset;
			oldx = m_Width;
			deltax = newx - oldx;
			oldw = m_ColumnWidths[column];
			proposed_width = oldw + deltax;
			if (proposed_width < m_ColumnMinWidths[column]) 
			{
				proposed_width = m_ColumnMinWidths[column];
			}

			if (proposed_width == oldw) 
			{
				// No change to column width. Return.
				return;
			}

			// Only a narrowing is recorded; when the column grows, both fields keep their previous
			// values.
			if (proposed_width < m_ColumnWidths[column])
			{
				m_NarrowedColumn = column;
				m_ExpandedColumn = -1;
			}

			m_ColumnWidths[column] = proposed_width;

			fixColumnWidths();

			layoutColumn(column);
			positionCells();
			computeTableWidth();
			((RTTextBlock)m_ParentBlock).onTableBlockChanged(this);
			return;
		}
		else
		{
			column = edge - 1;
			newx = x - m_AbsXOffset;
			oldx = computeColumnOriginX(column+1);
			deltax = newx-oldx;

			// An interior drag keeps the pair's total width: widths 100 and 80 with minimum 30
			// each and a drag of +60 first propose 160 and 20, then the second is clamped to 30
			// and the first gets 180-30 = 150.
			int oldw1 = m_ColumnWidths[column];
			int oldw2 = m_ColumnWidths[column + 1];
			int proposed_width1 = oldw1 + deltax;
			int proposed_width2 = oldw2 - deltax;

			if (proposed_width1 < m_ColumnMinWidths[column]) 
			{
				proposed_width1 = m_ColumnMinWidths[column];
				proposed_width2 = m_ColumnWidths[column] + m_ColumnWidths[column+1] - proposed_width1;
			}

			if (proposed_width2 < m_ColumnMinWidths[column + 1]) 
			{
				proposed_width2 = m_ColumnMinWidths[column + 1];
				proposed_width1 = m_ColumnWidths[column] + m_ColumnWidths[column + 1] - proposed_width2;
			}

			if (proposed_width1 == m_ColumnWidths[column]) 
			{
				// No change to column width. Return.
				return;
			}

			if (proposed_width1 < m_ColumnWidths[column])
			{
				m_NarrowedColumn = column;
				m_ExpandedColumn = column+1;
			}
			else {
				m_NarrowedColumn = column + 1;
				m_ExpandedColumn = column;
			}

			m_ColumnWidths[column] = proposed_width1;
			m_ColumnWidths[column + 1] = proposed_width2;
			
			// Auto columns touched by a drag become fixed-unit columns, so appropriateColumnWidths
			// no longer hands them a share of spare width.
			if (m_TableInfo.m_ColumnMinWidthUnits[column] == 0) {
				m_TableInfo.m_ColumnMinWidthUnits[column] = 1;
			}
			if (m_TableInfo.m_ColumnMinWidthUnits[column + 1] == 0) {
				m_TableInfo.m_ColumnMinWidthUnits[column + 1] = 1;
			}

			fixColumnWidths();

			// Lays out cells touching the dragged column or the one to its right; a spanning cell
			// starting one column further right is also included by the lower bound.
			layoutAdjacentColumns(column);
			positionCells();

			computeTableWidth();
		}

		((RTTextBlock)m_ParentBlock).onTableBlockChanged(this);
	}

	/**
	 * For each cell narrower than its content minimum, the shortfall goes back to the narrowed
	 * column and, if set, comes out of the expanded one, keeping the table width; with no drag
	 * pair it widens the cell's last spanned column and the table. A cell spanning two 40-pixel
	 * columns with spacing 2 gets 84; a content minimum of 100 adds 16.
	 */
	private void fixColumnWidths()
	{
		RTTableCellBlock cell;
		int appropriated_width;
		int extra_width;

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while(cell != null)
		{
			appropriated_width = computeAppropriatedWidth(cell);
			if (appropriated_width < cell.m_MinWidth) 
			{
				extra_width = cell.m_MinWidth - appropriated_width;

				if (m_NarrowedColumn != -1) {
					// Neighbor compensation:
					m_ColumnWidths[m_NarrowedColumn] += extra_width;
					if (m_ExpandedColumn != -1) {
						m_ColumnWidths[m_ExpandedColumn] -= extra_width;
					}
				}
				else {
					// Outer edge compensation:
					m_ColumnWidths[cell.m_ColumnIndex + cell.m_ColumnSpan - 1] += extra_width;
					m_Width += extra_width;
				}
			}

			cell = (RTTableCellBlock) cell.next;
		}
	}

	/**
	 * Ignored before the first cell. Otherwise moves to the next row and to the first column not
	 * covered by a row span from above.
	 */
	void addRow()
	{
		if (m_CellBlocks.isEmpty())	// do not allow empty row at the start
			return;
		
		m_CurrentRow++;
		m_CurrentColumn = 0;
		while (isOccupied(m_CurrentRow, m_CurrentColumn))
			m_CurrentColumn++;
	}

	/**
	 * Places the cell at the insertion point, appends it, and advances past its span and any
	 * covered positions; after a 2-row cell at (0,0), addRow starts row 1 at column 1.
	 */
	RTTableCellBlock addCell(RTTableCellInfo info, int rowspan, int colspan)
	{
		RTTableCellBlock cell;
		RTParagraphBreak paragraph;
		RTUnit unit;
		RTImageInfo image_info;

		cell = new RTTableCellBlock(m_Page, this);
		cell.m_BlockID = m_Page.newBlockID();
		cell.m_CellInfo	= info;
		cell.m_RowIndex = m_CurrentRow;
		cell.m_ColumnIndex = m_CurrentColumn;

		cell.m_RowSpan = rowspan;
		cell.m_ColumnSpan = colspan;

		m_CellBlocks.addElement(cell);

		// Cell block is physically positioned here, so compute margins:
		cell.computeMargins();

		cell.m_BackgroundColor = cell.m_CellInfo.m_BackgroundColor;
		if (cell.m_CellInfo.m_BackgroundImageURL != null)
		{
			image_info = new RTImageInfo();
			image_info.m_URL = cell.m_CellInfo.m_BackgroundImageURL;
			cell.m_BackgroundImage = m_Page.getImage(image_info);

			// The background image is not loaded eagerly here.
		}
		else
		{
			cell.m_BackgroundImage = null;
		}

		// Apply paragraph properties to the paragraph breaks of the cell.
		unit = (RTUnit) cell.m_Units.first;
		while (unit != null)
		{
			// Units of type 2 are paragraph breaks; each gets its own paragraph style applied
			// against the block it belongs to.
			if (unit.m_Type == 2)
			{
				paragraph = (RTParagraphBreak) unit;
				paragraph.setParagraphProperties(paragraph.getBlock(), paragraph.m_ParagraphStyle);
			}

			unit = (RTUnit) unit.next;
		}

		m_CurrentColumn += colspan;
		while (isOccupied(m_CurrentRow, m_CurrentColumn)) 
		{
			m_CurrentColumn++;
		}

		return cell;
	}

	/**
	 * Grows the specified-width arrays to cover the span, but records a width only for
	 * single-column cells; a later cell in the same column overwrites the earlier value.
	 */
	void addColumnWidth(int column, int colspan, int width, int unit)
	{
		resizeInfo(column + colspan);

		// Widths are only recorded for cells that span a single column.
		if (colspan == 1)
		{
			m_TableInfo.m_ColumnMinWidths[column] = width;
			m_TableInfo.m_ColumnMinWidthUnits[column] = unit;
		}
	}

	/**
	 * Never shrinks. Existing entries are copied and new ones start at width 0 with unit 0, which
	 * appropriateColumnWidths treats as auto; it also sets m_TableInfo.m_ColumnCount.
	 */
	private void resizeInfo(int column_count)
	{
		int i;
		int old_count;
		int[] old_min_widths;
		int[] old_min_width_units;

		old_count = m_TableInfo.m_ColumnCount;

		if (old_count >= column_count)
			return;			// no need to grow table info

		m_TableInfo.m_ColumnCount = column_count;

		old_min_widths		= m_TableInfo.m_ColumnMinWidths;
		old_min_width_units	= m_TableInfo.m_ColumnMinWidthUnits;

		m_TableInfo.m_ColumnMinWidths		= new int[m_TableInfo.m_ColumnCount];
		m_TableInfo.m_ColumnMinWidthUnits	= new int[m_TableInfo.m_ColumnCount];

		if (old_count > 0)
		{
			for (i = 0; i < old_count; i++)
			{
				m_TableInfo.m_ColumnMinWidths[i] = old_min_widths[i];
				m_TableInfo.m_ColumnMinWidthUnits[i] = old_min_width_units[i];
			}
		}

		for (i = old_count; i < m_TableInfo.m_ColumnCount; i++)
		{
			m_TableInfo.m_ColumnMinWidths[i] = 0;
			m_TableInfo.m_ColumnMinWidthUnits[i] = 0;
		}
	}

	/**
	 * The order is required: dimensions first because padding walks the row and column counts,
	 * padding before ids so every grid position gets one, and ids before spans because spans are
	 * read back from the id grid.
	 */
	void addTableEnd()
	{
		int i;
		
		// Compute final table dimension, pad empty cells, etc.
		computeTableDimension();
		padEmptyCells();
		registerCellIDs();
		computeSpanForAllCells();

		m_RowHeights = new int[m_TableInfo.m_RowCount];

		for (i = 0; i < m_TableInfo.m_RowCount; i++)
		{
			m_RowHeights[i] = 0;
		}

		m_ColumnWidths	= new int[m_TableInfo.m_ColumnCount];

		m_ColumnMinWidths = new int[m_TableInfo.m_ColumnCount];
		m_ColumnMaxWidths = new int[m_TableInfo.m_ColumnCount];
		m_ColumnTotalWidths = new int[m_TableInfo.m_ColumnCount];

		for (i = 0; i < m_TableInfo.m_ColumnCount; i++)
		{
			m_ColumnWidths[i] = 0;
			m_ColumnMinWidths[i] = 0;
			m_ColumnMaxWidths[i] = 0;
			m_ColumnTotalWidths[i] = 0;
		}

		m_Alignment = m_TableInfo.m_Alignment;

		resizeInfo(m_TableInfo.m_ColumnCount);
	}

	/**
	 * Unit 1 takes the specified width in pixels, unit 2 a percentage of the space inside the
	 * parent's margins, anything else all of that space; the result never exceeds the space, so
	 * with 600 available, 50% gives 300 and a fixed 800 gives 600.
	 */
	void calculateIdealWidth()
	{
		int ideal_width;

		ideal_width = m_ParentBlock.m_IdealWidth - ((RTTextBlock) m_ParentBlock).m_LeftMargin
			- ((RTTextBlock) m_ParentBlock).m_RightMargin;

		// The outermost container gets one pixel less to avoid an off-by-one
		// rounding error.
		if (m_ParentBlock.m_ParentBlock == null)
			ideal_width--;
	
		if (m_TableInfo.m_TableMinWidthUnit == 1)
		{
			m_IdealWidth = m_TableInfo.m_TableMinWidth;			
		}
		else if (m_TableInfo.m_TableMinWidthUnit == 2)
		{
			m_IdealWidth = ideal_width * m_TableInfo.m_TableMinWidth / 100;
		}
		else
		{
			m_IdealWidth = ideal_width;
		}
		
		if (m_IdealWidth > ideal_width)
			m_IdealWidth = ideal_width;
	}

	/**
	 * The width argument is ignored; clearing m_InitialLayout makes layout measure every cell's
	 * content again.
	 */
	void layoutFull(int ignored_width)
	{
		m_InitialLayout = false;
		layout(); // ignore width		
	}

	protected void layout(int ignored_width)
	{
		layout(); // ignore width
	}

	/**
	 * Computes the ideal width like calculateIdealWidth, without the one-pixel reduction for an
	 * outermost parent, then runs the first or subsequent layout pass and copies the result to the
	 * actual size.
	 */
	void layout()
	{
		int ideal_width;
	
		// Set idealwidth.
		ideal_width = m_ParentBlock.m_IdealWidth - ((RTTextBlock) m_ParentBlock).m_LeftMargin
			- ((RTTextBlock) m_ParentBlock).m_RightMargin;

		m_Invalidated = true;
		if (m_TableInfo.m_TableMinWidthUnit == 1)
		{
			m_IdealWidth = m_TableInfo.m_TableMinWidth;			
		}
		else if (m_TableInfo.m_TableMinWidthUnit == 2)
		{
			m_IdealWidth = ideal_width * m_TableInfo.m_TableMinWidth / 100;
		}
		else
		{
			m_IdealWidth = ideal_width;
		}

		if (m_IdealWidth > ideal_width)
			m_IdealWidth = ideal_width;

		if (!m_InitialLayout)
			layoutFirstTime();
		else
			layoutSubsequentTime();

		m_ActualWidth = m_Width;
		m_ActualHeight = m_Height;
	}

	void relayout()
	{
		layout();
	}

	void relayoutFull() 
	{
		layout();
		((RTTextBlock)m_ParentBlock).onTableBlockChanged(this);
	}
	
	/**
	 * The flag is set only after both steps, so a first layout always measures cells before sizing
	 * columns.
	 */
	private void layoutFirstTime()
	{
		layoutCells();
		layoutSubsequentTime();
		m_InitialLayout = true;
	}

	private void layoutSubsequentTime()
	{
		measureColumnMinWidths();
		appropriateColumnWidths();
		layoutCellsUsingColumnWidths();
		positionCells();
	}

	/**
	 * Each cell is laid out at width 0 to get its narrowest wrapped width and at a huge width to
	 * get its unwrapped width, with m_Width reset before each so the reading comes from that pass;
	 * the cells stay laid out at their maximum until layoutCellsUsingColumnWidths replaces it.
	 */
	void layoutCells()
	{
		RTTableCellBlock cell;
		int min_width;
		int max_width;
		
		// Lay out contents of cells (paragraphs and paragraph/border units)
		cell =  (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			cell.m_Width = 0;
			cell.layout(0); 
			min_width = cell.m_Width;
			cell.m_Width = 0;
			cell.layout(Integer.MAX_VALUE - 1);
			max_width = cell.m_Width;

			cell.m_MinWidth = min_width;
			cell.m_MaxWidth = max_width;

			cell = (RTTableCellBlock) cell.next;
		}
	}
	
	/**
	 * Spanning cells add to the maximum and total of their first column but never to a minimum, so
	 * one wide spanning cell does not inflate a single column; fixColumnWidths later widens
	 * columns for such cells.
	 */
	private void measureColumnMinWidths()
	{
		RTTableCellBlock cell;
		int i;

		// Init col min widths to 0:
		for (i = 0; i < m_TableInfo.m_ColumnCount; i++)
		{
			m_ColumnMinWidths[i] = 0;
			m_ColumnMaxWidths[i] = 0;
			m_ColumnTotalWidths[i] = 0;
		}

		cell = (RTTableCellBlock) m_CellBlocks.first;

		while (cell != null)
		{
			if (cell.m_ColumnSpan > 1) 
			{
				if (m_ColumnMaxWidths[cell.m_ColumnIndex] < cell.m_MaxWidth)
				{
					m_ColumnMaxWidths[cell.m_ColumnIndex] = cell.m_MaxWidth;
				}
				m_ColumnTotalWidths[cell.m_ColumnIndex] += cell.m_MaxWidth;
			}
			else
			{
				if (m_ColumnMinWidths[cell.m_ColumnIndex] < cell.m_MinWidth)
				{
					m_ColumnMinWidths[cell.m_ColumnIndex] = cell.m_MinWidth;
				}
				if (m_ColumnMaxWidths[cell.m_ColumnIndex] < cell.m_MaxWidth)
				{
					m_ColumnMaxWidths[cell.m_ColumnIndex] = cell.m_MaxWidth;
				}
				m_ColumnTotalWidths[cell.m_ColumnIndex] += cell.m_MaxWidth;
			}

			cell = (RTTableCellBlock) cell.next;
		}
	}

	/**
	 * Starts m_Width at the fixed overhead, sets each column to the larger of its content minimum
	 * and its specified minimum (pixels, percent of usable width, or 8 for auto), and lets
	 * fixColumnWidths cover spanning cells. Any spare width goes first in equal shares to auto
	 * columns, then to percent columns.
	 */
	private void appropriateColumnWidths()
	{
		int j;
		int usable_width;
		int min_width;
		int auto_width;
		int n_percent_cols;
		int n_auto_cols;
		int remaining_width;
		int n_remaining; 
		
		// Adjust column widths.
		// Compute m_Width.

		m_Width = m_TableInfo.m_BorderWidth * BORDERWIDTH_SCALE;
		m_Width += m_TableInfo.m_CellSpacing * (m_TableInfo.m_ColumnCount + 1);
		m_Width += m_TableInfo.m_ColumnCount * CELLSPACING_SCALE;

		usable_width = m_IdealWidth - m_Width;

		n_auto_cols = 0;
		n_percent_cols = 0;

		// Init col widths to minwidth:
		for (j = 0; j < m_TableInfo.m_ColumnCount; j++)
		{
			m_ColumnWidths[j] = m_ColumnMinWidths[j];
			
			// Set specified minwidth:
			if (m_TableInfo.m_ColumnMinWidthUnits[j] == 1)
			{
				min_width = m_TableInfo.m_ColumnMinWidths[j];
			}
			else if (m_TableInfo.m_ColumnMinWidthUnits[j] == 2)
			{
				min_width = m_TableInfo.m_ColumnMinWidths[j] * usable_width / 100;
				n_percent_cols++;
			}
			else
			{
				min_width = 8;
				n_auto_cols++;
			}

			if (min_width > m_ColumnWidths[j])
			{
				m_ColumnWidths[j] = min_width;
			}

			m_Width += m_ColumnWidths[j];
		}

		fixColumnWidths();

		// Distribute the remaining width.
		if (m_Width >= m_IdealWidth)
		{
			// already too wide, so return.
			return;
		}

		remaining_width = m_IdealWidth - m_Width;

		// Integer shares: with 100 spare pixels and 3 auto columns each gets 33 and the one left
		// over goes to percent columns if there are any, otherwise it stays unused.
		if (n_auto_cols > 0)
		{
			auto_width = remaining_width / n_auto_cols;

			for (j = 0; j < m_TableInfo.m_ColumnCount; j++)
			{
				if (m_TableInfo.m_ColumnMinWidthUnits[j] == 0)
				{
					m_ColumnWidths[j] += auto_width;
					m_Width += auto_width;
					remaining_width -= auto_width;
				}
			}
		}

		int percent_width = 0; 

		if (n_percent_cols > 0)
		{
			percent_width = remaining_width / n_percent_cols;
			n_remaining = 0;

			for (j = 0; j < m_TableInfo.m_ColumnCount; j++)
			{
				if (m_TableInfo.m_ColumnMinWidthUnits[j] == 2)
				{
					m_ColumnWidths[j] += percent_width;
					remaining_width -= percent_width;
					m_Width += percent_width;
					n_remaining++;

					// The last percent column takes whatever remains after the equal shares, so
					// percent columns use up the width exactly.
					if (n_remaining == n_percent_cols)
					{
						// Mop up:
						m_ColumnWidths[j] += remaining_width;
						m_Width += remaining_width;
						remaining_width = 0;
					}
				}
			}
		}
	}

	/**
	 * Each cell is laid out at the width its columns give it and keeps that width even if its
	 * content reports a different one.
	 */
	private void layoutCellsUsingColumnWidths()
	{
		RTTableCellBlock cell;
		int width;

		// Using columnwidths, lay out cells proper.
		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			width = computeAppropriatedWidth(cell);
			cell.layout(width);
			cell.m_Width = width;
			cell = (RTTableCellBlock) cell.next;
		}
	}

	/**
	 * Rows are raised to fit each cell as the list is walked; because the list is in row order and
	 * a cell only affects rows from its own down, rows above a cell are final when it is
	 * positioned. A minimum table height is then spread over the rows, and a second pass sets each
	 * cell's height from the rows it spans.
	 */
	private void positionCells()
	{
		RTTableCellBlock cell;
		int ox, oy;
		int height;
		int i;
		int extra_height;
		int adj, rem;

		m_RowHeights = new int[m_TableInfo.m_RowCount];
		for (i = 0; i < m_TableInfo.m_RowCount; i++)
		{
			m_RowHeights[i] = 0;
		}

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			adjustRowHeights(cell);
			ox = computeColumnOriginX(cell.m_ColumnIndex);
			oy = computeRowOriginY(cell.m_RowIndex);

			if (cell.m_RelXOffset != ox || cell.m_RelYOffset != oy)
			{
				cell.m_RelXOffset = ox;
				cell.m_RelYOffset = oy;
				cell.m_Invalidated = true;
			}
			cell = (RTTableCellBlock) cell.next;
		}

		computeTableHeight();

		// Deal with minimum height:
		if (m_TableInfo.m_TableMinHeightUnit != 0
			&& m_Height < m_TableInfo.m_TableMinHeight)
		{
			int rowcount = m_TableInfo.m_RowCount;

			if (rowcount != 0)
			{
				// Distribute extra height equally amongst the rows:
				extra_height = m_TableInfo.m_TableMinHeight - m_Height;
				adj = extra_height / rowcount;
				rem = extra_height % rowcount;
				for (i = 0; i < rowcount; i++)
				{
					m_RowHeights[i] += adj;
				}
				m_RowHeights[rowcount-1] += rem;
			}

			// Set height of the table to be min:
			m_Height = m_TableInfo.m_TableMinHeight;
		}

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			height = computeAppropriatedHeight(cell);
			if (height != cell.m_Height)
			{
				cell.m_Height = height;
				// Rows above may have grown from the minimum-height share, so the vertical origin
				// is computed again.
				oy = computeRowOriginY(cell.m_RowIndex);
				if (cell.m_RelYOffset != oy)
				{
					cell.m_RelYOffset = oy;
				}
				cell.m_Invalidated = true;
			}
			cell = (RTTableCellBlock) cell.next;
		}
	}

	private void layoutAdjacentColumns(int column)
	{
		RTTableCellBlock cell;
		int width;

		// Using columnwidths, lay out cells proper.
		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			if (column >= cell.m_ColumnIndex - 1 && column < cell.m_ColumnIndex + cell.m_ColumnSpan)
			{
				width = computeAppropriatedWidth(cell);
				cell.layout(width);
				cell.m_Width = width;
			}
			cell = (RTTableCellBlock) cell.next;
		}
	}

	/**
	 * Lays out only cells whose span includes the column, using their full spanned width.
	 */
	private void layoutColumn(int column)
	{
		RTTableCellBlock cell;
		int width;

		// Using columnwidths, lay out cells proper.
		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			if (column >= cell.m_ColumnIndex && column < cell.m_ColumnIndex + cell.m_ColumnSpan)
			{
				width = computeAppropriatedWidth(cell);
				cell.layout(width);
				cell.m_Width = width;
			}
			cell = (RTTableCellBlock) cell.next;
		}
	}

	/**
	 * Sum of the rows above plus border, spacing before each row up to this one, the per-row scale
	 * and one pixel; with border 1, spacing 2 and rows of 20 and 30, row 2 starts at 50+1+6+4+1 =
	 * 62. computeColumnOriginX below works the same way on columns.
	 */
	protected int computeRowOriginY(int row)
	{
		int oy;
		int i;
		int rowcount;

		oy = 0;
		rowcount = m_TableInfo.m_RowCount;
		for (i = 0; i < row; i++)
		{
			oy += m_RowHeights[i];
		}
		oy += m_TableInfo.m_BorderWidth;
		oy += m_TableInfo.m_CellSpacing * (row + 1);
		oy += row*CELLSPACING_SCALE;
		oy++;
		return oy;
	}

	protected int computeColumnOriginX(int column)
	{
		int ox;
		int i;
		int columncount;

		ox = 0;
		columncount = m_TableInfo.m_ColumnCount;
		for (i = 0; i < column; i++)
		{
			ox += m_ColumnWidths[i];
		}
		ox += m_TableInfo.m_BorderWidth;
		ox += m_TableInfo.m_CellSpacing * (column + 1);
		ox += column*CELLSPACING_SCALE;
		ox++;
		return ox;
	}

	/**
	 * Spanned column widths plus the spacing and scale between them: columns of 100 and 80 with
	 * spacing 2 give 180 + 4 = 184. computeAppropriatedHeight below does the same for rows.
	 */
	private int computeAppropriatedWidth(RTTableCellBlock cell)
	{
		int width;
		int i;
		int column, columnspan;

		// Compute width.
		width = 0;
		column = cell.m_ColumnIndex;
		columnspan = cell.m_ColumnSpan;

		for (i = 0; i < columnspan; i++)
		{
			width += m_ColumnWidths[column+i];
		}
		width += (m_TableInfo.m_CellSpacing+CELLSPACING_SCALE)*(columnspan-1);

		return width;
	}

	private int computeAppropriatedHeight(RTTableCellBlock cell)
	{
		int height;
		int i;
		int rowspan;
		int row;

		// Compute height.
		height = 0;
		rowspan = cell.m_RowSpan;
		row = cell.m_RowIndex;
		for (i = 0; i < rowspan; i++)
		{
			height += m_RowHeights[row+i];
		}

		height += (m_TableInfo.m_CellSpacing + CELLSPACING_SCALE) * (rowspan - 1);

		return height;
	}

	/**
	 * The cell's height is split evenly across its rows and a row is only ever raised; 61 pixels
	 * over two rows asks 30 of each.
	 */
	private void adjustRowHeights(RTTableCellBlock cell)
	{
		int i;
		int row, rowspan;
		int avg_height;

		row =	cell.m_RowIndex;
		rowspan =	cell.m_RowSpan;
		avg_height = cell.m_ActualHeight / rowspan;
		for (i = 0; i < rowspan; i++)
		{
			if (avg_height > m_RowHeights[row+i])
			{
				m_RowHeights[row+i] = avg_height;
			}
		}
	}

	/**
	 * Row pitch, one row plus spacing and scale, used by type 8 tables to turn between a page row
	 * count and a minimum height.
	 */
	int getAverageRowHeight()
	{
		// This reads index 1, the row under the first, or row 0 when the table has only one row.
		return m_RowHeights[m_RowHeights.length > 1 ? 1 : 0] + m_TableInfo.m_CellSpacing + CELLSPACING_SCALE;
	}

	/**
	 * Rows plus border on both sides, spacing around each row and the per-row scale, matching
	 * computeTableWidth.
	 */
	protected void computeTableHeight()
	{
		int i, rowcount;

		rowcount = m_TableInfo.m_RowCount;
		m_Height = 0;
		for (i = 0; i < rowcount; i++)
		{
			m_Height += m_RowHeights[i];
		}
		m_Height += m_TableInfo.m_BorderWidth * BORDERWIDTH_SCALE;
		m_Height += m_TableInfo.m_CellSpacing * (m_TableInfo.m_RowCount + 1);
		m_Height += m_TableInfo.m_RowCount * CELLSPACING_SCALE;
	}

	/**
	 * Also sets m_ActualWidth, since callers use it after a column drag without a full layout.
	 */
	private void computeTableWidth()
	{
		int i;

		m_Width = 0;
		for (i = 0; i < m_TableInfo.m_ColumnCount; i++)		
		{
			m_Width += m_ColumnWidths[i];
		}

		m_Width += m_TableInfo.m_BorderWidth * BORDERWIDTH_SCALE;
		m_Width += m_TableInfo.m_CellSpacing * (m_TableInfo.m_ColumnCount + 1);
		m_Width += m_TableInfo.m_ColumnCount * CELLSPACING_SCALE;
		m_ActualWidth = m_Width;
	}

	/**
	 * Linear scan; true when any cell's row and column span covers the position.
	 */
	private boolean isOccupied(int row, int column)
	{
		RTTableCellBlock cell;

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			if (cell.m_RowIndex <= row && (cell.m_RowIndex + cell.m_RowSpan) > row &&
				cell.m_ColumnIndex <= column && (cell.m_ColumnIndex + cell.m_ColumnSpan) > column)
			{
				return true;
			}

			cell = (RTTableCellBlock) cell.next;
		}

		return false;
	}

	/**
	 * The counts are the farthest extents reached by any cell's span, so holes in the grid still
	 * count toward the size.
	 */
	private void computeTableDimension()
	{
		// Compute max row and max column values.
		RTTableCellBlock cell;

		m_TableInfo.m_RowCount = 0;
		m_TableInfo.m_ColumnCount = 0;

		cell = (RTTableCellBlock) m_CellBlocks.first;

		while (cell != null)
		{
			if (cell.m_RowIndex + cell.m_RowSpan > m_TableInfo.m_RowCount)
			{
				m_TableInfo.m_RowCount = cell.m_RowIndex + cell.m_RowSpan;
			}

			if (cell.m_ColumnIndex + cell.m_ColumnSpan > m_TableInfo.m_ColumnCount)
			{
				m_TableInfo.m_ColumnCount = cell.m_ColumnIndex + cell.m_ColumnSpan;
			}

			cell = (RTTableCellBlock) cell.next;
		}
	}

	/**
	 * Each uncovered position gets a 1x1 cell with default info, inserted before the first cell
	 * that starts in the next row so the list stays in row order; if no cell starts there it is
	 * appended.
	 */
	private void padEmptyCells()
	{
		int rowcount;
		int columncount;
		int i;
		int j;
		RTTableCellBlock newCell;
		RTTableCellBlock cell;

		rowcount = m_TableInfo.m_RowCount;
		columncount = m_TableInfo.m_ColumnCount;

		for (i = 0; i < rowcount; i++)
		{
			for (j = 0; j < columncount; j++)
			{
				if (!isOccupied(i,j))
				{
					newCell = new RTTableCellBlock(m_Page, this);
					cell = findCellsForRow(i+1);
					if (cell != null)
					{
						m_CellBlocks.insertElementBefore(cell, newCell);
					}
					else
					{ 
						m_CellBlocks.addElement(newCell);
					}

					newCell.m_BlockID = m_Page.newBlockID();
					newCell.m_CellInfo = new RTTableCellInfo();
					newCell.m_RowIndex = i;
					newCell.m_ColumnIndex = j;
					newCell.m_RowSpan = 1;
					newCell.m_ColumnSpan = 1;
				}
			}
		}
	}

	private RTTableCellBlock findCellsForRow(int row)
	{
		RTTableCellBlock cell;

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			if (cell.m_RowIndex == row)
			{
				return cell;
			}
			cell = (RTTableCellBlock) cell.next;
		}

		return null;
	}

	/**
	 * Writes each cell's block id into every grid position it covers, indexed
	 * row*columncount+column, so with 3 columns position (1,2) is entry 5; where cells overlap,
	 * the later one in the list wins.
	 */
	private void registerCellIDs()
	{
		int rowcount;
		int columncount;
		int row, column;
		int rowspan, columnspan;
		int i, j;	
		RTTableCellBlock cell;

		rowcount = m_TableInfo.m_RowCount;
		columncount = m_TableInfo.m_ColumnCount;

		m_TableInfo.m_CellIDs = new int[rowcount*columncount];

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			row = cell.m_RowIndex;
			column = cell.m_ColumnIndex;
			rowspan = cell.m_RowSpan;
			columnspan = cell.m_ColumnSpan;
			for (i = 0; i < rowspan; i++)
			{
				for (j = 0; j < columnspan; j++)
				{
					m_TableInfo.m_CellIDs[(i+row)*columncount + (j+column)] = cell.m_BlockID;
				}
			}

			cell = (RTTableCellBlock) cell.next;
		}
	}

	/**
	 * Saves the next cell before moving a cell out, since removal would break the walk; removed
	 * cells are notified of deletion and kept in the outgoing info's m_OldCells.
	 */
	private void removeOldCells(RTTableInfo new_info)
	{
		int count;
		boolean found;
		RTTableCellBlock cell;
		RTTableCellBlock old_cell;
		int i;

		count = new_info.m_RowCount * new_info.m_ColumnCount;

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			found = false;
			for (i = 0; i < count; i++)
			{
				if (cell.m_BlockID == new_info.m_CellIDs[i])
				{
					found = true;
					break;
				}
			}

			if (found)
			{
				cell = (RTTableCellBlock) cell.next;
			}
			else
			{
				old_cell = cell;
				cell = (RTTableCellBlock) cell.next;
				old_cell.notifyDelete();
				m_CellBlocks.removeElement(old_cell);
				m_TableInfo.m_OldCells.addElement(old_cell);
			}
		}	
	}

	/**
	 * A zero id marks a position no cell covers; the new 1x1 cell is laid out at width 0, notified
	 * of insertion, and its id written into the grid.
	 */
	private void createEmptyCells()
	{
		int rowcount, columncount;
		int i, j;
		RTTableCellBlock cell;

		rowcount = m_TableInfo.m_RowCount;
		columncount = m_TableInfo.m_ColumnCount;

		for (i = 0; i < rowcount; i++)
		{
			for (j = 0; j < columncount; j++)
			{
				if (m_TableInfo.m_CellIDs[i*columncount + j] == 0)
				{
					// No cell registered for this position, so create one.
					System.out.println("In RTTableBlock.createEmptyCells, adding cell ("+i+","+j+")");

					cell = new RTTableCellBlock(m_Page, this);
					m_CellBlocks.addElement(cell);
					cell.m_BlockID = m_Page.newBlockID();
					cell.m_CellInfo = new RTTableCellInfo();
					cell.m_RowIndex = i;
					cell.m_ColumnIndex = j;
					cell.m_RowSpan = 1;
					cell.m_ColumnSpan = 1;
					cell.layout(0);
					cell.notifyInsert();

					m_TableInfo.m_CellIDs[i*columncount + j] = cell.m_BlockID;
				}
			}
		}
	}

	private void computeSpanForAllCells()
	{
		RTTableCellBlock cell;

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			computeSpanForCell(cell);
			cell = (RTTableCellBlock) cell.next;
		}
	}

	/**
	 * The first match in a row-major scan is the cell's top-left position; the span is the run of
	 * equal ids down that column and along that row, so an id filling positions
	 * (0,1),(0,2),(1,1),(1,2) gives row 0, column 1, span 2 by 2. A cell whose id is not in the
	 * grid keeps its old values.
	 */
	private void computeSpanForCell(RTTableCellBlock cell)
	{
		int rowcount, columncount;
		int i, j, k;
		int id;

		rowcount = m_TableInfo.m_RowCount;
		columncount = m_TableInfo.m_ColumnCount;
		id = cell.m_BlockID;

		for (i = 0; i < rowcount; i++)
		{
			for (j = 0; j < columncount; j++)
			{
				if (m_TableInfo.m_CellIDs[i*columncount + j] == id)
				{
					cell.m_RowIndex = i;
					cell.m_ColumnIndex = j;

					for (k = i; k < rowcount ; k++)
					{
						if (m_TableInfo.m_CellIDs[k*columncount + j] != id)
						{
							break;
						}
					}
					cell.m_RowSpan = k - i;

					for (k = j; k < columncount ; k++)
					{
						if (m_TableInfo.m_CellIDs[i*columncount + k] != id)
						{
							break;
						}
					}
					cell.m_ColumnSpan = k - j;

					return;
				}
			}
		}
	}

	/**
	 * A cell that covers several positions is moved at its first one and is gone from the old list
	 * for the rest; cells whose ids appear nowhere in the grid are not carried into the new list.
	 */
	private void sortCells()
	{
		RTList list;
		int rowcount, columncount;
		RTTableCellBlock cell;
		int i, j;
		int cellid;
		RTTableCellBlock this_cell;

		list = new RTList();

		rowcount = m_TableInfo.m_RowCount;
		columncount = m_TableInfo.m_ColumnCount;

		// Move the cells into a new list in row/column order of their ids.
		for (i = 0; i < rowcount; i++)
		{
			for (j = 0; j < columncount; j++)
			{
				cellid = m_TableInfo.m_CellIDs[i*columncount + j];

				cell = (RTTableCellBlock) m_CellBlocks.first;
				while (cell != null)
				{
					if (cell.m_BlockID == cellid)
					{
						this_cell = cell;
						cell = (RTTableCellBlock) cell.next;					
						m_CellBlocks.removeElement(this_cell);
						list.addElement(this_cell);
					}
					else
						cell = (RTTableCellBlock) cell.next;
				}
			}
		}

		m_CellBlocks = list;
	}

	/**
	 * Loads the table's own background images, then each cell's images.
	 */
	void loadImages()
	{
		RTTableCellBlock cell;

		if (m_BackgroundImage != null)
		{
			m_BackgroundImage.loadImage();
		}

		if (m_InactiveBackgroundImage != null)
		{
			m_InactiveBackgroundImage.loadImage();
		}

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			cell.loadImages();
			cell = (RTTableCellBlock)  cell.next;
		}
	}	 

	/**
	 * width and height are the dragged size, full_width and full_height the reference for
	 * percentages, and resizer is an edge code from detectResize. The outermost case adds back the
	 * pixel calculateIdealWidth takes off. Percent widths round 99 up to 100, so 300 of 400 gives
	 * 75. For pixel widths the change is also added to the last column's specified width, and the
	 * new width is applied only while that stays positive, except for types 6 and 7.
	 */
	void doResize(int width, int height, int full_width, int full_height, int resizer)
	{
		int oldwidth;
		RTTableInfo info;
		int delta;
		int percent_height, percent_width;

		if (m_ParentBlock.m_ParentBlock == null)
			width++;


		info = new RTTableInfo();
		info.copyFrom(m_TableInfo);

		// Resize horizontally (any edge but top and bottom):
		if (resizer == 1 || resizer == 3 || resizer == 4 || resizer == 8 || resizer == 7 || resizer == 5)
		{
			if (info.m_TableMinWidthUnit == 2)
			{
				percent_width = (width * 100) / full_width;
				if (percent_width > 100)
					percent_width = 100;
				else if (percent_width == 99)
					percent_width = 100;

				info.m_TableMinWidth = percent_width;
			}
			else if (info.m_TableMinWidthUnit == 1)
			{
				oldwidth = m_Width;
				delta = width - oldwidth;
				
				if (m_Type == 6 || m_Type == 7)	
				{
					info.m_TableMinWidth = width;
				}
				else if (info.m_ColumnMinWidths[info.m_ColumnCount-1] + delta > 0)
				{
					info.m_TableMinWidth = width;

					info.m_ColumnMinWidths[info.m_ColumnCount-1] += delta;
				}
			}
		}

		// Resize vertically (any edge but left and right):
		if (resizer == 1 || resizer == 3 || resizer == 5 || resizer == 7 || resizer == 6 || resizer == 2)
		{
			if (info.m_TableMinHeightUnit == 2)
			{
				percent_height = (height * 100) / full_height;
				if (percent_height > 100)
					percent_height = 100;
				info.m_TableMinHeight = percent_height;
			}
			else if (info.m_TableMinHeightUnit == 1)
			{
				info.m_TableMinHeight = height;
			}
		}

		// Type 8 snaps the height to whole rows: 130 with a 25-pixel pitch gives 5 rows and a
		// minimum height of 125.
		if (m_Type == 8)
		{
			info.m_PageRowCount = info.m_TableMinHeight / getAverageRowHeight();
			info.m_TableMinHeight = info.m_PageRowCount * getAverageRowHeight();

		}

		// The cursor is moved onto the table unit before the new info is handed to the command
		// handler.
		m_Page.m_CommandHandler.m_Cursor.gotoLocation(m_ParentBlock, m_TableUnit, 0);
		m_Page.m_CommandHandler.setTableProperties(info);
	}

	/**
	 * Positions at or past the counts are ignored; the cursor goes to the second unit of the cell
	 * at that top-left position.
	 */
	public void gotoCell(int row, int column)
	{
		RTTableCellBlock cell;

		if (row >= m_TableInfo.m_RowCount || column >= m_TableInfo.m_ColumnCount)
		{
			return;
		}

		cell = getCell(row, column);

		m_Page.m_CommandHandler.m_Cursor.gotoLocation(cell, (RTUnit) cell.m_Units.first.next, 0);
	}

	public AgiHTMLUnit getHTMLUnit()
	{
		return m_TableUnit;
	}

	void deleteObject(RTCommandHandler handler)
	{
	}

	/**
	 * Forwards to every cell in list order; the font-style, name and notification methods below do
	 * the same, with isUsedName stopping at the first cell that reports the name.
	 */
	void captureFontStyle(RTFontStyleCollection collection)
	{
		RTTableCellBlock cell;

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			cell.captureFontStyle(collection);
			cell = (RTTableCellBlock) cell.next;
		}
	}

	void applyFontStyle(RTFontStyleCollection collection)
	{
		RTTableCellBlock cell;

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			cell.applyFontStyle(collection);
			cell = (RTTableCellBlock) cell.next;
		}
	}

	boolean isUsedName(String name)
	{
		RTTableCellBlock cell;

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			if (cell.isUsedName(name))
			{
				return true;
			}

			cell = (RTTableCellBlock) cell.next;
		}

		return false;
	}

	void notifyInsert()
	{
		RTTableCellBlock cell;

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			cell.notifyInsert();
			cell = (RTTableCellBlock) cell.next;
		}
	}

	void notifyDelete()
	{
		RTTableCellBlock cell;

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			cell.notifyDelete();
			cell = (RTTableCellBlock) cell.next;
		}
	}

	void notifyUndelete()
	{
		RTTableCellBlock cell;

		cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			cell.notifyUndelete();
			cell = (RTTableCellBlock) cell.next;
		}	
	}

	boolean isValid()
	{
		return true;
	}
}
