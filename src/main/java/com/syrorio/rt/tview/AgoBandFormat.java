package com.syrorio.rt.tview;

import java.util.Vector;

/**
 * Table display is by rows organized into bands (horizontal sections
 * of the window). Each various bands may present different columns.
 */
public class AgoBandFormat extends AgoBandFormatBase
{
	private int					m_columnspacer;
	private int					m_interrowspacer;
	private int					m_fontscalepointdelta;
	private Object				m_grididentifier;
	private boolean				m_fixedrowheight;
	private int					m_rowheight;
	private Vector				m_columnlist;
	private boolean				m_hierarchical;
	
	/**
	 * Establishes a named columnar table band.
	 */
	public AgoBandFormat(String name)
	{
		// The no-argument constructor runs first so the column list exists before the name is set.
		this();
		setName(name);
	}
	
	public AgoBandFormat()
	{
		// This runs again after the base constructor already called it, resetting spacers to 2.
		doDefaultFormat();
		m_columnlist = new Vector();
	}
	
	protected void doDefaultFormat()
	{
		super.doDefaultFormat();
		m_columnspacer			= 2;
		m_interrowspacer		= 2;
	}
	
	/**
	 * asks the band format to resize the column widths
	 * so the band format fits in the window size specified.
	 * default implementation resizes the non-fixed width columns
	 * all by the same percent.
	 */
	public void adjustToDisplayDimensions(int windowwidth, int windowheight)
	{
		adjustToDisplayDimensions(windowwidth, windowheight, false);
	}
	
	/**
	 * asks the band format to resize the column widths
	 * so the band format fits in the window size specified.
	 * default implementation resizes the non-fixed width columns
	 * all by the same percent.
	 */
	public void adjustToDisplayDimensions(int windowwidth, int windowheight, boolean forceResizeFixed)
	{
		int nAvail;
		int nDefaultAvail;
		int nColcount;
		int nFixedtotal;
		int columnspacer2;
		int nVarcolcount;
		int nDisplaywidth;
		
		int newDisplaywidth;
				
		AgoColumnBase columnformat;
		
		int defaultwidth= getDefaultWidth();
		columnspacer2= getColumnSpacer() * 2;
		nColcount= getColumnCount();
		
		// If the columns' natural width exceeds the window, fixed columns keep their width and
		// only variable ones shrink.
		if (defaultwidth > windowwidth)
			forceResizeFixed = false;
		
		// Space left for column content after spacers and indent; 3 columns, spacer 2 and indent 0
		// in a 300 window leave 300 - 12 = 288.
		nAvail = windowwidth -
									(nColcount *			// for each column...
									columnspacer2) -		// one horz spacer on left and right
									getIndent();
		
		// The same deduction applied to the natural width, giving the base that each column width
		// is scaled from.
		nDefaultAvail =
			defaultwidth -
				(nColcount *			// for each column...
				columnspacer2) -		// one horz spacer on left and right
				getIndent();
				
		nVarcolcount = nColcount;
		if (!forceResizeFixed)
		{
			
			// subtract space requirements of fixed width columns
			for (int col=0; col < nColcount; col++)
			{
				columnformat = getColumnFormat(col);
				
				if (columnformat.isWidthFixed())
				{
					// A fixed column's width comes out of both the available and the natural
					// space, so scaling only spreads what remains.
					nFixedtotal = columnformat.getWidth();
					nAvail -= nFixedtotal;
					nDefaultAvail -= nFixedtotal;
					nVarcolcount--;
				}
			}
		}
		
		// no resizable columns
		if (nVarcolcount == 0)
			return;

		
		// columns too thin?
		if (nAvail / nVarcolcount < 8)
			return;
		
		
		nDisplaywidth = nAvail;
		
		for (int col=0; col < nColcount; col++)
		{
			columnformat = getColumnFormat(col);

			if (!columnformat.isWidthFixed() || forceResizeFixed)
			{
				// Scales by window-to-natural ratio: width 50, nAvail 288 and nDefaultAvail 144
				// give 100; nDefaultAvail of zero would divide by zero.
				newDisplaywidth = (columnformat.getWidth() * nAvail)/nDefaultAvail;
				
				// last column takes whatever width is left
				if (col == nColcount - 1 && newDisplaywidth != nDisplaywidth)
					newDisplaywidth = nDisplaywidth;
				
				columnformat.setDisplayWidth(newDisplaywidth);
				// Tracks what is left so the last resizable column absorbs rounding.
				nDisplaywidth -= newDisplaywidth;
			}
		}
	}
	
	public int getDefaultWidth()
	{
		int runningindent;
		int columnspacer2;
		int nColcount;
		AgoColumnBase columnformat;
		int defaultwidth;
		columnspacer2= getColumnSpacer() * 2;
		runningindent=getIndent();
		nColcount= getColumnCount();
		
		// add each column's width plus its spacers
		for (int col=0; col < nColcount; col++)
		{
			columnformat = getColumnFormat(col);
			defaultwidth =
				columnformat.getWidth()+ columnspacer2;
			
			runningindent += defaultwidth;
		}
		// The total is indent plus each column width and its two spacers.
		return runningindent;
	}
		
	public final int getColumnSpacer()
	{
		return m_columnspacer;
	}
	
	public void setColumnSpacer(int columnspacer)
	{
		m_columnspacer = columnspacer;
	}


	public final int getInterRowSpacer()
	{
		return m_interrowspacer;
	}
	
	public void setInterRowSpacer(int interrowspacer)
	{
		m_interrowspacer = interrowspacer;
	}
	
	public final int getFontScalePointDelta()
	{
		return m_fontscalepointdelta;
	}
	
	public void setFontScalePointDelta(int fontscalepointdelta)
	{
		m_fontscalepointdelta = fontscalepointdelta;
	}

	public final Object getGridIdentifier()
	{
		return m_grididentifier;
	}
	
	public void setGridIdentifier(Object grididentifier)
	{
		m_grididentifier = grididentifier;
	}
	
	public final boolean getUseFixedRowHeight()
	{
		return m_fixedrowheight;
	}
	
	public void setUseFixedRowHeight(boolean fixedrowheight)
	{
		m_fixedrowheight = fixedrowheight;
	}
	
	public final int getFixedRowHeight()
	{
		return m_rowheight;
	}
	
	public void setFixedRowHeight(int rowheight)
	{
		m_rowheight = rowheight;
	}
	
	public final int getColumnCount()
	{
		return m_columnlist.size();
	}
	
	public final AgoColumnBase getColumnFormat(int index)
	{
		return (AgoColumnBase) m_columnlist.elementAt(index);
	}
	
	
	/**
	 * Adds a tview column format to this band.
	 */
	public void appendColumnFormat(AgoColumnBase columnformat)
	{
		insertColumnFormat(columnformat, null);
	}
	
	/**
	 * Adds a tview column format to this band before the specified column format.
	 */
	public void insertColumnFormat(AgoColumnBase columnformat, AgoColumnBase beforeformat)
	{
		if (beforeformat == null)
		{
			m_columnlist.addElement(columnformat);
		}
		else
		{
			int index;
			index = m_columnlist.indexOf(beforeformat);
			// If the given column is not in this band, indexOf gives -1 and the insert throws.
			m_columnlist.insertElementAt(columnformat,index);
		}
		
		// Once set, the hierarchical flag is not cleared when that column is removed.
		if (columnformat instanceof AgoColumnHierarchy)
		{
			m_hierarchical = true;
		}
	}
		
	/**
	 * Removes a tview column format from this band.
	 */
	public void removeColumnFormat(AgoColumnBase columnformat)
	{
		m_columnlist.removeElement(columnformat);
	}
	
	public final boolean isHierarchical()
	{
		return m_hierarchical;
	}
	
	public final boolean setColumnName(int index, String columnname)
	{
		AgoColumnBase columnformat;
		
		columnformat = getColumnFormat(index);
		
		// A getColumnFormat index out of range throws before this null check applies.
		if (columnformat != null && columnformat instanceof AgoColumnText)
		{
			return ((AgoColumnText) columnformat).setColumnName(columnname);
		}
		else
		{
			return false;
		}
	}
	
	public final String getColumnName(int index)
	{
		AgoColumnBase columnformat;
		
		columnformat = getColumnFormat(index);
		
		if (columnformat != null && columnformat instanceof AgoColumnText)
		{
			return ((AgoColumnText) columnformat).getColumnName();
		}
		else
		{
			return null;
		}
	}
	
	public TViewRow createRow()
	{
		return new TViewRowColumnar();
	}
	
	/**
	 * Broadcast the change to the indicated column of this
	 * format band to all other band formats with the same grididentifer.
	 */
	public static void synchronizeGridBands(AgoViewFormat viewformat, AgoBandFormat sourceband, int columnindex, int newvalue, boolean absolute)
	{
		AgoBandFormatBase	bandformatbase;
		AgoBandFormat		targetband;
		Object				bandgridid;
		int					ndx;
		int					nBands;
		
		
		bandgridid = sourceband.getGridIdentifier();
		
		// Bands without a grid identifier never share column widths.
		if (bandgridid == null)
			return;
		
		bandformatbase = viewformat.getHeaderBandFormat();
		
		// The header band is handled separately because it is not in the band list.
		if (bandformatbase != sourceband     &&
		    bandformatbase instanceof AgoBandFormat &&
			 bandgridid.equals(((AgoBandFormat)bandformatbase).getGridIdentifier()))
		{
			doResizeOnBand((AgoBandFormat)bandformatbase, sourceband, columnindex, newvalue, absolute);
		}
		
		nBands = viewformat.getBandCount();
		for(ndx=0;ndx<nBands;ndx++)
		{
			bandformatbase = viewformat.getBandFormat(ndx);
			
			if (bandformatbase == sourceband ||
			    !(bandformatbase instanceof AgoBandFormat) ||
			    !bandgridid.equals(((AgoBandFormat)bandformatbase).getGridIdentifier()))
			{
				continue;
			}
			
			targetband = (AgoBandFormat)bandformatbase;
			
			doResizeOnBand(targetband, sourceband, columnindex, newvalue, absolute);
		}
	}
	
	private static void doResizeOnBand(AgoBandFormat bandformat, AgoBandFormat sourceband, int columnindex, int newvalue, boolean absolute)
	{
		int newdisplaywidth;
		AgoColumnBase columnformat;
		
		// Bands with fewer columns are skipped instead of failing.
		if (columnindex >= bandformat.getColumnCount())
			return;
		
		columnformat = bandformat.getColumnFormat(columnindex);
		
		if (absolute)
		{
			newdisplaywidth = newvalue;
			
			// An absolute value always turns the target column fixed.
			columnformat.setWidth(newdisplaywidth);
		}
		else
		{
			
			// follow the source column's fixed or proportional mode
			if (!sourceband.getColumnFormat(columnindex).isWidthFixed())
			{
				columnformat.setProportionalWidth(newvalue);
			}
			else
			{
				columnformat.setFixedWidth(newvalue);
			}
		}
		
		
	}
	
	boolean hasVariableColumn()
	{
		AgoColumnBase	column;
		int i, columns;
		
		columns	= getColumnCount();
		
		for(i=0;i < columns;i++)
		{
			column = getColumnFormat(i);			
			if (!column.isWidthFixed())
			{
				return true;
			}
		}
		
		return false;
	}
}
