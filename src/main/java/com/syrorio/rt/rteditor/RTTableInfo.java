/*
 * Holds the layout model of a table-like element (kind, sizes, colors, borders, data and tab
 * settings) along with a row-major grid of cell IDs. Index row*m_ColumnCount+col identifies one
 * grid position, and positions holding the same ID belong to one spanned cell. Row and column
 * edits rebuild m_CellIDs, and for columns the per-column minimum width arrays, by allocating new
 * arrays via createArrays and copying old entries shifted around the insertion or removal point.
 * m_RowCount and m_ColumnCount must be updated before createArrays runs, since the array sizes are
 * derived from them.
 */
package com.syrorio.rt.rteditor;

import java.util.Vector;

public class RTTableInfo extends RTElement
{
	/**
	 * Kinds of container stored in m_Type; TABLE is the default.
	 */
	public static final int TABLE = 0;
	public static final int LAYOUT = 1;
	public static final int TABPANEL = 2;
	public static final int SUBPAGE = 3;
	public static final int VIEW = 4;
	public static final int SPLITTER = 5;
	public static final int DEFAULTCOLUMNWIDTH = 80;
	public static final int NEWCOLWIDTH = 80;
	public static final int DEFAULTMINIMUMWIDTH = 600;
	public static final int DEFAULTMINIMUMHEIGHT = 200;

	public int m_Type = TABLE;
	public int m_Alignment = 0;
	public int m_RowCount = 0;
	public int m_ColumnCount = 0;
	/**
	 * One entry per column, kept the same length as m_ColumnCount by createColumnArrays;
	 * m_ColumnMinWidthUnits runs in parallel with it.
	 */
	public int[] m_ColumnMinWidths = null;
	public int[] m_ColumnMinWidthUnits = null;
	public int m_TableMinWidth = 0;
	public int m_TableMinWidthUnit = 0;
	public int m_TableMinHeight = 0;
	public int m_TableMinHeightUnit = 0;
	public RTColor m_BackgroundColor = null;
	public String m_BackgroundImageURL = null;
	public RTColor m_InactiveBackgroundColor = null;
	public String m_InactiveBackgroundImageURL = null;
	public int m_CellPadding = 0;
	public int m_CellSpacing = 1;
	public int m_BorderWidth = 1;
	public RTColor m_BorderColor = null;
	public int m_BorderStyle = 0;
	/**
	 * Row-major grid of m_RowCount*m_ColumnCount cell IDs; equal IDs at neighbouring positions
	 * mark them as one spanned cell.
	 */
	public int[] m_CellIDs = null;
	public RTTag m_CustomAttributes = null;
	public String m_Name = null;
	public boolean m_Programmable = false;
	public Vector m_HeaderTags = null;
	public Vector m_SectionTags = null;

	public String m_dataTable;
	public boolean m_LimitRowCount = true;
	public int m_PageRowCount = 10;
	public boolean m_Scrolling = false;
	public boolean m_SmoothScrolling = false;
	public boolean m_RowSelect = false;

	public boolean m_ShowGrid = false;
	public boolean m_SnapToGrid = false;
	public int m_GridSize = 1;

	public int m_TabMode = 1;
	public int m_TabSelected = 0;

	public RTList m_OldCells = new RTList();
	
	
	public RTTableInfo()
	{
	}

	public RTTableInfo(RTTableInfo info)
	{
		this.copyFrom(info);
	}

	/**
	 * Copies every setting from info. The column width and cell ID arrays are copied element by
	 * element, so later edits to either grid do not affect the other. Colors, strings, custom
	 * attributes and the tag vectors are assigned by reference and so are shared with info.
	 */
	public void copyFrom(RTTableInfo info)
	{
		// Taken from the source before the counts are copied; it equals the size createArrays
		// gives m_CellIDs once the counts match.
		int cell_count = info.m_RowCount * info.m_ColumnCount;
		this.m_Type = info.m_Type;
		this.m_Alignment = info.m_Alignment;
		this.m_RowCount = info.m_RowCount;
		this.m_ColumnCount = info.m_ColumnCount;
		this.createArrays();
		int i = 0;
		for (i=0; i<this.m_ColumnCount; i++)
		{
			this.m_ColumnMinWidths[i] = info.m_ColumnMinWidths[i];
			this.m_ColumnMinWidthUnits[i] = info.m_ColumnMinWidthUnits[i];
		}
		this.m_TableMinWidth = info.m_TableMinWidth;
		this.m_TableMinWidthUnit = info.m_TableMinWidthUnit;
		this.m_TableMinHeight = info.m_TableMinHeight;
		this.m_TableMinHeightUnit = info.m_TableMinHeightUnit;
		this.m_BackgroundColor = info.m_BackgroundColor;
		this.m_BackgroundImageURL = info.m_BackgroundImageURL;
		this.m_InactiveBackgroundColor = info.m_InactiveBackgroundColor;
		this.m_InactiveBackgroundImageURL = info.m_InactiveBackgroundImageURL;
		this.m_CellPadding = info.m_CellPadding;
		this.m_CellSpacing = info.m_CellSpacing;
		this.m_BorderWidth = info.m_BorderWidth;
		this.m_BorderColor = info.m_BorderColor;
		this.m_BorderStyle = info.m_BorderStyle;
		this.m_CustomAttributes = info.m_CustomAttributes;
		this.m_Name = info.m_Name;
		this.m_Programmable = info.m_Programmable;
		this.m_dataTable = info.m_dataTable;
		this.m_LimitRowCount = info.m_LimitRowCount;
		this.m_SmoothScrolling = info.m_SmoothScrolling;
		this.m_Scrolling = info.m_Scrolling;
		this.m_RowSelect = info.m_RowSelect;
		this.m_PageRowCount = info.m_PageRowCount;
		this.m_ShowGrid = info.m_ShowGrid;
		this.m_SnapToGrid = info.m_SnapToGrid;
		this.m_GridSize = info.m_GridSize;
		this.m_TabMode = info.m_TabMode;
		this.m_TabSelected = info.m_TabSelected;
		for (i=0; i<cell_count; i++)
		{
			this.m_CellIDs[i] = info.m_CellIDs[i];
		}
		this.m_HeaderTags = info.m_HeaderTags;
		this.m_SectionTags = info.m_SectionTags;
	}

	/**
	 * Resets the grid to rowcount by columncount, with every cell ID and column minimum width
	 * zero, and sets gray borders and a light grey inactive background; all other fields keep
	 * their current values.
	 */
	public void constructDefaultInfo(int rowcount, int columncount)
	{
		int i = 0;
		int cell_count = rowcount*columncount;
		this.m_RowCount = rowcount;
		this.m_ColumnCount = columncount;
		this.createArrays();
		for (i=0; i<this.m_ColumnCount; i++)
		{
			this.m_ColumnMinWidths[i] = 0;
			this.m_ColumnMinWidthUnits[i] = 0;
		}
		this.m_BorderColor = RTColor.GRAY;
		this.m_InactiveBackgroundColor = RTColor.LIGHTGREY;
		for (i=0; i<cell_count; i++)
		{
			this.m_CellIDs[i] = 0;	
		}
	}

	/**
	 * Grows the grid by one row at the top: the first m_ColumnCount entries become 0 and every old
	 * entry moves down one row, that is by m_ColumnCount positions. The count is raised before the
	 * new array is sized.
	 */
	public boolean prependRow()
	{
		int[] old_cell_ids = this.m_CellIDs;
		this.m_RowCount++;
		int cell_count = this.m_RowCount*this.m_ColumnCount;
		this.m_CellIDs = new int[cell_count];
		int i = 0;
		for (i=0; i<this.m_ColumnCount; i++)
		{
			this.m_CellIDs[i] = 0;
		}
		for (i=this.m_ColumnCount; i<cell_count; i++)
		{
			this.m_CellIDs[i] = old_cell_ids[i-this.m_ColumnCount];
		}
		return true;
	}

	/**
	 * Grows the grid by one row at the bottom: old entries keep their indices and the last
	 * m_ColumnCount entries are 0.
	 */
	public boolean appendRow()
	{
		int[] old_cell_ids = this.m_CellIDs;
		this.m_RowCount++;
		int cell_count = this.m_RowCount*this.m_ColumnCount;
		this.m_CellIDs = new int[cell_count];
		int i = 0;
		for (i=0; i<cell_count-this.m_ColumnCount; i++)
		{
			this.m_CellIDs[i] = old_cell_ids[i];
		}
		for (i=cell_count-this.m_ColumnCount; i<cell_count; i++)
		{
			this.m_CellIDs[i] = 0;
		}
		return true;
	}

	/**
	 * Inserts a row before index row. Row equal to the count appends, 0 prepends, and a larger
	 * index returns false without changes. With 3 columns and 2 rows, inserting at row 1 gives
	 * row_i 3: old entries 0..2 stay, old 3..5 move to 6..8, and new positions 3..5 are filled
	 * column by column below.
	 */
	public boolean insertRow(int row)
	{
		if (row>this.m_RowCount)
		{
			return false;
		}
		if (row==this.m_RowCount)
		{
			return this.appendRow();
		}
		if (row==0)
		{
			return this.prependRow();
		}
		int[] old_cell_ids = this.m_CellIDs;
		this.m_RowCount++;
		int cell_count = this.m_RowCount*this.m_ColumnCount;
		this.m_CellIDs = new int[cell_count];
		int row_i = row*this.m_ColumnCount;
		int i = 0;
		for (i=0; i<row_i; i++)
		{
			this.m_CellIDs[i] = old_cell_ids[i];
		}
		for (i=row_i+this.m_ColumnCount; i<cell_count; i++)
		{
			this.m_CellIDs[i] = old_cell_ids[i-this.m_ColumnCount];
		}
		// The new row stays inside a spanned cell only where the rows above and below share the cell
		int prev_row = row-1;
		for (int j=0; j<this.m_ColumnCount; j++)
		{
			// Compares the old rows directly above and below the gap, so a vertical span crossing
			// the gap is extended instead of split.
			if(old_cell_ids[prev_row*this.m_ColumnCount+j]==old_cell_ids[row*this.m_ColumnCount+j])
			{
				this.m_CellIDs[row*this.m_ColumnCount+j]=old_cell_ids[row*this.m_ColumnCount+j];
			}
			else
			{
				this.m_CellIDs[row*this.m_ColumnCount+j]=0;
			}
		}
		return true;
	}

	/**
	 * Removes row by keeping the entries before it and shifting every later entry up by
	 * m_ColumnCount; an index at or past the count returns false.
	 */
	public boolean deleteRow(int row)
	{
		if (row>=this.m_RowCount)
		{
			return false;
		}
		int[] old_cell_ids = this.m_CellIDs;
		this.m_RowCount--;
		int cell_count = this.m_RowCount*this.m_ColumnCount;
		this.m_CellIDs = new int[cell_count];
		int row_i = row*this.m_ColumnCount;
		int i = 0;
		for (i=0;i<row_i;i++)
		{
			this.m_CellIDs[i] = old_cell_ids[i];
		}
		for (i=row_i;i<cell_count;i++)
		{
			this.m_CellIDs[i] = old_cell_ids[i+this.m_ColumnCount];
		}
		return true;
	}

	/**
	 * Adds a column at the left: each row gets 0 at column 0 and old column j-1 at column j. The
	 * width arrays shift the same way, with a zero width for the new column.
	 */
	public boolean prependColumn()
	{
		int[] old_min_widths = this.m_ColumnMinWidths;
		int[] old_min_width_units = this.m_ColumnMinWidthUnits;
		int[] old_cell_ids = this.m_CellIDs;
		int old_column_count = this.m_ColumnCount;
		this.m_ColumnCount++;
		// The old arrays were saved above because this replaces them, as their lengths no longer
		// match the new count.
		this.createArrays();

		int i = 0;
		int j = 0;

		for(i=0; i<this.m_RowCount; i++)
		{
			this.m_CellIDs[i*this.m_ColumnCount] = 0;
			for(j=1; j<this.m_ColumnCount; j++)
			{
				this.m_CellIDs[i*this.m_ColumnCount+j]=old_cell_ids[i*old_column_count+j-1];
			}
		}

		this.m_ColumnMinWidths[0] = 0;	
		this.m_ColumnMinWidthUnits[0] = 0;	
		for(j=1;j<this.m_ColumnCount;j++)
		{
			this.m_ColumnMinWidths[j] = old_min_widths[j-1];			
			this.m_ColumnMinWidthUnits[j] = old_min_width_units[j-1];	
		}
		return true;
	}

	/**
	 * Adds a column at the right: old row entries are re-indexed from stride old_column_count to
	 * the new stride, and the new last column gets a zero minimum width.
	 */
	public boolean appendColumn()
	{
		int[] old_min_widths = this.m_ColumnMinWidths;
		int[] old_min_width_units = this.m_ColumnMinWidthUnits;
		int[] old_cell_ids = this.m_CellIDs;
		int old_column_count = this.m_ColumnCount;
		this.m_ColumnCount++;
		this.createArrays();
		int i = 0;
		int j = 0;
		for (i=0; i<this.m_RowCount; i++)
		{	
			for (j=0; j<old_column_count; j++)
			{
				this.m_CellIDs[i*this.m_ColumnCount+j]=old_cell_ids[i*old_column_count+j];
			}
			this.m_CellIDs[old_column_count]=0;
		}

		this.m_ColumnMinWidths[old_column_count] = 0;	
		this.m_ColumnMinWidthUnits[old_column_count] = 0;			
		
		for(j=0; j<old_column_count; j++)
		{
			this.m_ColumnMinWidths[j] = old_min_widths[j];
			this.m_ColumnMinWidthUnits[j] = old_min_width_units[j];
		}
		return true;
	}

	/**
	 * Inserts a column before index column, handling the end and start cases as insertRow does.
	 * With 2 rows of 3 columns, inserting at column 1 gives stride 4: old i*3+0 goes to i*4+0, old
	 * i*3+1..2 go to i*4+2..3, and i*4+1 is left for the new column.
	 */
	public boolean insertColumn(int column)
	{
		if (column>this.m_ColumnCount)
		{
			return false;
		}
		if(column == this.m_ColumnCount)
		{
			return this.appendColumn();
		}
		if(column == 0)
		{
			return this.prependColumn();
		}
		int[] old_min_widths = this.m_ColumnMinWidths;
		int[] old_min_width_units = this.m_ColumnMinWidthUnits;
		int[] old_cell_ids = this.m_CellIDs;
		if (column>=this.m_ColumnCount)
		{
			return false;
		}
		int old_column_count = this.m_ColumnCount;
		this.m_ColumnCount++;
		this.createArrays();

		int i = 0;
		int j = 0;
		for (i=0;i<this.m_RowCount;i++)
		{
			for (j=0;j<column;j++)
			{								
				this.m_CellIDs[i*this.m_ColumnCount+j]=old_cell_ids[i*old_column_count+j];
			}
			for (j=column+1;j<this.m_ColumnCount;j++)
			{
				this.m_CellIDs[i*this.m_ColumnCount+j]=old_cell_ids[i*old_column_count+j-1];
			}
		}
		this.m_ColumnMinWidths[column] = 0;		
		this.m_ColumnMinWidthUnits[column] = 0;	
		
		for (j=0; j<column; j++)
		{
			this.m_ColumnMinWidths[j] = old_min_widths[j];
			this.m_ColumnMinWidthUnits[j] = old_min_width_units[j];
		}
		for (j=column+1; j<this.m_ColumnCount; j++)
		{
			this.m_ColumnMinWidths[j] = old_min_widths[j-1];
			this.m_ColumnMinWidthUnits[j] = old_min_width_units[j-1];
		}
		// The new column stays inside a spanned cell only where the columns on both sides share the cell
		int prev_column = column-1;
		for (i=0; i<this.m_RowCount; i++)
		{
			// Compares the old columns left and right of the gap in the same row, so a horizontal
			// span across the gap keeps covering the new column.
			if (old_cell_ids[i*old_column_count+prev_column] == old_cell_ids[i*old_column_count+column])
			{
				this.m_CellIDs[i*this.m_ColumnCount+column]=old_cell_ids[i*old_column_count+column];
			}
			else
			{
				this.m_CellIDs[i*this.m_ColumnCount+column]=0;
			}
		}
		return true;
	}

	/**
	 * Removes column by copying each row with the entries after it shifted left one place, and
	 * drops its minimum width entry; an index at or past the count returns false.
	 */
	public boolean deleteColumn(int column)
	{
		int[] old_min_widths = this.m_ColumnMinWidths;
		int[] old_min_width_units = this.m_ColumnMinWidthUnits;
		int[] old_cell_ids = this.m_CellIDs;
		if (column>=this.m_ColumnCount)
		{
			return false;
		}
		int old_column_count = this.m_ColumnCount;
		this.m_ColumnCount--;		
		this.createArrays();

		int i = 0;
		int j = 0;
		for (i=0; i<this.m_RowCount; i++)
		{
			for (j=0; j<column; j++)
			{
				this.m_CellIDs[i*this.m_ColumnCount+j]=old_cell_ids[i*old_column_count+j];
			}
			for (j=column; j<this.m_ColumnCount; j++)
			{
				this.m_CellIDs[i*this.m_ColumnCount+j]=old_cell_ids[i*old_column_count+j+1];		
			}

		}
		for(j=0; j<column; j++)
		{
			this.m_ColumnMinWidths[j] = old_min_widths[j];
			this.m_ColumnMinWidthUnits[j] = old_min_width_units[j];			
		}
		for(j=column;j<this.m_ColumnCount;j++)
		{
			this.m_ColumnMinWidths[j] = old_min_widths[j+1];
			this.m_ColumnMinWidthUnits[j] = old_min_width_units[j+1];			
		}
		return true;
	}

	/**
	 * Gives every position in the rowspan by colspan rectangle whose top-left is (row, col) the ID
	 * already stored at (row, col), merging them into one cell. A rectangle reaching past the last
	 * row or column leaves the grid unchanged; row 1 with rowspan 2 fits a 3-row table because 1+2
	 * is not above 3.
	 */
	public void spanCell(int row, int col, int rowspan, int colspan)
	{
		if ((row+rowspan)>this.m_RowCount)
		{
			return;
		}
		if ((col+colspan)>this.m_ColumnCount)
		{
			return;
		}
		int cell_id = this.m_CellIDs[row*this.m_ColumnCount+col];

		for (int i=0; i<rowspan; i++)
		{
			for (int j=0; j<colspan; j++)
			{
				this.m_CellIDs[(i+row)*this.m_ColumnCount+j+col] = cell_id;
			}
		}
	}

	/**
	 * Makes the width and cell ID arrays match the current counts, so callers must set the counts
	 * first.
	 */
	private void createArrays()
	{
		this.createColumnArrays();
		this.createCellIDs();
	}

	/**
	 * Keeps the existing arrays when their length already equals the column count; otherwise it
	 * allocates zero-filled ones and drops the old contents.
	 */
	private void createColumnArrays()
	{
		if (this.m_ColumnMinWidths!=null)
		{
			if (this.m_ColumnMinWidths.length == this.m_ColumnCount)
			{
				return;
			}
		}
		this.m_ColumnMinWidths = new int[this.m_ColumnCount];
		this.m_ColumnMinWidthUnits = new int[this.m_ColumnCount];
	}

	/**
	 * Same reuse rule as createColumnArrays, compared against rows times columns.
	 */
	private void createCellIDs()
	{
		if (this.m_CellIDs!=null)
		{
			if (this.m_CellIDs.length == this.m_RowCount*this.m_ColumnCount)
			{
				return;
			}
		}
		this.m_CellIDs = new int[this.m_RowCount*this.m_ColumnCount];
	}

	
}
