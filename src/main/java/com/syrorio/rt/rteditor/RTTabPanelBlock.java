/*
 * Lays out and handles a two-row table used as a tab panel. Row 0 holds one tab cell per column,
 * and row 1 holds one content cell per column. Only the content cell whose column equals
 * m_TableInfo.m_TabSelected is placed in view. Hit detection records which tab lies under the
 * pointer, onMouseDown makes it the selected tab and switches the image states of the tabs, and
 * onMouseUp moves the cursor into the matching content cell before laying out again. layout caches
 * the content size, which onCellChanged then uses to skip full layouts.
 */
package com.syrorio.rt.rteditor;

/**
 * Tab panel block: a row of tabs above one content cell per tab
 */
class RTTabPanelBlock extends	RTTableBlock
{
	/**
	 * Tab-row cell chosen by a click or by selectTab; null after a click that missed every tab.
	 */
	private RTTableCellBlock	m_SelectedCell=		null;
	/**
	 * Tab cell found under the pointer by the last detectObject call, which onMouseDown then
	 * reads.
	 */
	private RTTableCellBlock	m_DetectedCell=		null;

	/**
	 * Content size from the last layout, which onCellChanged compares against.
	 */
	private int			m_ContentWidth=		0;
	private int			m_ContentHeight=	0;

	/**
	 * The first layout calls selectTab so that m_SelectedCell and the tab images match the stored
	 * tab index.
	 */
	private boolean			m_Initialized=		false;


	RTTabPanelBlock(RTPage page, RTBlock parent, RTTableUnit unit)
	{
		super(page, parent, unit);
		m_Type=	7;
	}

	RTTableBlock newTableBlock(RTPage page, RTBlock parent)
	{
		return new RTTabPanelBlock(page, parent, null);
	}

	protected void copyFrom(RTTableBlock block)
	{
		super.copyFrom(block);
		RTTabPanelBlock	tabpanel=	(RTTabPanelBlock)block;
		// Both references point into cells of the source block, so the copy starts with no
		// selection.
		m_SelectedCell=		null;
		m_DetectedCell=		null;
	}

	boolean isVisible(RTTableCellBlock cell)
	{
		// Every tab is visible, but among the content cells only the one in the selected column.
		if (cell.m_RowIndex==0)
			return true;

		if (cell.m_ColumnIndex==m_TableInfo.m_TabSelected)
			return true;

		return false;
	}

	boolean isBorderVisible(RTTableCellBlock cell)
	{
		if (cell.m_RowIndex==0)
			return true;

		return false;
	}

	void draw(RTGraphics graphics)
	{
		// Tab backgrounds are reassigned on every draw, so they always follow the current
		// selection.
		invalidateCells();
		setTabs();
		m_ForceRefresh=	true;
		super.draw(graphics);
	}


	void detectObject(RTCommandHandler handler, int x, int y)
	{

		// In detection mode 1 the table does its own detection; a hit on the table unit itself
		// makes the whole panel the container.
		if (handler.m_DetectionMode== 1)
		{
			super.detectObject(handler, x, y);

			if (handler.m_DetectedUnit==m_TableUnit)
			{
				m_DetectedCell= null;
				handler.setDetectedContainer(this);
			}
			return;
		}

		// Points to the left or right of the panel place the caret before or after the table unit
		// in the parent block.
		if (x<m_AbsXOffset)
		{
			handler.setDetectedUnit(
				m_ParentBlock,
				(RTUnit)m_TableUnit.prev,
				0);
			return;
		}

		if (x>m_AbsXOffset + m_Width)
		{
			handler.setDetectedUnit(
				m_ParentBlock,
				(RTUnit)m_TableUnit.next,
				0);
			return;
		}

		if (detectResize(handler, x, y))
		{
			return;
		}
		
		RTTableCellBlock	cell=	(RTTableCellBlock)m_CellBlocks.first;

		while (cell!=null)
		{
			if (cell.m_AbsXOffset<=x && cell.m_AbsXOffset + cell.m_Width>x)
			{
				if (cell.m_AbsYOffset<=y && cell.m_AbsYOffset + cell.m_Height>y)
				{
					if (cell.m_RowIndex==0)
					{
						// A click on the tab that is already selected is passed into that cell;
						// any other tab is only recorded for onMouseDown.
						if (cell==m_SelectedCell)
						{
							cell.detectObject(handler, x, y);
							return;
						}

						m_DetectedCell= cell;
						handler.setDetectedContainer(this);

						return;
					}
					else
					if (cell.m_ColumnIndex==m_TableInfo.m_TabSelected)
					{
						cell.detectObject(handler, x, y);
						return;
					}
				}

			}

			cell= (RTTableCellBlock)cell.next;
		}
		
		// A point that falls in no visible cell clears the detected tab.
		m_DetectedCell= null;
		handler.setDetectedContainer(this);
	}

	void onMouseDrag(int x, int y)
	{
	}


	void onMouseDown(int x, int y, int modifiers)
	{
		invalidateAll();
		
		if (m_DetectedCell!=null)
		{
			m_SelectedCell=	m_DetectedCell;
			m_TableInfo.m_TabSelected= m_SelectedCell.m_ColumnIndex;
			updateCellStates();
		}
		else
			m_SelectedCell=	null;	// clear results of possible previous tab item selection
	}

	void selectTab(int i)
	{
		m_TableInfo.m_TabSelected= i;
		m_SelectedCell=	getCell(0, i);
		m_TableInfo.m_TabSelected= m_TableInfo.m_TabSelected;
		updateCellStates();
	}

	private void updateCellStates()
	{
		RTTableCellBlock	cell;

		for (int i=0;i<m_TableInfo.m_ColumnCount;i++)
		{
			cell=	getCell(0, i);

			// Images in the selected tab get state 1 and images in all other tabs get state 0.
			if (cell==m_SelectedCell)
				setCellState(cell, 1);
			else
				setCellState(cell, 0);

		}
	}

	private void setCellState(RTTableCellBlock cell, int state)
	{
		RTUnit	unit;

		unit=	(RTUnit)cell.m_Units.first;
		while (unit!=null)
		{
			// Only units with type code 4 are cast to RTImageUnit; other units are left alone.
			if (unit.m_Type== 4)
			{
				RTImageUnit	imageunit=	(RTImageUnit)unit;

				imageunit.selectImage(state);
			}
			unit=	(RTUnit)unit.next;
		}
	}


	void onMouseUp(boolean control, int x, int y)
	{
		// The content cell of the selected column is looked up before the relayout, and the cursor
		// moves there only when a tab was selected.
		RTTableCellBlock	cell=	getCell(1, m_TableInfo.m_TabSelected);

		invalidateAll();
		
		if (m_SelectedCell!=null)
		{
			// toss current selection !!!
			if (m_Page.m_CommandHandler.m_Selecting != 0)
				m_Page.m_CommandHandler.endSelection();

			// move the cursor into the selected tab's content cell
			m_Page.m_CommandHandler.m_Cursor.m_Block=	cell;

			// set cursor home
			m_Page.m_CommandHandler.m_Cursor.gotoBlockHome();
		}

		setTabs();
		layout();
	}

	void layout()
	{
		int	w;

		if (!m_Initialized)
		{
			m_Initialized= true;
			selectTab(m_TableInfo.m_TabSelected);
		}
		

		calculateIdealWidth();

		w=0;
		// Horizontal overhead is twice the border, twice the spacing, plus 2: with border 1 and
		// spacing 2, w is 8, so an ideal width of 300 leaves 292 for the content.
		w+= m_TableInfo.m_BorderWidth *2;
		w+= m_TableInfo.m_CellSpacing *2;
		w+=2;

		int	usable_width=	m_IdealWidth - w;
		int	tab_width=	0;
		int	tab_height=	0;
		int	content_width=	0;
		int	content_height=	0;
		int	cell_min_width;

		RTTableCellBlock	cell=	(RTTableCellBlock)m_CellBlocks.first;


		// lay out the tab row and the content cells
		while (cell!=null)
		{
			if (cell.m_RowIndex==0)
			{
				cell.m_Invalidated=	true;
				cell_min_width=	m_TableInfo.m_ColumnMinWidths[cell.m_ColumnIndex];
				cell.layoutFullNoComputeMinWidth(cell_min_width);
				cell.m_ActualHeight= cell.m_Height;
				cell.m_ActualWidth= cell.m_Width;
				// Tab cells are laid out at their column minimum and widened to it, and the tab
				// row's width is the sum of those widths.
				if (cell.m_Width<cell_min_width)
					cell.m_Width= cell_min_width;
				cell.m_IdealWidth= cell.m_Width;
				m_ColumnWidths[cell.m_ColumnIndex]= cell.m_Width;
				tab_width+=	cell.m_Width;
				if (tab_height<cell.m_Height)
					tab_height=cell.m_Height;
			}

			if (cell.m_RowIndex==1)
			{
				cell.m_Invalidated=	true;
				cell.layoutFullNoComputeMinWidth(usable_width);
				cell.m_ActualHeight= cell.m_Height;
				cell.m_ActualWidth= cell.m_Width;
				// Content cells are widened to at least the usable width; the widest of them sets
				// content_width.
				if (cell.m_Width<usable_width)
					cell.m_Width= usable_width;
				if (content_width<cell.m_Width)
					content_width=cell.m_Width;
				if (content_height<cell.m_Height)
					content_height=cell.m_Height;
			}

			cell=	(RTTableCellBlock)cell.next;
		}

		if (content_width<tab_width)
			content_width=	tab_width;

		// When the content or the tab row is wider than the usable width, content_height is reset
		// so the second pass can measure it again at the wider width.
		if (usable_width<content_width)
		{
			content_height= 0;
		}

		m_Width= w + content_width;
		m_RowHeights[0]= tab_height;

		cell=	(RTTableCellBlock)m_CellBlocks.first;
		while (cell!=null)
		{
			if (cell.m_RowIndex==0)
			{

				cell.m_RelXOffset= computeColumnOriginX(cell.m_ColumnIndex);
				cell.m_RelYOffset= computeRowOriginY(0);
				cell.m_Height=	tab_height;
			}
			if (cell.m_RowIndex==1)
			{
				if (usable_width<content_width)
				{
					cell.layoutFullNoComputeMinWidth(content_width);
					cell.m_ActualWidth= cell.m_Width;
					cell.m_Width= content_width;
					if (content_height<cell.m_Height)
						content_height=cell.m_Height;
				}

				if (cell.m_ColumnIndex==m_TableInfo.m_TabSelected)
				{
					cell.m_RelXOffset= computeColumnOriginX(0);
					cell.m_RelYOffset= computeRowOriginY(1);
				}
				else
				{
					// get it out of view
					cell.m_RelXOffset= 9999;
					cell.m_RelYOffset= 9999;
				}
			}

			cell=	(RTTableCellBlock)cell.next;
		}

		// The height is computed first without the content row, so the gap measures only how far
		// the panel falls short of m_TableMinHeight: with a minimum of 400, a height of 40 and
		// content of 200, the content grows by 160 to 360.
		m_RowHeights[1]= 0;
		computeTableHeight();

		int	gapheight;

		gapheight= m_TableInfo.m_TableMinHeight - m_Height - content_height;
		if (gapheight>0)
			content_height+= gapheight;

		cell=	(RTTableCellBlock)m_CellBlocks.first;
		while (cell!=null)
		{
			if (cell.m_RowIndex==1)
				cell.m_Height=	content_height;

			cell=	(RTTableCellBlock)cell.next;
		}

		m_RowHeights[0]= tab_height;
		m_RowHeights[1]= content_height;

		computeTableHeight();

		m_ContentWidth=		content_width;
		m_ContentHeight=	content_height;
	}

	private void setTabs()
	{
		RTTableCellBlock	cell=	(RTTableCellBlock)m_CellBlocks.first;
		while (cell!=null)
		{
			cell.m_Invalidated=	true;
			if (cell.m_RowIndex==0)
			{
				// The selected tab and all content cells get the active background color and
				// image, and the other tabs get the inactive ones.
				if (cell.m_ColumnIndex==m_TableInfo.m_TabSelected)
				{
					cell.m_CellInfo.m_BackgroundColor=	m_TableInfo.m_BackgroundColor;
					cell.m_BackgroundImage=			m_BackgroundImage;
				}
				else
				{
					cell.m_CellInfo.m_BackgroundColor=	m_TableInfo.m_InactiveBackgroundColor;
					cell.m_BackgroundImage=			m_InactiveBackgroundImage;
				}
			}
			else
			{
					cell.m_CellInfo.m_BackgroundColor=	m_TableInfo.m_BackgroundColor;
					cell.m_BackgroundImage=			m_BackgroundImage;
			}

			cell=	(RTTableCellBlock)cell.next;
		}
	}

	void onCellChanged(RTTableCellBlock cell)
	{
		invalidateAll();

		// Any change to a tab cell triggers a full layout; a change to a content cell triggers one
		// only if some cell outgrew the cached content size.
		if (cell.m_RowIndex==0)
		{
			layout();
		}
		else
		if (cell.m_RowIndex==1)
		{
			if (!isContentHeightValid())
			{
				layout();
			}
			else
			if (cell.m_Height>m_ContentHeight)
			{
				layout();
			}
			else
			if (cell.m_Width>m_ContentWidth)
			{
				layout();
			}
			else
			{
				// Otherwise the cell is stretched back to the cached content size.
				cell.m_Width=		m_ContentWidth;
				cell.m_Height=		m_ContentHeight;
			}
		}

		((RTTextBlock)m_ParentBlock).onTableBlockChanged(this);
	}

	private boolean isContentHeightValid()
	{
		RTTableCellBlock	cell=	(RTTableCellBlock)m_CellBlocks.first;
		while (cell!=null)
		{
			if (cell.m_RowIndex==1)
			{
				// False as soon as any content cell's laid-out height exceeds the cached content
				// height.
				if (cell.m_ActualHeight>m_ContentHeight)
				{
					return false;
				}
			}
			
			cell=	(RTTableCellBlock)cell.next;
		}

		return true;
	}

}
