package com.syrorio.rt.tview;

import com.syrorio.rt.atlas.AtBorder;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.util.AgConvert;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * TViewCell implements the TView's cell objects.
 * A cell object represents the intersection of a column (definition) and a row.
 * A TViewCell also has a set of attributes that 
 * allow the cell to be selected, be drawn with a caret, etc. */
public abstract class TViewCell
{
	public TViewCell( AgoColumnBase columnformat, TViewRowColumnar viewrow,int cellindex )
	{
		m_columnformat = columnformat;
		// The column format must be set before init, because init calls reformat, which reads it.
		init( viewrow , cellindex );
	}

	public void	init( TViewRowColumnar viewrow,int cellindex )
	{
		m_row = viewrow;
		m_cellindex = cellindex;
		m_selected = false;
		m_caret = false;
		m_state = 0;
		// Runs an overridable method while construction is still under way, so subclass fields are
		// not yet set when an override runs.
		reformat();
	}

	/** This method should be called when this cell may be reused. */
	public void prepareForReuse()
	{
		m_selected = false;
		m_caret = false;
		// Clears the same flags as init but keeps the row, the index and the column format.
		m_state = 0;
	}

	/** This method should be called when this cell may no longer be used. */
	public	void	offScreen()
	{
	}
	
	/** Reformat the cell. By default this only refreshes its state. */
	public void	reformat()
	{
		refreshState();
	}

	/**	The cell should reload its state from the column's state value, if any. */
	public void	refreshState()
	{
		m_state = 0;
		TViewValueDesc viewstate = null;
		// Only a Long value sets the state; any other type or null leaves it at 0, which neither
		// hides nor disables the cell.
		if ( ( viewstate = m_columnformat.getStateValueDesc() ) != null )    
		{
			Object value = viewstate.getValue( row() );
			if (( value != null ) && (value instanceof Long) )
				m_state = ((Long)value).longValue();
		}
	}

  	/**	The cell should resize its contents. */
	public void	resize()
	{
	}

	/**	Called when an image of the cell has been updated. */
	public	void	imageUpdate(Image image,int infoflags,int x,int y,int width,int height)
	{
	}

	/** Draws the cell background, the selection and caret, and the column border within clipRect. */
	public	void	draw( Graphics g, int width, int height, int atline, Rectangle clipRect, boolean hover )
	{
		if ( g == null )
			return;
			
		// draw the background
		if ( !m_columnformat.getTransparent() )
		{
			Color color;
			if ((color = m_columnformat.getBackgroundColor()) != null )
			{
				g.setColor( color );
				g.fillRect( clipRect.x , clipRect.y , clipRect.width , clipRect.height );		
			}
		}

		if ( m_selected  )
		{
		    // A selected cell is filled with the caret color only while the view has focus;
		    // otherwise it gets a fixed light gray.
		    if ( haveFocus() )
		    {
                // draw caret
                g.setColor( row().viewFormat().getCaretColor() );
                g.fillRect( clipRect.x , clipRect.y , clipRect.width , clipRect.height );		
		    }
		    else
            {
                // draw background
                g.setColor( new Color( 224, 224, 224 ) );
                g.fillRect( clipRect.x , clipRect.y , clipRect.width , clipRect.height );		
            }
            
            if( m_caret )
            {
                // draw the caret rectangle
                g.setColor( GC.TViewSelectionColor );
                // Inset by 2 on each side; width-5 and height-5 keep the right and bottom edges
                // inside, since drawRect covers width+1 pixels.
                g.drawRect( clipRect.x+2, clipRect.y+2, clipRect.width-5 , clipRect.height-5 );
            }
		}

		// draw the column border
		AtBorder border;  
		if ( ( border = m_columnformat.getBorder() ) != null )
		{
			// The border is drawn last so it stays on top of the selection fill.
			border.drawBorder( m_row.viewDisplay(), g, clipRect.x , clipRect.y   , clipRect.width , clipRect.height );
		}
	}

	private long	m_state;

	public	long	state()
	{
		return m_state;
	}
	
	public int    cellIndex()
	{
		return m_cellindex;
	}
	
	public boolean stateHide()
	{
		// If bit 1 is set in the state, hide the cell.
		return ( ( m_state & 1L ) != 0L ) ? true : false ;
	}
	
	public boolean stateDisable()
	{
		// If bit 2 is set in the state, disable the cell.
		return ( ( m_state & 2L ) != 0L ) ? true : false ;
	}
	
	/** The height of the cell's border, or 0 if the column has no border. */
	public	int	height()
	{
		AtBorder border;
		if ( ( border = m_columnformat.getBorder() ) != null )
		{
			return border.getBorderHeight();
		}
		return 0;
	}

	/**
		This returns the display width of the column.
	*/
	public	int		getDisplayWidth()
	{
		return m_columnformat.getDisplayWidth();
	}

	public	int		getContentWidth()
	{
		return getDisplayWidth();
	}

	public	Object	value()
	{
		return null;
	}
   
	public	AgoColumnBase		getColumnFormat()
	{
		return m_columnformat;
	}
	
	void	setColumnFormat(AgoColumnBase columnformat)
	{
		m_columnformat = columnformat;
	}

	public	TViewRowColumnar		row()
	{
		return m_row;
	}

	/** mouse position is relative to this cell.	*/
	public	void	mouseMoved( MouseEvent mouseevent,int x,int y )
	{
	}

	/** mouse position is relative to this cell.	*/
	public	void	mouseEntered( MouseEvent mouseevent,int x,int y )
	{
	}

	/** mouse position is relative to this cell.	*/
	public	void	mouseExited( MouseEvent mouseevent,int x,int y )
	{
	}

	/** mouse position is relative to this cell. Returns false by default.	*/
	public boolean	mousePressed( MouseEvent mouseevent,int x,int y )
	{
	    return false;
	}

	/** mouse position is relative to this cell.	*/
	public	void	mouseReleased( MouseEvent mouseevent,int x,int y )
	{
	}

	/** mouse position is relative to this cell.	*/
	public	void	mouseDragged( MouseEvent mouseevent,int x,int y )
	{
	} 

	private	boolean	m_selected;

	/** This returns the selected state. */
	public boolean  getSelected()
	{
	    return m_selected;
	}
	
	public void	setSelected(boolean selected)
	{
		m_selected = selected;
	}

	private	boolean	m_caret;

	/** This returns the caret state. */
	public boolean  getCaret()
	{
	    return m_caret;
	}
	
	public void setCaret(boolean caret )
	{
		m_caret = caret;
	}

	public	void	clearSelection()
	{
		m_selected = false;
	}

	private	AgoColumnBase m_columnformat;
	private TViewRowColumnar m_row;
	private int m_cellindex;
	public boolean	hidden()
	{
		return m_columnformat.getHidden();
	}

	public String	toString()
	{
		return " Cell " + String.valueOf( m_cellindex );
	}

	public Rectangle applyVerticalAlignment( Rectangle clipRect, int contentheight )
	{
		Rectangle	newRect = new Rectangle( clipRect );

		// -1 means the content height is unknown; then, or when the content fills the cell, the
		// original rectangle itself is returned rather than a copy.
		if((contentheight != -1) && (contentheight < clipRect.height))
		{
			// override the clipRect height with the contentheight
			newRect.height = contentheight;

			// apply vertical alignment to the cell contents
			int	alignment = m_columnformat.getAlignment();

			if ( clipRect.height > contentheight )
			{
				if ( (alignment & 4) != 0 )
				{
					// Center the content vertically.
					newRect.y += (clipRect.height - contentheight) / 2;
				}
				else if ( (alignment & 8) != 0 )
				{
					// Bottom the content vertically.
					newRect.y += (clipRect.height - contentheight);
				}
			}

			return newRect;
		}

		return clipRect;
	}

	/**
	 * Whether a cell's value matches the column's checked or pushed value. When only one side is
	 * Boolean, the other is converted to a boolean before comparing, so mixed types still match;
	 * otherwise a null column value never matches.
	 */
	protected static boolean matchesValue(Object columnvalue, Object cellvalue)
	{
		if (columnvalue instanceof Boolean && cellvalue instanceof Boolean)
			return columnvalue.equals(cellvalue);
		if (columnvalue instanceof Boolean)
			return ((Boolean) columnvalue).booleanValue() == AgConvert.toPrimitiveBoolean(cellvalue);
		if (cellvalue instanceof Boolean)
			return ((Boolean) cellvalue).booleanValue() == AgConvert.toPrimitiveBoolean(columnvalue);
		return columnvalue != null && columnvalue.equals(cellvalue);
	}

	protected boolean haveFocus()
	{
		// Follows the row to its display, so a cell with no row throws NullPointerException here.
		return row().viewDisplay().haveFocus(); 
	}
}
