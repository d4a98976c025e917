/*
 * Turns a table block into a free-form layout region: every object is a cell kept in row 0 as a
 * column and placed by the left/top stored in its cell info, while cell (0,0) serves as a scratch
 * cell for rubber-band selection and for placing new cells. detectObject records the cell or
 * resize handle under the pointer, and onMouseDown reads that record to choose resizing, moving or
 * creating. onMouseDrag then changes geometry live, and onMouseUp commits positions as
 * RTLayoutBlockOp objects handed to the command handler for undo. A cell whose unit list holds two
 * or fewer entries counts as empty in the border, collision and placement checks. Alignment,
 * distribution, copy and delete all act on the shared selected-cell list, which notifyLostFocus
 * and deleteObject clear together with the rest of the interaction state.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.application.AgfAlert;
import com.syrorio.rt.atlas.AtHelper;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.util.Vector;

// Layout block ///////////////////////////////////////////////////////////

public class RTLayoutBlock extends RTTableBlock implements AgiHTMLLayoutRegion 
{
	/**
	 * Bit flag shared by every horizontal distribute type (0x100 to 0x103); doDistribute and
	 * insertCellToSortedList test (type & DISTRIBUTE_HORIZ) != 0, so it has the same value as
	 * DISTRIBUTE_HORIZ_JUSTIFY.
	 */
	public static final int DISTRIBUTE_HORIZ        	= 0x100;

	public static final int DISTRIBUTE_HORIZ_JUSTIFY	= 0x100;
	public static final int DISTRIBUTE_HORIZ_LEFT		= 0x101;
	public static final int DISTRIBUTE_HORIZ_RIGHT		= 0x102;
	public static final int DISTRIBUTE_HORIZ_CENTER		= 0x103;

	/**
	 * The vertical types 0x200 to 0x203 never carry the 0x100 bit, so the horizontal flag test is
	 * false for them and they take the vertical branch.
	 */
	public static final int DISTRIBUTE_VERT        		= 0x200;

	public static final int DISTRIBUTE_VERT_JUSTIFY		= 0x200;
	public static final int DISTRIBUTE_VERT_TOP			= 0x201;
	public static final int DISTRIBUTE_VERT_BOTTOM		= 0x202;
	public static final int DISTRIBUTE_VERT_MIDDLE		= 0x203;


	/**
	 * Resize handle codes, numbered clockwise from the top-left corner as in the diagram above
	 * ownerDraw; 0 means no handle was hit.
	 */
	public static final int RS_NW=1;
	public static final int RS_N=2;
	public static final int RS_NE=3;
	public static final int RS_E=4;
	public static final int RS_SE=5;
	public static final int RS_S=6;
	public static final int RS_SW=7;
	public static final int RS_W=8;
	/**
	 * Values for m_DragMode, chosen in onMouseDown; 0 means no mode, and the drag and release
	 * handlers treat 0 the same as NEWING because both fall into their final else branch.
	 */
	public static final int RESIZING=1;
	public static final int MOVING=2;
	public static final int NEWING=3;

	/**
	 * Result of the last hit test in detectObject, consumed by the next onMouseDown; both are
	 * reset before each detection.
	 */
	private RTTableCellBlock m_DetectedCell = null;
	private int              m_DetectedResizer = 0;

	/**
	 * Cell and handle being resized, or the clicked cell during a move; onMouseUp clears the cell
	 * after a resize and after a multi-cell move.
	 */
	private RTTableCellBlock m_SelectedCell = null;
	private int              m_SelectedResizer = 0;

	/**
	 * Cell just placed by onMouseUp; while it holds no content isResizerVisible hides its handles.
	 */
	private RTTableCellBlock m_ActiveCell = null;

	/**
	 * Cell (0,0) while it is being dragged out as a rubber band; isBorderVisible always draws its
	 * border.
	 */
	private RTTableCellBlock m_CursorCell = null;

	/**
	 * Null when nothing is selected; the flag is set after a rubber-band selection or a group
	 * move, so that a later click on a member keeps the whole group instead of starting a new
	 * list.
	 */
	private Vector           m_SelectedCells = null;
	private boolean          m_HasJustSelectedCells = false;

	/**
	 * Pointer position at mouse-down, relative to the block origin; drag and release deltas are
	 * measured from it.
	 */
	private int m_DragMode = 0;
	private int m_DragXOffset = 0;
	private int m_DragYOffset = 0;

	/**
	 * Gap kept between cells and the block edges by the move and resize bounds checks; layout also
	 * adds it when the block grows to fit a cell.
	 */
	private int m_TopMargin = 4;
	private int m_BottomMargin = 4;
	private int m_LeftMargin = 4;
	private int m_RightMargin = 4;

	/**
	 * Bounding box of the selected cells in block-relative coordinates, filled by
	 * calculateSelectedBounds.
	 */
	private int m_SelectedLeft;
	private int m_SelectedTop;
	private int m_SelectedRight;
	private int m_SelectedBottom;
	
	/**
	 * Distance from the pointer to the grabbed handle's top-left corner, set only on the axes that
	 * handle moves.
	 */
	private int m_ResizeXOffset;
	private int m_ResizeYOffset;	
	
	/**
	 * Block-relative anchor used by copy and paste to keep objects in the same place relative to
	 * one another.
	 */
	private int m_CursorX;
	private int m_CursorY;

	public RTLayoutBlock(RTPage page, RTBlock parent, RTTableUnit unit)
	{
		super(page, parent, unit);

		m_Type = 6;
	}

	/**************************************************************************
	 * newTableBlock
	 **************************************************************************/
	public RTTableBlock newTableBlock(RTPage page, RTBlock parent)
	{
		// Factory the base class uses, so copies of this block are layout blocks too.
		return new RTLayoutBlock(page, parent, null);
	}
 
	/**************************************************************************
	 * copy over from another block
	 **************************************************************************/
	public void copyFrom(RTTableBlock block)
	{
		super.copyFrom(block);

		RTLayoutBlock layout = (RTLayoutBlock) block;

		// The copy starts with no detected, selected or active cell and zero drag offsets; the
		// selected list and the drag mode are left as they were.
		m_DetectedCell = null;
		m_SelectedCell = null;
		m_ActiveCell = null;
		m_DragXOffset = 0;
		m_DragYOffset = 0;
	}

	/**************************************************************************
	 * getSelectedCells
	 **************************************************************************/
	public Vector getSelectedCells()
	{
		return m_SelectedCells;
	}

	/**************************************************************************
	 * isSelecting
	 **************************************************************************/
	public boolean isSelecting()
	{
		// True only for a non-null list with at least one entry; the two checks below split this
		// case into exactly one entry and more than one.
		if (m_SelectedCells != null && m_SelectedCells.size() > 0)
			return true;

		return false;
	}

	/**************************************************************************
	 * isSelectingSingleLayoutObject
	 **************************************************************************/
	public boolean isSelectingSingleLayoutObject()
	{
		if (m_SelectedCells != null && m_SelectedCells.size() == 1)
			return true;

		return false;
	}

	/**************************************************************************
	 * isSelectingMultipleLayoutObjects
	 **************************************************************************/
	public boolean isSelectingMultipleLayoutObjects()
	{
		if (m_SelectedCells != null && m_SelectedCells.size() > 1)
			return true;

		return false;
	}

	/**************************************************************************
	 * isVisible
	 **************************************************************************/
	public boolean isVisible(RTTableCellBlock cell)
	{
		// Every cell is always drawn, whatever its state.
		return true;
	}

	/**************************************************************************
	 * isBorderVisible
	 **************************************************************************/
	public boolean isBorderVisible(RTTableCellBlock cell)
	{
		// Borders appear only while the editor cursor is in this block or on its table unit; the
		// checks run in order and the first match decides.
		if (!isActive())
			return false;

		if (cell == m_CursorCell)
			return true;

		// A cell with two or fewer units counts as empty and gets no border, unless it is the
		// rubber-band cell checked just above.
		if (cell.m_Units.count <= 2)
			return false;

		// With the editor cursor inside the cell, the border is drawn when the cell's first
		// content unit is not of type 14 or 16 and is not a selectable box; isResizerVisible uses
		// the inverse test, so such a cell shows either a border or handles, never both.
		if (m_Page.m_CommandHandler.m_Cursor.m_Block.isContainedBy(cell))
		{
			RTUnit first_unit = (RTUnit) cell.m_Units.first.next;

			if (first_unit.m_Type != 14 && first_unit.m_Type != 16 &&
			    !first_unit.isSelectableBox())
				return true;
			else
				return false;
		}
		
		return false;
	}

	/**************************************************************************
	 * isResizerVisible
	 **************************************************************************/
	public boolean isResizerVisible(RTTableCellBlock cell)
	{
		// Handles follow the same active-block rule as borders, then the checks below in order: an
		// empty just-placed cell, a cell holding the editor cursor, the single selected cell, and
		// finally membership in the selected list.
		if (!isActive())
			return false;

		// An empty cell that was just placed has nothing to resize yet, so it gets no handles.
		if (cell == m_ActiveCell && cell.m_Units.count <= 2) 
			return false;

		if (m_Page.m_CommandHandler.m_Cursor.m_Block.isContainedBy(cell))
		{
			RTUnit first_unit = (RTUnit) cell.m_Units.first.next;

			if (first_unit.m_Type != 14 && first_unit.m_Type != 16 &&
			    !first_unit.isSelectableBox())
				return false;
			else
				return true;
		}

		if (cell == m_SelectedCell)
			return true;
		
		if (m_SelectedCells != null)
		{
			int n = m_SelectedCells.size();
			for (int i = 0; i < n; i++)
				if (cell == (RTTableCellBlock) m_SelectedCells.elementAt(i))
					return true;
		}
		
		return false;					
	}

	/**************************************************************************
	 * isSelectedCell
	 **************************************************************************/
	private boolean isSelectedCell(int id)
	{
		// Matches by block id rather than by reference, because deleteObject compares against the
		// ids stored in the table info; the selected list must be non-null.
		int n = m_SelectedCells.size();
		for (int i = 0; i < n; i++)
		{
			RTTableCellBlock cell = (RTTableCellBlock) m_SelectedCells.elementAt(i);
			int blockid = cell.m_BlockID;
			if (id == blockid)
				return true;
		}
		return false;
	}

	/**************************************************************************
	 * notifyLostFocus
	 **************************************************************************/
	public void notifyLostFocus()
	{
		// An empty scratch cell is collapsed to a zero rectangle at the block origin, so it
		// neither covers other cells nor takes hits; after that every piece of interaction state
		// is cleared.
		RTTableCellBlock cell = getCell(0,0);
		if (cell.m_Units.count <= 2)
		{	
			cell.m_RelXOffset = 0;
			cell.m_RelYOffset = 0;
			cell.m_Width = 0;
			cell.m_IdealWidth = 0;
			cell.m_Height = 0;
			cell.setAbsOffset(m_AbsXOffset, m_AbsYOffset);
		}
			
		m_DetectedCell = null;
		m_DetectedResizer = 0;
		m_SelectedCell = null;
		m_SelectedResizer = 0;
		m_ActiveCell = null;
		m_CursorCell = null; 
		m_SelectedCells = null;
		m_HasJustSelectedCells = false;
	}
	
	/**************************************************************************
	 * draw block
	 **************************************************************************/
	public void draw(RTGraphics graphics)
	{
		// A background color takes precedence over a background image; with neither set, no
		// background is painted here.
		invalidateCells();

		if (m_TableInfo.m_BackgroundColor != null)
			graphics.drawColorBackground(m_AbsXOffset, m_AbsYOffset, m_Width, m_Height, m_TableInfo.m_BackgroundColor);
		else if (m_BackgroundImage != null)
			graphics.drawImageBackground(m_AbsXOffset, m_AbsYOffset, m_Width, m_Height, m_BackgroundImage);

		if (m_TableInfo.m_ShowGrid)
		{
			int xbound = m_AbsXOffset + m_Width;
			int ybound = m_AbsYOffset + m_Height;

			// Draw the grid dots
			Graphics g = graphics.m_Graphics;
			Color c = g.getColor();
			g.setColor(Color.black);
			// In XOR mode, drawing in black against white flips each pixel, so the dots stay
			// visible on any background; paint mode and the old color are restored afterwards.
			// With grid size 10 and width 35, dots fall at offsets 0, 10, 20 and 30.
			g.setXORMode(Color.white);
			for (int x = m_AbsXOffset; x < xbound; x += m_TableInfo.m_GridSize)
			{
				for (int y = m_AbsYOffset; y < ybound; y += m_TableInfo.m_GridSize)
					graphics.fillRect(x, y, 1, 1);
			}
			g.setPaintMode();
			g.setColor(c);
		}
		
		// Cells are drawn after the grid, so they paint over the dots.
		super.draw(graphics);
	}

	/**************************************************************************
	 * isActive
	 **************************************************************************/
	private boolean isActive()
	{
		// The block is active when the editor cursor's block lies inside it, or when the cursor
		// sits on the unit that holds this table.
		RTBlock block = m_Page.m_CommandHandler.m_Cursor.m_Block;
		RTUnit unit = m_Page.m_CommandHandler.m_Cursor.m_Unit;

		if (block.isContainedBy(this))
			return true;

		if (unit == m_TableUnit)
			return true;

		return false;
	}
	
	/**************************************************************************
	 * ownerDraw
	 *
	 *            1 2 3
	 *            8   4
	 *            7 6 5
	 *                  
	 **************************************************************************/
	public void ownerDraw(RTTableCellBlock cell, RTGraphics graphics)
	{
		// Each handle is a 5x5 inverse square whose top-left corner is 2 pixels up and left of a
		// corner or an edge midpoint, so the square is centred on that point. For a cell at x=100
		// with width 40: x1=98, xm=118, x2=138.
		int x1 = cell.m_AbsXOffset - 2;
		int x2 = cell.m_AbsXOffset + cell.m_Width - 2;
		int xm = cell.m_AbsXOffset + cell.m_Width / 2 - 2;

		int y1 = cell.m_AbsYOffset - 2;
		int y2 = cell.m_AbsYOffset + cell.m_Height - 2;
		int ym = cell.m_AbsYOffset + cell.m_Height / 2 - 2;

		if (isResizerVisible(cell))
		{
			graphics.setColor(RTColor.BLACK);
			graphics.drawInverseRect(x1, y1, 5, 5);
			graphics.drawInverseRect(xm, y1, 5, 5);
			graphics.drawInverseRect(x2, y1, 5, 5);

			graphics.drawInverseRect(x2, ym, 5, 5);
			graphics.drawInverseRect(x2, y2, 5, 5);

			graphics.drawInverseRect(xm, y2, 5, 5);
			graphics.drawInverseRect(x1, y2, 5, 5);
			graphics.drawInverseRect(x1, ym, 5, 5);
		}	
	}

	/**
	 * Uses the same handle positions as ownerDraw and tests them in the order NW, N, NE, E, SE, S,
	 * SW, W, so the first hit wins. onMouseDrag adds the recorded offset to the pointer, so the
	 * moving edge tracks the handle's top-left corner rather than the exact pixel grabbed; for
	 * example, a pointer at x=100 on a handle with x1=98 stores -2.
	 */
	private int detectResizer(RTTableCellBlock cell, int x, int y)
	{
		int x1 = cell.m_AbsXOffset - 2;
		int x2 = cell.m_AbsXOffset + cell.m_Width - 2;
		int xm = cell.m_AbsXOffset + cell.m_Width / 2 - 2;

		int y1 = cell.m_AbsYOffset - 2;
		int y2 = cell.m_AbsYOffset + cell.m_Height - 2;
		int ym = cell.m_AbsYOffset + cell.m_Height / 2 - 2;

		m_ResizeXOffset = 0;
		m_ResizeYOffset = 0;
		if (hitResizer(x, y, x1, y1))
		{
			m_ResizeXOffset = x1 - x;
			m_ResizeYOffset = y1 - y;
			return RS_NW;
		}
		else if (hitResizer(x, y, xm, y1))
		{
			m_ResizeYOffset = y1 - y;
			return RS_N;
		}
		else if (hitResizer(x, y, x2, y1))
		{
			m_ResizeXOffset = x2 - x;
			m_ResizeYOffset = y1 - y;
			return RS_NE;
		}
		else if (hitResizer(x, y, x2, ym))
		{
			m_ResizeXOffset = x2 - x;
			return RS_E;
		}
		else if (hitResizer(x, y, x2, y2))
		{
			m_ResizeXOffset = x2 - x;
			m_ResizeYOffset = y2 - y;
			return RS_SE;
		}
		else if (hitResizer(x, y, xm, y2))
		{
			m_ResizeYOffset = y2 - y;
			return RS_S;
		}
		else if (hitResizer(x, y, x1, y2))
		{
			m_ResizeXOffset = x1 - x;
			m_ResizeYOffset = y2 - y;
			return RS_SW;
		}
		else if (hitResizer(x, y, x1, ym))
		{
			m_ResizeXOffset = x1 - x;
			return RS_W;
		}
		
		return 0;	
	}
	
	private boolean hitResizer(int x, int y, int x1, int y1)
	{
		// The test is inclusive on both ends, covering x1..x1+4, which matches the 5-pixel squares
		// ownerDraw draws.
		if (x >= x1 && x <= x1 + 4 && y >= y1 && y <= y1 + 4)
			return true;
		else
			return false;
	}
	
	/**************************************************************************
	 * getCursor
	 **************************************************************************/
	public int getCursor()
	{
		// Converts the detected handle into the matching AWT resize cursor; with no handle
		// detected the default cursor is returned.
		switch (m_DetectedResizer)
		{
			case RS_NW:
				return Cursor.NW_RESIZE_CURSOR;
			case RS_NE:
				return Cursor.NE_RESIZE_CURSOR;
			case RS_N:
				return Cursor.N_RESIZE_CURSOR;
			case RS_SW:
				return Cursor.SW_RESIZE_CURSOR;
			case RS_SE:
				return Cursor.SE_RESIZE_CURSOR;
			case RS_E:
				return Cursor.E_RESIZE_CURSOR;
			case RS_S:
				return Cursor.S_RESIZE_CURSOR;
			case RS_W:
				return Cursor.W_RESIZE_CURSOR;
		}
	
		if (m_DetectedCell != null)
			return Cursor.DEFAULT_CURSOR;
				
		return Cursor.DEFAULT_CURSOR;
	}

	/**************************************************************************
	 * detectObject
	 **************************************************************************/
	public void detectObject(RTCommandHandler handler, int x, int y)
	{
		// A pointer left or right of the block hands detection to the unit just before or after
		// the table unit in the parent block, so clicks beside the layout land in the surrounding
		// text.
		if (x < m_AbsXOffset)
		{
			handler.setDetectedUnit(m_ParentBlock, (RTUnit) m_TableUnit.prev, 0);
			return;
		}
		if (x > m_AbsXOffset + m_Width)
		{
			handler.setDetectedUnit(m_ParentBlock, (RTUnit) m_TableUnit.next, 0);
			return;
		}
	
		m_DetectedResizer = 0;
		m_DetectedCell = null;
		// Check if it is in a resizer
		if (detectResize(handler, x, y))
		{
			return;
		}
		
		// Handles of every cell are checked before any cell body, so a handle that sticks 2 pixels
		// out over a neighbour still wins.
		for (RTTableCellBlock cell = (RTTableCellBlock) m_CellBlocks.first; cell != null; cell = (RTTableCellBlock) cell.next)
		{
			if (isResizerVisible(cell))
			{
				m_DetectedResizer = detectResizer(cell, x, y);
				if (m_DetectedResizer != 0)
				{
					m_DetectedCell = cell;
					handler.setDetectedContainer(this);
					return;
				}
			}
		}

		for (RTTableCellBlock cell = (RTTableCellBlock) m_CellBlocks.first; cell != null; cell = (RTTableCellBlock) cell.next)
		{
			// The hit rectangle includes the left and top edges and excludes the right and bottom
			// edges.
			if (cell.m_AbsXOffset <= x && cell.m_AbsXOffset + cell.m_Width > x &&
				cell.m_AbsYOffset <= y && cell.m_AbsYOffset + cell.m_Height > y)
			{
				// A click inside the already selected cell forwards detection to that cell's own
				// units so its content can be edited, unless its last content unit is of type 15.
				if (cell == m_SelectedCell)
				{
					RTUnit unit = (RTUnit) cell.m_Units.last.prev;
					if (unit.m_Type != 15)
					{
						cell.detectObject(handler, x, y);
						return;
					}
				}

				m_DetectedCell = cell;
				handler.setDetectedContainer(this);
				return;
			}
		}
		
		// Empty space still registers this block as the detected container, with no cell, so
		// onMouseDown will start a rubber band or a new cell.
		m_DetectedCell = null;
		handler.setDetectedContainer(this);
	}

	/**************************************************************************
	 * setCursor
	 **************************************************************************/
	public void setCursor(int rx, int ry)
	{
		// Converts block-relative coordinates to absolute ones and plays a full press, drag and
		// release at that one point, so the outcome depends on what detectObject last recorded.
		int x = rx + m_AbsXOffset;
		int y = ry + m_AbsYOffset;

		onMouseDown(x, y, 0);
		onMouseDrag(x, y);
		onMouseUp(false, x, y);
	}
	
	/**************************************************************************
	 * onMouseDown
	 **************************************************************************/
	public void onMouseDown(int x, int y, int modifiers)
	{
		m_Page.m_FocusUnit = m_TableUnit;
		m_Page.m_FocusContainer = this;

		// An empty scratch cell is collapsed first, so that a previous rubber band or unfilled
		// placement leaves nothing behind before the new gesture.
		RTTableCellBlock cell = getCell(0,0);
		if (cell.m_Units.count == 2)
		{	
			cell.m_RelXOffset = 0;
			cell.m_RelYOffset = 0;
			cell.m_Width = 0;
			cell.m_IdealWidth = 0;
			cell.m_Height = 0;
			cell.setAbsOffset(m_AbsXOffset, m_AbsYOffset);
		}
		
		m_CursorCell = null;
		m_SelectedCell = null;
		
		// Invalidation runs before any state changes, so the old handles and borders get
		// repainted.
		invalidateAll();

		m_DragXOffset = x - m_AbsXOffset; 
		m_DragYOffset = y - m_AbsYOffset;

		m_DragMode = 0;
		
		// Resize graphics
		if (m_DetectedResizer != 0)
		{
			m_ActiveCell = null;
			// Any text selection in progress is ended before a resize starts.
			if (m_Page.m_CommandHandler.m_Selecting != 0)
				m_Page.m_CommandHandler.endSelection();
				 
			m_SelectedCell = m_DetectedCell;
			m_SelectedResizer = m_DetectedResizer;
			
			// Move the insertion cursor onto the layout's table unit
			m_Page.m_CommandHandler.m_Cursor.gotoLocation(m_ParentBlock, m_TableUnit, 0);
		
			m_DragMode = RESIZING;
			
			return;
		}

		// Select a layout object
		if (m_DetectedCell != null)
		{
			m_ActiveCell = null;

			if (m_Page.m_CommandHandler.m_Selecting != 0)
				m_Page.m_CommandHandler.endSelection();

			m_SelectedCell = m_DetectedCell;

			// Outside a just-made group selection, a plain click starts a new list and a
			// Ctrl-click adds to the existing one. Inside a group, clicking a member keeps the
			// whole group for dragging, while clicking a non-member starts over unless Ctrl is
			// held.
			if (!m_HasJustSelectedCells)
			{	
				if ((modifiers & InputEvent.CTRL_MASK) == 0 || m_SelectedCells == null)
					m_SelectedCells = new Vector();
	
				m_SelectedCells.addElement(m_SelectedCell);
				
				m_HasJustSelectedCells = false;
			}
			else
			{
				if (!m_SelectedCells.contains(m_SelectedCell))
				{
					if ((modifiers & InputEvent.CTRL_MASK) == 0)
						m_SelectedCells = new Vector();

					m_SelectedCells.addElement(m_SelectedCell);
					
					m_HasJustSelectedCells = false;
				}
			}
		
			// Move the insertion cursor onto the layout's table unit
			m_Page.m_CommandHandler.m_Cursor.gotoLocation(m_ParentBlock, m_TableUnit, 0);

			m_DragMode = MOVING;

			return;
		}

		// Click on empty space: if cell (0,0) already holds content, a column is inserted with the
		// cursor at that cell's end, and cell (0,0) is fetched again after the insertion before
		// being used as the scratch cell.
		cell = getCell(0, 0);

		if (cell.m_Units.count > 2)
		{
			if (m_Page.m_CommandHandler.m_Selecting != 0)
				m_Page.m_CommandHandler.endSelection();

			m_Page.m_CommandHandler.m_Cursor.gotoLocation(cell, (RTUnit) cell.m_Units.last, 0);
			m_Page.m_CommandHandler.insertColumn();
			cell = getCell(0, 0);
		}
		
		// The new cell starts at 10x10 at the press point, and its stored left/top are set too, so
		// a later move or layout keeps that position.
		cell.m_Width = 10;
		cell.m_Height = 10;
		cell.m_RelXOffset = m_DragXOffset;
		cell.m_RelYOffset = m_DragYOffset;
		cell.m_CellInfo.m_Left = cell.m_RelXOffset;
		cell.m_CellInfo.m_Top = cell.m_RelYOffset;
		cell.setAbsOffset(m_AbsXOffset, m_AbsYOffset);

		m_DragMode = NEWING;

		m_Page.m_CommandHandler.m_Cursor.gotoLocation(cell, (RTUnit) cell.m_Units.last, 0);
		m_Page.m_CommandHandler.locateCursor();
	}

	/**************************************************************************
	 * onMouseDrag
	 **************************************************************************/
	public void onMouseDrag(int x, int y)
	{
		// The pointer plus any handle offset is clamped to [0, width-1] by [0, height-1] inside
		// the block; with a block width of 200, a relative x of 250 becomes 199.
		int rx = x - m_AbsXOffset + m_ResizeXOffset;
		int ry = y - m_AbsYOffset + m_ResizeYOffset;

		if (rx < 0)
			rx = 0;
		if (rx > m_Width - 1)
			rx = m_Width - 1;
		if (ry < 0)
			ry = 0;
		if (ry > m_Height - 1)
			ry = m_Height - 1;

		int dx = rx - m_DragXOffset;
		int dy = ry - m_DragYOffset;

		invalidateAll();

		if (m_DragMode == RESIZING)
		{
			// Only the edges belonging to the grabbed handle move, and checkBound keeps each one
			// strictly between its margin and the opposite edge. With a left margin of 4 and
			// x2=50, dragging the west edge to 2 gives 5, and to 60 gives 49, so the width never
			// drops below 1.
			RTTableCellBlock cell = m_SelectedCell;

			int x1 = cell.m_RelXOffset;
			int y1 = cell.m_RelYOffset;
			int x2 = x1 + cell.m_Width;
			int y2 = y1 + cell.m_Height;
			
			switch (m_SelectedResizer)
			{
				case RS_NW:
					x1 = rx;
					y1 = ry;
					x1 = checkBound(x1, m_LeftMargin, x2);
					y1 = checkBound(y1, m_TopMargin, y2);
					break;

				case RS_N:
					y1 = ry;
					y1 = checkBound(y1, m_TopMargin, y2);
					break;

				case RS_NE:
					x2 = rx;
					y1 = ry;
					x2 = checkBound(x2, x1, m_Width - m_RightMargin);
					y1 = checkBound(y1, m_TopMargin, y2);
					break;

				case RS_E:
					x2 = rx;
					x2 = checkBound(x2, x1, m_Width - m_RightMargin);
					break;

				case RS_SE:
					x2 = rx;
					y2 = ry;
					x2 = checkBound(x2, x1, m_Width - m_RightMargin);
					y2 = checkBound(y2, y1, m_Height - m_BottomMargin);
					break;

				case RS_S:
					y2 = ry;
					y2 = checkBound(y2, y1, m_Height - m_BottomMargin);
					break;

				case RS_SW:
					x1 = rx;
					y2 = ry;
					x1 = checkBound(x1, m_LeftMargin, x2);
					y2 = checkBound(y2, y1, m_Height - m_BottomMargin);
					break;

				case RS_W:
					x1 = rx;
					x1 = checkBound(x1, m_LeftMargin, x2);
					break;
			}
			
			// Only the live geometry changes here; the stored left/top in the cell info stay as
			// they were until the release commits them.
			cell.m_RelXOffset = x1;
			cell.m_RelYOffset = y1;
			cell.m_Width = x2 - x1;
			cell.m_Height = y2 - y1;
			cell.m_IdealWidth = cell.m_Width;
			cell.setAbsOffset(m_AbsXOffset, m_AbsYOffset);
		}
		else if (m_DragMode == MOVING && m_SelectedCell != null)
		{
			// The first pass shrinks dx/dy until every selected cell fits inside the margins, and
			// the second applies that one delta to all of them, so the group keeps its shape. For
			// cells stored at left 10 and 30 with margin 4, a dx of -20 is cut to -6.
			int n = m_SelectedCells.size();
			for (int i = 0; i < n; i++)
			{
				RTTableCellBlock cell = (RTTableCellBlock) m_SelectedCells.elementAt(i);
				dx = checkXBound(cell, dx);
				dy = checkYBound(cell, dy);
			}
					
			for (int i = 0; i < n; i++)
			{
				RTTableCellBlock cell = (RTTableCellBlock) m_SelectedCells.elementAt(i);
				// The delta is always applied from the committed position, not added to the last
				// drag step, so repeated drag events do not accumulate.
				cell.m_RelXOffset = cell.m_CellInfo.m_Left + dx;
				cell.m_RelYOffset = cell.m_CellInfo.m_Top + dy;
				cell.setAbsOffset(m_AbsXOffset, m_AbsYOffset);
			}
		}
		else
		{
			// Get Cursor
			RTTableCellBlock cell = getCell(0, 0);
			// Rubber band or new cell spanning from the press point to the pointer; width and
			// height go negative when dragging up or left, and onMouseUp normalises them.
			cell.m_RelXOffset = m_DragXOffset;
			cell.m_RelYOffset = m_DragYOffset;
			cell.m_CellInfo.m_Left = cell.m_RelXOffset;
			cell.m_CellInfo.m_Top = cell.m_RelYOffset;
			cell.m_Width = rx - m_DragXOffset;
			cell.m_Height = ry - m_DragYOffset;
			cell.m_IdealWidth = cell.m_Width;
			cell.setAbsOffset(m_AbsXOffset, m_AbsYOffset);
			
			m_CursorCell = cell;
		}
	}
	
	private int checkXBound(RTTableCellBlock cell, int dx)
	{
		if (dx < 0)
		{
			// A negative delta may only bring the stored left edge down to the left margin; a
			// positive one may only bring the right edge (stored left plus current width) up to
			// the block width minus the right margin.
			int bound = m_LeftMargin - cell.m_CellInfo.m_Left;
			if (dx < bound)
				dx = bound;
		}
		else
		{
			int bound = m_Width - m_RightMargin - (cell.m_CellInfo.m_Left + cell.m_Width);
			if (dx > bound)
				dx = bound;
		}
		
		return dx;
	}

	private int checkYBound(RTTableCellBlock cell, int dy)
	{
		if (dy < 0)
		{
			// The same rule applied vertically, using the stored top, the current height and the
			// top and bottom margins.
			int bound = m_TopMargin - cell.m_CellInfo.m_Top;
			if (dy < bound)
				dy = bound;
		}
		else
		{
			int bound = m_Height - m_BottomMargin - (cell.m_CellInfo.m_Top + cell.m_Height);
			if (dy > bound)
				dy = bound;
		}
		
		return dy;
	}
	
	
	public int checkBound(int givenvalue, int lb, int ub)
	{
		// The result lies strictly between lb and ub; the upper test runs last, so when ub <= lb+1
		// the result is ub-1. For example, (3,4,50) gives 5, (60,4,50) gives 49 and (10,4,5) gives
		// 4.
		int value = givenvalue;
		if (value <= lb)
			value = lb + 1;
		if (value >= ub)
			value = ub - 1;
		
		return value;
	} 

	/**************************************************************************
	 * onMouseUp
	 **************************************************************************/
	public void onMouseUp(boolean control, int x, int y)
	{
		RTUnit leading_unit = null;
		// Same clamping as onMouseDrag, but without the handle offset.
		int rx = x - m_AbsXOffset;
		int ry = y - m_AbsYOffset;

		if (rx < 0)
			rx = 0;
		if (rx > m_Width - 1)
			rx = m_Width - 1;
		if (ry < 0)
			ry = 0;
		if (ry > m_Height - 1)
			ry = m_Height - 1;

		int dx = rx - m_DragXOffset;
		int dy = ry - m_DragYOffset;

		invalidateAll();

		if (m_DragMode == RESIZING)
		{
			RTTableCellBlock cell = m_SelectedCell;
			m_SelectedCell = null;

			// The position is saved before layoutFullNoComputeMinWidth and restored after it, so
			// the cell stays where the drag left it whatever the re-layout assigns.
			int newrx = cell.m_RelXOffset;
			int newry = cell.m_RelYOffset;

			if (cell.m_Units.count > 2)
			{
				leading_unit = (RTUnit) cell.m_Units.first.next;
				// With a first content unit of type 14 or 16, the unit after it is resized to the
				// cell's new size, with the handle code passed along; otherwise the dragged size
				// is stored as the cell's minimum width and height.
				if (leading_unit.m_Type == 14 || leading_unit.m_Type == 16)
				{
					RTUnit resizable_unit = (RTUnit) leading_unit.next;
					resizable_unit.resize(cell.m_Width, cell.m_Height, cell.m_Width, cell.m_Height, m_SelectedResizer);
				}
				else
				{
					cell.m_CellInfo.m_MinWidth = cell.m_Width;
					cell.m_CellInfo.m_MinHeight = cell.m_Height;
				}
			}
			m_SelectedResizer = 0;

			cell.layoutFullNoComputeMinWidth(cell.m_Width);
			cell.m_IdealWidth = cell.m_Width;
			cell.m_RelXOffset = newrx;
			cell.m_RelYOffset = newry;
			cell.m_Invalidated = true;

			// The op carries the stored left/top as the old position and the live offsets as the
			// new one; redo runs at once and the op then goes to the command handler as an
			// undoable change.
			RTLayoutBlockOp op = new RTLayoutBlockOp();

			op.m_Type = 1;
			op.m_SelectedCell = cell;

			op.m_OldLeft = cell.m_CellInfo.m_Left;
			op.m_OldTop = cell.m_CellInfo.m_Top;
			op.m_NewLeft = cell.m_RelXOffset;
			op.m_NewTop = cell.m_RelYOffset;

			op.redo();

			m_Page.m_CommandHandler.notifyUndoableChange(op);

			// Only a cell with content sets leading_unit, and the cursor then lands on the unit
			// after it, which in the 14/16 case is the unit just resized.
			if (leading_unit != null)
				m_Page.m_CommandHandler.m_Cursor.gotoLocation(cell, (RTUnit) leading_unit.next, 0);

			return;
		}
		else if (m_DragMode == MOVING && m_SelectedCell != null)
		{
			m_CursorX = rx;
			m_CursorY = ry;
			int n = m_SelectedCells.size();
			for (int i = 0; i < n; i++)
			{
				RTTableCellBlock cell = (RTTableCellBlock) m_SelectedCells.elementAt(i);
				dx = checkXBound(cell, dx);
				dy = checkYBound(cell, dy);
			}
					
			for (int i = 0; i < n; i++)
			{
				RTTableCellBlock cell = (RTTableCellBlock) m_SelectedCells.elementAt(i);
				cell.m_RelXOffset = cell.m_CellInfo.m_Left + dx;
				cell.m_RelYOffset = cell.m_CellInfo.m_Top + dy;

				// Rounds to the nearest grid line, with an exact half rounding down. With grid 10:
				// 23 gives 20, 27 gives 30, 25 gives 20.
				if (m_TableInfo.m_SnapToGrid)
				{
					int remainderx = cell.m_RelXOffset % m_TableInfo.m_GridSize;
					int remaindery = cell.m_RelYOffset % m_TableInfo.m_GridSize;
					
					cell.m_RelXOffset -= remainderx;
					cell.m_RelYOffset -= remaindery;
					
					if (remainderx * 2 > m_TableInfo.m_GridSize)
						cell.m_RelXOffset += m_TableInfo.m_GridSize;
					if (remaindery * 2 > m_TableInfo.m_GridSize)
						cell.m_RelYOffset += m_TableInfo.m_GridSize;
				}
				cell.setAbsOffset(m_AbsXOffset, m_AbsYOffset);
			}

			// Commits each moved cell as its own undoable change, updating the stored left/top
			// from the live offsets.
			moveSelectedCellsIfNoCollision();

			// After a group move the group stays selected for the next click. A single cell whose
			// first unit is of type 14 or 16 gets detection forwarded and the cursor moved to the
			// pointer, and a following unit of type 4 is selected as an image.
			if (m_SelectedCells.size() > 1)
			{	
				m_HasJustSelectedCells = true;
				m_SelectedCell = null;
			}
			else
			{
				RTUnit first_unit = (RTUnit) m_SelectedCell.m_Units.first.next;
				if (first_unit.m_Type == 14 || first_unit.m_Type == 16)
				{
					RTUnit next_unit = (RTUnit) first_unit.next;

					m_SelectedCell.detectObject(m_Page.m_CommandHandler, x, y);
					m_Page.m_CommandHandler.moveToPos(x, y);

					if (next_unit.m_Type == 4)
						m_Page.m_CommandHandler.selectImageUnit((RTImageUnit) next_unit);
				}
			}
				
			return;
		} 
		else
		{
			// Finish a rubber band selection or place a new cell
			if (m_CursorCell != null)
			{
				// Normalises a band dragged up or left: relative x 100 with width -30 becomes x 70
				// with width 30.
				if (m_CursorCell.m_Width < 0)
				{
					m_CursorCell.m_RelXOffset = m_CursorCell.m_RelXOffset + m_CursorCell.m_Width;
					m_CursorCell.m_Width = -m_CursorCell.m_Width;
				}

				if (m_CursorCell.m_Height < 0)
				{
					m_CursorCell.m_RelYOffset = m_CursorCell.m_RelYOffset + m_CursorCell.m_Height;
					m_CursorCell.m_Height = -m_CursorCell.m_Height;
				}
								
				// Every other cell overlapping the band, empty or not, becomes the selection. The
				// band's top-left becomes the paste anchor, and the scratch cell shrinks back to a
				// zero rectangle at the block origin.
				Vector selected_cells = detectSelectedCells(m_CursorCell);
				if (selected_cells.size() > 0)
				{
					m_SelectedCells = selected_cells;

					m_CursorX = m_CursorCell.m_RelXOffset;
					m_CursorY = m_CursorCell.m_RelYOffset;
	
					m_CursorCell.m_RelXOffset = 0; 
					m_CursorCell.m_RelYOffset = 0; 
					m_CursorCell.m_Width = 0; 
					m_CursorCell.m_Height = 0; 
					m_CursorCell = null;
						
					m_Page.m_CommandHandler.m_Cursor.gotoLocation(m_ParentBlock, m_TableUnit, 0);
					
					m_SelectedCell = null;
					m_ActiveCell = null;
					m_HasJustSelectedCells = true;
					
					return;
				}
			}
					
			// The band hit nothing, or there was no band: the selection is cleared and a new cell
			// is placed at the release point.
			m_SelectedCells = null;
			m_HasJustSelectedCells = false;
			m_CursorCell = null;

			if (m_Page.m_CommandHandler.m_Selecting != 0)
				m_Page.m_CommandHandler.endSelection();

			RTTableCellBlock cell = getCell(0, 0);

			// Works on a copy of the scratch cell's info with no-wrap set and left/top at the
			// release point, snapped as in the move case, then applied with
			// setTableCellProperties.
			RTTableCellInfo info = new RTTableCellInfo(cell.m_CellInfo);
			info.m_NoWrapText = true;
			info.m_Left = rx;
			info.m_Top = ry;

			if (m_TableInfo.m_SnapToGrid)
			{
 				int remainderx = info.m_Left % m_TableInfo.m_GridSize;
				int remaindery = info.m_Top % m_TableInfo.m_GridSize;
					 
				info.m_Left -= remainderx;
				info.m_Top -= remaindery;
					 
				if (remainderx * 2 > m_TableInfo.m_GridSize)
					info.m_Left += m_TableInfo.m_GridSize;
				if (remaindery * 2 > m_TableInfo.m_GridSize)
					info.m_Top += m_TableInfo.m_GridSize;
			}			
			
			cell.setTableCellProperties(info, 3200);

			cell.m_Width = 10;
			cell.m_Height = 10;
			cell.m_RelXOffset = info.m_Left;
			cell.m_RelYOffset = info.m_Top;
			cell.setAbsOffset(m_AbsXOffset, m_AbsYOffset);

			m_CursorX = cell.m_RelXOffset;
			m_CursorY = cell.m_RelYOffset;
			
			// The editor cursor goes into the new cell for typing, and m_ActiveCell keeps its
			// handles hidden while it is still empty.
			m_Page.m_CommandHandler.m_Cursor.gotoLocation(cell, (RTUnit) cell.m_Units.last, 0);
	
			m_SelectedCell = null;
			m_ActiveCell = cell;
		}
	}

	private void snapSelectedCellsToGrid()
	{
		int n = m_SelectedCells.size();
		for (int i = 0; i < n; i++)
		{
			RTTableCellBlock cell = (RTTableCellBlock) m_SelectedCells.elementAt(i);
			// Starts from the stored left/top rather than the live offsets, then rounds to the
			// nearest grid line as onMouseUp does.
			cell.m_RelXOffset = cell.m_CellInfo.m_Left;
			cell.m_RelYOffset = cell.m_CellInfo.m_Top;
			
			if (m_TableInfo.m_SnapToGrid)
			{
 				int remainderx = cell.m_RelXOffset % m_TableInfo.m_GridSize;
				int remaindery = cell.m_RelYOffset % m_TableInfo.m_GridSize;
					 
				cell.m_RelXOffset -= remainderx;
				cell.m_RelYOffset -= remaindery;
					 
				if (remainderx * 2 > m_TableInfo.m_GridSize)
					cell.m_RelXOffset += m_TableInfo.m_GridSize;
				if (remaindery * 2 > m_TableInfo.m_GridSize)
					cell.m_RelYOffset += m_TableInfo.m_GridSize;
			}
			cell.setAbsOffset(m_AbsXOffset, m_AbsYOffset);
		}
	}
	
	public void moveSelectedCellsIfNoCollision()
	{
		// Records one RTLayoutBlockOp per selected cell, from its stored left/top to its current
		// offsets; each is redone and registered separately, so a group move becomes several undo
		// entries. The selected list must be non-null.
		int n = m_SelectedCells.size();
		for (int i = 0; i < n; i++)
		{
			RTTableCellBlock cell = (RTTableCellBlock) m_SelectedCells.elementAt(i);

			RTLayoutBlockOp op = new RTLayoutBlockOp();

			op.m_Type = 1;
			op.m_SelectedCell = cell;

			op.m_OldLeft = cell.m_CellInfo.m_Left;
			op.m_OldTop = cell.m_CellInfo.m_Top;
			op.m_NewLeft = cell.m_RelXOffset;
			op.m_NewTop = cell.m_RelYOffset;

			op.redo();

			m_Page.m_CommandHandler.notifyUndoableChange(op);
		}
	}
	
	public void layout()
	{
		// The width starts at the ideal width and the height at the table's minimum height; cells
		// with content can then only enlarge them.
		calculateIdealWidth();
		m_Width = m_IdealWidth;
		m_Height = m_TableInfo.m_TableMinHeight;
		
		RTTableCellBlock cell = (RTTableCellBlock) m_CellBlocks.first;
		while (cell != null)
		{
			// Each cell is laid out at its current width, then placed back at its stored left/top.
			int rx = cell.m_CellInfo.m_Left;
			int ry = cell.m_CellInfo.m_Top;

			cell.layoutFullNoComputeMinWidth(cell.m_Width);
			cell.m_IdealWidth = cell.m_Width;
			cell.m_RelXOffset = rx;
			cell.m_RelYOffset = ry;

			cell.m_Invalidated = true;
			cell.setAbsOffset(m_AbsXOffset, m_AbsYOffset);

			if (cell.m_Units.count > 2)
			{
				// The block grows so that the cell's far edge plus the margin fits; with a minimum
				// height of 100 and bottom margin 4, a cell at top 90 with height 30 raises the
				// height to 124.
				if (cell.m_RelYOffset + cell.m_Height > m_Height)
					m_Height = cell.m_RelYOffset + cell.m_Height + m_BottomMargin;
	
				if (cell.m_RelXOffset + cell.m_Width > m_Width)
					m_Width = cell.m_RelXOffset + cell.m_Width + m_RightMargin;
			}
		
			cell = (RTTableCellBlock) cell.next;	
		}
		
		// The final size becomes the ideal width, so the parent sees the grown size.
		m_IdealWidth = m_Width;
	}

	public void onCellChanged(RTTableCellBlock cell)
	{
		invalidateAll();

		cell.m_IdealWidth = cell.m_Width;

		// Only growth past the bottom edge triggers a full layout; in every case the parent text
		// block is told the table changed.
		if (cell.m_RelYOffset + cell.m_Height > m_Height)
		{
			m_Height = cell.m_RelYOffset + cell.m_Height + m_BottomMargin;
			layout();
		}

		((RTTextBlock) m_ParentBlock).onTableBlockChanged(this);		
	}

	private Vector detectSelectedCells(RTTableCellBlock cell1)
	{
		// Collects, in list order, every cell other than the band that overlaps it; empty cells
		// are not filtered out here.
		Vector selected_cells = new Vector();
		
		RTTableCellBlock cell2 = (RTTableCellBlock) m_CellBlocks.first;
		while (cell2 != null)
		{
			if (cell1 != cell2)
			{
				if (detectCollision(cell1, cell2))
					selected_cells.addElement(cell2);
			}
			
			cell2 = (RTTableCellBlock) cell2.next;
		}
		
		return selected_cells;
	}
	
	private boolean detectCollision()
	{
		// True when any two different cells, both with other than two units, overlap; each pair is
		// examined twice, once from each side.
		for (RTTableCellBlock cell1 = (RTTableCellBlock) m_CellBlocks.first; cell1 != null; cell1 = (RTTableCellBlock) cell1.next)
		{
			if (detectCollision(cell1))
				return true;
		}
		
		return false;
	}
	
	private boolean detectCollision(RTTableCellBlock cell1)
	{
		for (RTTableCellBlock cell2 = (RTTableCellBlock) m_CellBlocks.first; cell2 != null; cell2 = (RTTableCellBlock) cell2.next)
		{
			if (cell1 != cell2)
			{
				if (cell1.m_Units.count != 2 && cell2.m_Units.count != 2)
				{
					if (detectCollision(cell1, cell2))
						return true;
				}
			}
		}		

		return false;		
	}
	
	private boolean detectCollision(RTTableCellBlock cell1, RTTableCellBlock cell2)
	{
		RTTableCellBlock leftcell;
		RTTableCellBlock rightcell;
		// A separating-axis test: the cells overlap only when they overlap on both axes, and cells
		// that merely touch do not count. With A at x=0, width 10 and B at x=10, 10 >= 10 reports
		// no collision.
		if (cell1.m_RelXOffset <= cell2.m_RelXOffset)
		{
			leftcell = cell1;
			rightcell = cell2;
		}
		else
		{
			leftcell = cell2;
			rightcell = cell1;
		}
		
		if (rightcell.m_RelXOffset >= leftcell.m_RelXOffset + leftcell.m_Width)
			return false;

		RTTableCellBlock topcell;
		RTTableCellBlock bottomcell;
		if (cell1.m_RelYOffset <= cell2.m_RelYOffset)
		{
			topcell = cell1;
			bottomcell = cell2;
		}
		else
		{
			topcell = cell2;
			bottomcell = cell1;
		}			
		
		if (bottomcell.m_RelYOffset >= topcell.m_RelYOffset + topcell.m_Height)
			return false;
		
		return true;
	}

	private void calculateSelectedBounds()
	{	
		int n = m_SelectedCells.size();
		
		// The starting values are replaced by the first cell, after which the box grows to the
		// union of all selected rectangles using live offsets.
		m_SelectedLeft = 10000;
		m_SelectedRight = 0;
		m_SelectedTop = 10000;
		m_SelectedBottom = 0;
		
		for (int i = 0; i < n; i++)
		{
			RTTableCellBlock cell = (RTTableCellBlock) m_SelectedCells.elementAt(i);
			if (cell.m_RelXOffset < m_SelectedLeft)
				m_SelectedLeft = cell.m_RelXOffset;
			if (cell.m_RelYOffset < m_SelectedTop)
				m_SelectedTop = cell.m_RelYOffset;

			if (cell.m_RelXOffset + cell.m_Width > m_SelectedRight)
				m_SelectedRight = cell.m_RelXOffset + cell.m_Width;
			if (cell.m_RelYOffset + cell.m_Height > m_SelectedBottom)
				m_SelectedBottom = cell.m_RelYOffset + cell.m_Height;
		}
	}
	
	public void doAlign(int align)
	{
		int n = m_SelectedCells.size();
	
		calculateSelectedBounds();
		
		// Centre and middle of the bounding box use integer division; for left 10 and right 110
		// the centre is 60, and a cell of width 30 is then placed at x=45.
		int center = (m_SelectedRight + m_SelectedLeft) / 2;
		int middle = (m_SelectedBottom + m_SelectedTop) / 2;

		for (int i = 0; i < n; i++)
		{
			RTTableCellBlock cell = (RTTableCellBlock) m_SelectedCells.elementAt(i);
			// Case 1 aligns left edges, 2 right edges, 3 horizontal centres, 4 top edges, 6
			// vertical middles and 9 bottom edges; any other value leaves the cells where they are
			// but still commits them.
			switch (align)
			{
				case 1:
					cell.m_RelXOffset = m_SelectedLeft;
					break;
				case 2:
					cell.m_RelXOffset = m_SelectedRight - cell.m_Width;
					break;
				case 3:
					cell.m_RelXOffset = center - cell.m_Width / 2;
					break;
				case 4:
					cell.m_RelYOffset = m_SelectedTop;
					break;
				case 6:
					cell.m_RelYOffset = middle - cell.m_Height / 2;
					break;
				case 9:
					cell.m_RelYOffset = m_SelectedBottom - cell.m_Height;
					break;
			}
		}

		moveSelectedCellsIfNoCollision();
	}
	
	public void doDistribute(int type, int specified_spacing)
	{	
		calculateSelectedBounds();
		
		Vector sorted_cells = new Vector();
		int n = m_SelectedCells.size();
		
		int total_width = 0;
		int total_height = 0;
		for (int i = 0; i < n; i++)
		{
			RTTableCellBlock cell = (RTTableCellBlock) m_SelectedCells.elementAt(i);
			total_width += cell.m_Width;
			total_height += cell.m_Height;

			// The sort uses the start coordinate on the chosen axis, and the sizes are totalled in
			// the same pass.
			insertCellToSortedList(type, sorted_cells, cell);		
		}
		
		int left = 0;
		int top = 0;
		int spacing = specified_spacing;
		switch (type)
		{
			case RTLayoutBlock.DISTRIBUTE_HORIZ_JUSTIFY:
				left = m_SelectedLeft;
				// Justify spreads the free space evenly over the gaps: for bounds 0 to 200 and
				// three cells of width 40, the spacing is (200-0-120)/2 = 40, giving x = 0, 80,
				// 160.
				spacing = (m_SelectedRight - m_SelectedLeft - total_width) / (n - 1);
				break;

			case RTLayoutBlock.DISTRIBUTE_HORIZ_LEFT:
				left = m_SelectedLeft;
				break;

			case RTLayoutBlock.DISTRIBUTE_HORIZ_RIGHT:
				// The other horizontal modes use the caller's spacing and only choose the start:
				// the box's left edge, the right edge minus the total width, or the centre minus
				// half the total width.
				left = m_SelectedRight - total_width;
				break;
				
			case RTLayoutBlock.DISTRIBUTE_HORIZ_CENTER:
				left = (m_SelectedRight + m_SelectedLeft) / 2 - total_width / 2;
				break;

			case RTLayoutBlock.DISTRIBUTE_VERT_JUSTIFY:
				top = m_SelectedTop;
				spacing = (m_SelectedBottom - m_SelectedTop - total_height) / (n - 1);
				break;
				
			case RTLayoutBlock.DISTRIBUTE_VERT_TOP:
				top = m_SelectedTop;
				break;
			
			case RTLayoutBlock.DISTRIBUTE_VERT_BOTTOM:
				top = m_SelectedBottom - total_height;
				break;

			case RTLayoutBlock.DISTRIBUTE_VERT_MIDDLE:
				top = (m_SelectedBottom + m_SelectedTop) / 2 - total_height / 2;
				break;
		}

		int x = left;
		int y = top;
		
		for (int i = 0; i < n; i++)
		{
			RTTableCellBlock cell = (RTTableCellBlock) sorted_cells.elementAt(i);
			if ((type & RTLayoutBlock.DISTRIBUTE_HORIZ) != 0)
			{
				cell.m_RelXOffset = x;

				if (m_TableInfo.m_SnapToGrid)
				{
 					// Snaps only the cell's own offset while x keeps accumulating unsnapped; here
 					// an exact half remainder rounds up, so with grid 10 an x of 25 gives 30.
 					int remainderx = x % m_TableInfo.m_GridSize;
					 
					if (remainderx * 2 < m_TableInfo.m_GridSize)
						cell.m_RelXOffset -= remainderx;
					else
					{
						cell.m_RelXOffset -= remainderx;
						cell.m_RelXOffset += m_TableInfo.m_GridSize;
					}
				}

				x += cell.m_Width;
				x += spacing;
			}
			else
			{
				cell.m_RelYOffset = y;

				if (m_TableInfo.m_SnapToGrid)
				{
 					int remaindery = y % m_TableInfo.m_GridSize;
					 
					if (remaindery * 2 < m_TableInfo.m_GridSize)
						cell.m_RelYOffset -= remaindery;
					else
					{
						cell.m_RelYOffset -= remaindery;
						cell.m_RelYOffset += m_TableInfo.m_GridSize;
					}
				}

				y += cell.m_Height;
				y += spacing;
			}
		}
		
		moveSelectedCellsIfNoCollision();
	}

	private void insertCellToSortedList(int type, Vector sorted_cells, RTTableCellBlock newcell)
	{
		int n = sorted_cells.size();
		for (int i = 0; i < n; i++)
		{
			// Inserts before the first cell with a strictly greater start coordinate, so cells
			// with equal coordinates keep the order in which they arrived.
			RTTableCellBlock cell = (RTTableCellBlock) sorted_cells.elementAt(i);
			boolean smaller;
			if ((type & RTLayoutBlock.DISTRIBUTE_HORIZ) != 0)
				smaller = newcell.m_RelXOffset < cell.m_RelXOffset;
			else 
				smaller = newcell.m_RelYOffset < cell.m_RelYOffset;
			
			if (smaller)
			{
				sorted_cells.insertElementAt(newcell, i);
				return;
			}			
		}
		
		sorted_cells.addElement(newcell);
	}
	
	public void deleteSelection(RTCommandHandler handler)
	{
		deleteObject(handler);
	}
	
	public void deleteObject(RTCommandHandler handler)
	{
		RTTableCellBlock cell = getCell(0, 0);

		// As in onMouseDown, a scratch cell that holds content is first pushed aside by inserting
		// a column at its end.
		if (cell.m_Units.count > 2)
		{
			if (m_Page.m_CommandHandler.m_Selecting != 0)
				m_Page.m_CommandHandler.endSelection();

			m_Page.m_CommandHandler.m_Cursor.gotoLocation(cell, (RTUnit) cell.m_Units.last, 0);
			m_Page.m_CommandHandler.insertColumn();
		}

		int selected_count = m_SelectedCells.size();

		if (selected_count == 0)
			return;

		RTTableInfo info = new RTTableInfo(m_TableInfo);

		int old_column_count = info.m_ColumnCount;
		// The table info arrays are rebuilt without the selected cells' columns; with 5 columns
		// and 2 selected, new arrays of length 3 keep the others in their original order.
		int new_column_count = old_column_count - selected_count;

		int[]    new_column_min_widths      = new int[new_column_count];
		int[]    new_column_min_width_units = new int[new_column_count];
		int[]    new_cell_ids               = new int[new_column_count];

		int j = 0;
		for (int i = 0; i < old_column_count; i++)
		{
			if (!isSelectedCell(info.m_CellIDs[i]))
			{	
				new_column_min_widths[j]      = info.m_ColumnMinWidths[i];
				new_column_min_width_units[j] = info.m_ColumnMinWidthUnits[i];
				new_cell_ids[j]               = info.m_CellIDs[i];
				j++;
			}
		}

		info.m_ColumnMinWidths      = new_column_min_widths;
		info.m_ColumnMinWidthUnits  = new_column_min_width_units;
		info.m_CellIDs              = new_cell_ids;
		info.m_ColumnCount          = new_column_count;

		// Applying the filtered info through the handler removes the cells, and the interaction
		// state is then reset because the removed cells may still be referenced.
		handler.setTableProperties(info);

		m_DetectedCell = null;
		m_DetectedResizer = 0;
		m_SelectedCell = null;
		m_SelectedResizer = 0;
		m_ActiveCell = null;
		m_CursorCell = null; 
		m_SelectedCells = null;
		m_HasJustSelectedCells = false;

		m_DragMode = 0;
	}
	
	public void copySelection(RTCommandHandler handler, RTTransferable transferable)
	{
		copyMultipleSelections(handler, transferable);
	}
	
	public void copyMultipleSelections(RTCommandHandler handler, RTTransferable transferable)
	{
		RTList objects = new RTList();

		int n = m_SelectedCells.size();
		
		for (int i = 0; i < n; i++)
		{
			RTTableCellBlock cell = (RTTableCellBlock) m_SelectedCells.elementAt(i);
			// Each clone is numbered as column i of a single row, and the clip is described as 1
			// row by n columns; the cursor anchor is stored so that paste can recreate the same
			// relative placement.
			RTTableCellBlock clone_cell = (RTTableCellBlock) cell.cloneBlock(this);

			clone_cell.m_ColumnIndex = i;
			clone_cell.m_RowIndex = 0;

			objects.addElement(clone_cell);
		}

		transferable.setCellsClip(m_Page, objects, 1, n);
		transferable.setRelOffset(m_CursorX, m_CursorY);
	}

	public void copySingleSelection(RTCommandHandler handler, RTTransferable transferable)
	{
		RTList objects = new RTList();
		RTTableCellBlock cell                                          = (RTTableCellBlock) m_SelectedCells.elementAt(0);
		// Copies the units strictly between the first entry and the last entry of the cell's unit
		// list, that is, its content.
		RTUnit           begin_unit    = (RTUnit) cell.m_Units.first.next;
		RTUnit           end_unit      = (RTUnit) cell.m_Units.last;

		for (RTUnit unit = begin_unit; unit != end_unit; unit = (RTUnit) unit.next)
		{
			RTUnit clone_unit = unit.cloneUnit(cell);
			objects.addElement(clone_unit);
		}

		transferable.setUnitsClip(m_Page, objects);
	}

	public void pasteMultipleSelections(RTCommandHandler handler, RTTransferable transferable)
	{
		int n = m_TableInfo.m_ColumnCount;

		RTTableCellBlock cell = getCell(0, 0);

		RTTableInfo info = new RTTableInfo(m_TableInfo);
		int old_column_count = n;
		// The table is widened by one column per clipped cell, with zeroed widths, units and ids,
		// before pasting into cell (0, n), the first new column.
		int new_column_count = n + transferable.getColumnCount();
		int[] new_column_min_widths = new int[new_column_count];
		int[] new_column_min_width_units = new int[new_column_count];
		int[] new_cell_ids = new int[new_column_count];

		int i;
		for (i = 0; i < old_column_count; i ++)
		{
			new_column_min_widths[i] = info.m_ColumnMinWidths[i];
			new_column_min_width_units[i] = info.m_ColumnMinWidthUnits[i];
			new_cell_ids[i] = info.m_CellIDs[i];
		}
		for (i = old_column_count; i < new_column_count; i ++)
		{
			new_column_min_widths[i] = 0;
			new_column_min_width_units[i] = 0;
			new_cell_ids[i] = 0;
		}

		info.m_ColumnMinWidths = new_column_min_widths;
		info.m_ColumnMinWidthUnits = new_column_min_width_units;
		info.m_CellIDs = new_cell_ids;
		info.m_ColumnCount = new_column_count;
		handler.setTableProperties(info);

		gotoCell(0, n);
		handler.pasteCellsSelection(transferable, true);

		for (i = 0; i < transferable.getColumnCount(); i ++)
		{
			RTTableCellBlock clip_cell = (RTTableCellBlock) transferable.getClip().getElementAt(i);

			cell = getCell(0, i + old_column_count);
			
			cell.layoutFullNoComputeMinWidth(clip_cell.m_Width);
			cell.m_IdealWidth = cell.m_Width;
			// Each pasted cell keeps its offset from the copied anchor: copied with anchor (50,50)
			// and left/top (70,60), then pasted with anchor (200,100), it lands at (220,110)
			// before snapping.
			cell.m_RelXOffset = m_CursorX + clip_cell.m_CellInfo.m_Left - transferable.getRelXOffset();
			cell.m_RelYOffset = m_CursorY + clip_cell.m_CellInfo.m_Top - transferable.getRelYOffset();

			if (m_TableInfo.m_SnapToGrid)
			{
 				int remainderx = cell.m_RelXOffset % m_TableInfo.m_GridSize;
				int remaindery = cell.m_RelYOffset % m_TableInfo.m_GridSize;
					 
				cell.m_RelXOffset -= remainderx;
				cell.m_RelYOffset -= remaindery;
					 
				if (remainderx * 2 > m_TableInfo.m_GridSize)
					cell.m_RelXOffset += m_TableInfo.m_GridSize;
				if (remaindery * 2 > m_TableInfo.m_GridSize)
					cell.m_RelYOffset += m_TableInfo.m_GridSize;
			}

			// The snapped position is written back to the stored left/top so that later moves and
			// layouts keep it.
			cell.m_CellInfo.m_Left = cell.m_RelXOffset;
			cell.m_CellInfo.m_Top = cell.m_RelYOffset;

			cell.m_Invalidated = true;
			// Like the other calls in this class, this one passes the block's absolute offsets.
			cell.setAbsOffset(m_AbsXOffset, m_AbsYOffset);
		}
	}
	
	public boolean isValid()
	{
		// When non-empty cells overlap, the user's yes/no answer decides the result; without any
		// overlap the block is always valid.
		if (detectCollision())
			return AgfAlert.showYesNoAlert(AtHelper.getWindow(m_Page.m_Container), RTResources.getString(63),
			                                      RTResources.getString(64));

		return true;
	}

	public void invalidateAll()
	{
		super.invalidateAll();

		// Besides the cells, the lines just before and after the one holding the table unit are
		// marked invalid too, so they are repainted as well.
		RTLine line = m_TableUnit.m_Line;
		if (line != null)
		{
			if (line.prev != null)
				((RTLine) line.prev).m_Invalidated = true;
			if (line.next != null)
				((RTLine) line.next).m_Invalidated = true;
		}	
	}
}
